/*
 * Describes one dictionary through two groups of fields: setDictInfo writes its identity and
 * setDictState writes its state. The groups do not overlap, so either setter can be called first
 * without erasing what the other wrote.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * One dictionary: its identity (setDictInfo) and its state (setDictState).
 */
public class KPTParamDictionary extends KPTParamBase {

	private int mId;
	private String mDictName;
	private String mDictFilePath;
	private KPTLanguage mLanguage;
	private int mDictType;
	private int mFieldMaskState;
	private int mComponentId;
	/**
	 * False until setDictState sets it.
	 */
	private boolean mDictActive;
	private int mDictPriority;
	private boolean mDictLoaded;

	public KPTParamDictionary(int parameterType) {
		super(parameterType);
	}

	/**
	 * CoreEngine.setDictionaryStates calls this with every field read back from the getters except
	 * dictActive, which it takes from a preference, so only the active flag changes.
	 */
	public void setDictState(int fieldMaskState, int componentId, boolean dictActive, int dictPriority,
			boolean dictLoaded) {
		mFieldMaskState = fieldMaskState;
		mComponentId = componentId;
		mDictActive = dictActive;
		mDictPriority = dictPriority;
		mDictLoaded = dictLoaded;
	}

	public void setDictInfo(int id, String dictName, String dictFilePath, KPTLanguage language, int dictType) {
		mId = id;
		mDictName = dictName;
		mDictFilePath = dictFilePath;
		mLanguage = language;
		mDictType = dictType;
	}

	public String getDictName() {
		return mDictName;
	}

	public int getFieldMaskState() {
		return mFieldMaskState;
	}

	public int getComponentId() {
		return mComponentId;
	}

	/**
	 * True only after setDictState was last called with dictActive true.
	 */
	public boolean isDictActive() {
		return mDictActive;
	}

	public int getDictPriority() {
		return mDictPriority;
	}

	public boolean isDictLoaded() {
		return mDictLoaded;
	}
}
