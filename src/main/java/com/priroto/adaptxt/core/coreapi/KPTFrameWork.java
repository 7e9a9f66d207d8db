/*
 * Holds framework setup values: the init items, a timeout, an init parameter count and four
 * version parts, all written through setters or the constructor. Only the major and minor versions
 * and the init items can be read back. The version parts stay 0 until setVersion runs. After the
 * no-argument constructor, getinititems returns null.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTFrameWork
{
	
	private KPTInitItemsForFrameWork mFrameWorkInitParams;
	private int mTimeOutInMilliSeconds;
    private int numberOfInitParam; 
    private int mVersionMajor = 0;
    private int mVersionMinor = 0;
    private int mVersionPatch = 0;
    private int mVersionBuild = 0;
	
	public int getVersionMajor() {

		return mVersionMajor;
	}


	public int getVersionMinor() {
		
		return mVersionMinor;
	}

	public KPTInitItemsForFrameWork getinititems(){
		return mFrameWorkInitParams;
	}
	
	public void setVersion( int major, int minor , int patch, int build ){

		mVersionMajor = major;
		mVersionMinor = minor;
		mVersionPatch = patch;
		mVersionBuild = build;
	}

	public void setNumberOfInitParam(int anumParams){
		
		numberOfInitParam = anumParams;
	}
	
	public void setTimeOutInMilliSeconds (int aTimeOutInMilliSeconds){
		mTimeOutInMilliSeconds = aTimeOutInMilliSeconds;
	}	
	/**
	 *Constructor for KPTFrameWork Init.
	 */
	public KPTFrameWork(){
		
	}
	
	/**
	 * Constructor taking the init items, which are set up with the base path and locking state.
	 */
	public KPTFrameWork( KPTInitItemsForFrameWork aFrameWorkItems,String path , boolean locking){
		
		mFrameWorkInitParams = aFrameWorkItems;
		// The call goes through the stored reference, so a null aFrameWorkItems throws
		// NullPointerException here, and the caller's own object is the one that gets updated.
		mFrameWorkInitParams.setInitParams(path, locking);
	}
	
}
