/*
 * Groups a keymap identifier, an array of keys and a count. They are set together by the
 * four-argument constructor or one by one through the setters.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Key map layout parameter.
 */
public class KPTParamKeyMapLayout extends KPTParamBase {
    /**
     * Stored apart from mKeys: nothing here checks it against mKeys.length, and setKeys leaves it
     * unchanged.
     */
    private int mCount;
    private KPTParamKeymapId mId;
    /**
     * Holds the array reference passed in, and getKeys returns that same reference.
     */
    private KPTKeymapKey[] mKeys;

    /**
     * Constructor.
     *
     * @param parameterType type of parameter.
     */
    public KPTParamKeyMapLayout(int parameterType) {
        super(parameterType);
    }

    public KPTParamKeyMapLayout(int parameterType, int mCount, KPTParamKeymapId mId, KPTKeymapKey[] mKeys) {
        super(parameterType);
        setId(mId);
        setCount(mCount);
        setKeys(mKeys);
    }

    public int getCount() {
    	return mCount;
    }
    
    public KPTParamKeymapId getId() {
    	return mId;
    }

    public KPTKeymapKey[] getKeys() {
    	return mKeys;
    }

    public void setCount(int mCount) {
    	this.mCount = mCount;
    }
    
    public void setId(KPTParamKeymapId mId) {
    	this.mId = mId;
    }
    
    public void setKeys(KPTKeymapKey[] mKeys) {
    	this.mKeys = mKeys;
    }
    
}
