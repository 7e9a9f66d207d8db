package com.priroto.adaptxt.core.coreapi;

/**
 * Parameters for suggestion requests and responses.
 *
 */
public class KPTParamSuggestion extends KPTParamBase{
	
	/**
	 * @uml.property  name="mSuggestionSet"
	 */
	private int mSuggestionSet;
	/**
	 * @uml.property  name="mSuggestionID"
	 */
	private int mSuggestionID;
	/**
	 * @uml.property  name="mSuggestionRequestTag"
	 */
	private int mSuggestionRequestTag;
	
	/**
	 * @uml.property name="mSuggestions"
	 */
	private KPTSuggEntry[] mSuggestions;
	
	/**
	 * @uml.property name="mSuggestionCount"
	 */
	private int mSuggestionCount;
	
	/**
	 * 
	 * @param msgType
	 * @param suggestionRequestTag Suggestion request tag field
	 */
	public KPTParamSuggestion(int msgType,int suggestionRequestTag) {
		super(msgType);
		
		// With this constructor the suggestion set and ID stay at 0 until their setters are
		// called.
		this.mSuggestionRequestTag = suggestionRequestTag;
	}
	
	/**
	 * 
	 * @param msgType
	 * @param suggestionSet Suggestion set field
	 * @param suggestionId Suggestion id field
	 */
	public KPTParamSuggestion(int msgType,int suggestionSet,int suggestionId) {
		super(msgType);
		
		// With this constructor the request tag stays 0. There is no setter for the tag, so it can
		// only be given at construction.
		this.mSuggestionSet = suggestionSet;
		this.mSuggestionID= suggestionId;
	}

	/**
	 * @return the suggestion count
	 */
	public int getCount() {
		return mSuggestionCount;
	}
	
	/**
	 * @return the suggestion entries
	 */
	public KPTSuggEntry[] getSuggestionEntries() {
		return mSuggestions;
	}
	
	/**
	 * @return the suggestionID
	 */
	public int getSuggestionID() {
		return mSuggestionID;
	}
	
	/**
	 * @return the mSuggestionRequestTag
	 */
	public int getSuggestionRequestTag() {
		return mSuggestionRequestTag;
	}
	
	/**
	 * @return the suggestionSet
	 */
	public int getSuggestionSet() {
		return mSuggestionSet;
	}
	
	/**
	 * @param count
	 */
	public void setCount(int count) {
		// The count is independent of the entries array and is not derived from its length.
		// Callers set both.
		this.mSuggestionCount = count;
	}
	
	/**
	 * @param suggestions
	 */
	public void setSuggestionEntries(KPTSuggEntry[] suggestions) {
		// The array is stored by reference, and getSuggestionEntries returns that same reference.
		this.mSuggestions = suggestions;
	}
	
	/**
	 * @param suggestionID the suggestionID to set
	 */
	public void setSuggestionID(int suggestionID) {
		this.mSuggestionID = suggestionID;
	}
	
	/**
	 * @param suggestionSet the suggestionSet to set
	 */
	public void setSuggestionSet(int suggestionSet) {
		this.mSuggestionSet = suggestionSet;
	}
}
