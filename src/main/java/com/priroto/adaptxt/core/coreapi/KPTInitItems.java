package com.priroto.adaptxt.core.coreapi;

/**
 * Sizes of the core's integer and size types, handed to the native create.
 */
public class KPTInitItems {

	private int mCount;
	private int mCapacity;

	public KPTInitItems(int count, int capacity) {
		mCount = count;
		mCapacity = capacity;
	}
}
