package com.priroto.adaptxt.core.coreapi;

/**
 * One component of a package; a dictionary component carries its dictionary.
 */
public class KPTPackageComponentInfo {

	private int mIndex;
	private int mType;
	private int mState;
	private KPTLanguage mLanguage;
	private KPTParamDictionary mExtraDictionary;

	public KPTPackageComponentInfo(int index, int type, int state, KPTLanguage language) {
		mIndex = index;
		mType = type;
		mState = state;
		mLanguage = language;
	}

	public void setExtraDictionary(KPTParamDictionary extraDictionary) {
		mExtraDictionary = extraDictionary;
	}
}
