/*
 * Holds one suggestion: its id, type, length and text, each filled in by its own setter.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * One suggestion of a suggestion set.
 */
public class KPTSuggEntry {

	/**
	 * CoreEngine.getSuggestions copies this id into the Counter, and findRecord later passes it
	 * back to insert the chosen suggestion.
	 */
	private int mSuggestionId;
	private int mSuggestionType;
	private int mSuggestionLength;
	private String mSuggestionString;

	public int getSuggestionId() {
		return mSuggestionId;
	}

	/**
	 * CoreEngine.getSuggestions stores this type as the Counter's count.
	 */
	public int getSuggestionType() {
		return mSuggestionType;
	}

	public String getSuggestionString() {
		return mSuggestionString;
	}

	public void setSuggestionId(int suggestionId) {
		mSuggestionId = suggestionId;
	}

	public void setSuggestionType(int suggestionType) {
		mSuggestionType = suggestionType;
	}

	/**
	 * The length is kept without being checked against the string.
	 */
	public void setSuggestionLength(int suggestionLength) {
		mSuggestionLength = suggestionLength;
	}

	public void setSuggestionString(String suggestionString) {
		mSuggestionString = suggestionString;
	}
}
