/*
 * Carries the dictionary and language lists that the list commands fill in.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Reply of the dictionary list commands.
 */
public class KPTParamDictOperations extends KPTParamBase {

	private KPTParamDictionary[] mDictList;
	private KPTLanguage[] mLangList;

	public KPTParamDictOperations(int parameterType) {
		super(parameterType);
	}

	/**
	 * Returns the stored array itself, or null if it was never set, even after a command that
	 * reported success.
	 */
	public KPTParamDictionary[] getDictList() {
		return mDictList;
	}

	public void setDictList(KPTParamDictionary[] dictList) {
		mDictList = dictList;
	}

	public void setLangList(KPTLanguage[] langList) {
		mLangList = langList;
	}
}
