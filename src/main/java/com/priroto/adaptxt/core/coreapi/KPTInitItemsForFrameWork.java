/*
 * Adds a base path and a locking flag to KPTInitItems. Count and capacity go to the superclass,
 * and setInitParams stores both values and fixes the keys at 1 for lock state and 2 for base path.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTInitItemsForFrameWork extends  KPTInitItems{
	
	private boolean mIsLockingEnabled;
	private String mBasePath;
	
	public String getbasePath() {
		return mBasePath;
	}

	private int mKeyForBasePath;
    private int mKeyForLockState ;
	
	/**
	 * Constructor for KPTInitItems
	 * @param count
	 * @param capacity
	 */
	public KPTInitItemsForFrameWork( int count, int capacity ){
		super(count,capacity);
	}
	
	public void setInitParams( String abasePath , boolean aLockState ){
		
		mKeyForLockState = 1;
		mKeyForBasePath = 2;
		mIsLockingEnabled = aLockState;
		mBasePath =  abasePath;
	}
}
