/*
 * Records one character insertion. The constructor sets the char, attributes and id through
 * private setters, and only getters are public, so the values cannot change after construction.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTInpMgrInsertChar {
	/**
	 * Each nonzero constant is a distinct power of two (1, 16, 256, 4096, 65536, 1048576), so
	 * several can be ORed into one attributes value. AMBIGUOUS is 0 and adds no bit.
	 */
	public static final int KPT_INSERT_AMBIGUOUS = 0;
	public static final int KPT_INSERT_NO_LEARNING = 256;
	public static final int KPT_INSERT_CAP = 16;
	public static final int KPT_INSERT_MAP_KEY_ID = 4096;
	public static final int KPT_INSERT_MAP_KEY_VID = 65536;
	public static final int KPT_INSERT_SYMBOL = 1048576;
	public static final int KPT_INSERT_CAP_SENTENCE = 1;

	private int mInsertChar;
	private int mAttributes;
	private int mId;

	public int getAttributes() {
		return mAttributes;
	}

	public int getId() {
		return mId;
	}

	public int getInsertChar() {
		return mInsertChar;
	}

	private void setAttributes(int aAttributes) {
		mAttributes = aAttributes;
	}

	private void setId(int aId) {
		mId = aId;
	}

	private void setInsertChar(int aInsertChar) {
		mInsertChar = aInsertChar;
	}

	/**
	 * Main Constructor
	 */
	public KPTInpMgrInsertChar(int aInsertChar, int aAttributes, int aId) {
		setInsertChar(aInsertChar);
		setAttributes(aAttributes);
		setId(aId);
	}

}
