/*
 * Carries keymap lists (active, open, available), each with its own count, a layout request and a
 * key query with its reply.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Keymap lists and key queries.
 */
public class KPTParamKeyMapOperations extends KPTParamBase {

	private KPTParamKeymapId[] mActiveKeyMap;
	private int mActiveCount;
	private KPTParamKeymapId[] mOpenKeymapIds;
	private int mOpenCount;
	private KPTParamKeymapId[] mAvailKeymapIds;
	private int mAvailCount;
	private KPTParamKeymapId mLayoutId;
	private boolean mUseLayout;
	private int mValue;
	private int mSearch;
	private KPTKeymapKey[] mQueryReply;
	private int mQueryCount;

	public KPTParamKeyMapOperations(int parameterType) {
		super(parameterType);
	}

	/**
	 * Each list setter stores the array and its count together; the count is not checked against
	 * the array's length.
	 */
	public void setActiveKeyMap(KPTParamKeymapId[] activeKeyMap, int count) {
		mActiveKeyMap = activeKeyMap;
		mActiveCount = count;
	}

	public void setOpenKeymapIds(KPTParamKeymapId[] openKeymapIds, int count) {
		mOpenKeymapIds = openKeymapIds;
		mOpenCount = count;
	}

	public void setAvailKeymapIds(KPTParamKeymapId[] availKeymapIds, int count) {
		mAvailKeymapIds = availKeymapIds;
		mAvailCount = count;
	}

	/**
	 * The layout, use-layout, value and search fields are only read here; nothing in this class
	 * writes them, so they keep their Java defaults (null, false, 0) unless something outside the
	 * class sets them.
	 */
	public KPTParamKeymapId getLayoutId() {
		return mLayoutId;
	}

	public boolean isUseLayout() {
		return mUseLayout;
	}

	public int getValue() {
		return mValue;
	}

	public int getSearch() {
		return mSearch;
	}

	/**
	 * The query reply is stored the same way as the lists: an array plus a count that is not
	 * checked.
	 */
	public void setQueryReply(KPTKeymapKey[] queryReply, int count) {
		mQueryReply = queryReply;
		mQueryCount = count;
	}
}
