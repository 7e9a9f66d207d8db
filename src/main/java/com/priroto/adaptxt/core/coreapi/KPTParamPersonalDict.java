package com.priroto.adaptxt.core.coreapi;

/**
 *  Parameters for Personal Dictionary Requests
 */
public class KPTParamPersonalDict  extends KPTParamBase{

	/**
	 * Request type is to forget given buffer/forget by word. 
	 */
	public static final int KPT_PD_REMOVE_BY_WORD = 1;

	/**
	 * Request type is to forget given buffer/forget by Word ID. 
	 */
	public static final int KPT_PD_REMOVE_BY_ID = 2;
	
	/**
	 * Request to delete by given tag from the personal dictionary.
	 */
	public static final int KPT_PD_REMOVE_BY_TAG = 3;
	
	
	/**
	 * Indicates that the  function will take an array of strings to be processed before appending to the dictionary
	 */
	public static final int KPT_PD_FORMAT_WORD_LIST = 1;
	
	/**
	 * This request indicates that it only accepts committed words.
	 */
	public static final int KPT_PD_VIEWFILTER_COMMITTED = 1;
	
	/**
	 * This request indicates that it accepts uncommitted words.
	 */
	public static final int KPT_PD_VIEWFILTER_UNCOMMITTED = 2;
	
	/**
	 * This option describes that it does not matter if the words are committed or not.
	 */
	public static final int KPT_PD_VIEWFILTER_NONE = 3;
	
	/**
	 * View the PD in alphabetical (ascending) order of entries
	 */
	public static final int KPT_PD_VIEW_ALPHA_ASCENDING = 1;
	/**
	 * View the PD in alphabetical (descending) order of entries
	 */
	public static final int KPT_PD_VIEW_ALPHA_DESCENDING = 2;
	/**
	 * View the PD sorted by the most frequently used entries first
	 */
	public static final int KPT_PD_VIEW_MOST_FREQUENT_FIRST = 3;
	/**
	 * View the PD sorted by the least frequently used entries first
	 */
	public static final int KPT_PD_VIEW_LEAST_FREQUENT_FIRST = 4;
	/**
	 * View the PD sorted by the most recently modified entries first
	 */
	public static final int KPT_PD_VIEW_NEWEST_FIRST = 5;
	/**
	 * View the PD sorted by the least recently modified entries first
	 */
	public static final int KPT_PD_VIEW_OLDEST_FIRST = 6;


	/**
	 * The archive file name is null until setArchiveFileName is called.
	 */
	private String mArchiveFileName;
	
	
	/**
	 * The query to search for (may be NULL for all words)
	 */
	private String mQuery;
	
	/**
	 * The modes and filters to use when viewing the PD. Combination of KPT_PD_VIEW_* | KPT_PD_FILTER_* as required.
	 */
	private int mViewOption;
	
	/**
	 * The filter to set.
	 */
	private int mFilterState;
	
	/**
	 * The return ID, specified when a IP_PD_View response/request is received.
	 */
	private int mReturnId;
	
	/**
	 * The return strings, specified when a IP_PD_View response/request is received.
	 */
	private String mReturnWord;
	
	/**
	 * The handle of the view being accessed. (Only applies to subsequent word view requests when an IP_PD_View request/response has been successfully processed)
	 */
	private int mViewHandle;
	
	/**
	 * The number of words found in the view matching the request.
	 */
	private int mNumWordsToView; //In view request
	
	/**
	 * The number of words found in the view matching the request.
	 */
	private int mNumWordsFound; //IN response
	
	/**
	 * The maximum number of entries to send from the Core in any IP_PD_View response
	 */
	private int mMaxEntries;  //IN view request
	
	/**
	 * The offset from the start of the view from which to return words
	 */
	private int mOffsetFromStart; //In view request
	
	/**
	 * The number of words, from the specified offset, found matching the request.
	 */
	private int mNumWordsFoundFromOpenView; //In view request
	
	/**
	 * The number of words found from the current view page.
	 */
	private int mNumWordsFoundFromViewPage; //In view request
	
	
	/**
	 * The array of strings received from the core, whether response to view request 
	 * or strings that needs to be reversed before appending to Dictionary..
	 */
	private String mWordsFromPage[];
	
	
	/**
	 * mWordsTemp and mNumWordsTemp are meant to be set together through setWordsTemp, and nothing
	 * checks the count against the array length.
	 */
	private String mWordsTemp[];
	
	private int mNumWordsTemp;
	
	/**
	 * This field defaults to 0, which is not KPT_PD_FORMAT_WORD_LIST (1).
	 */
	private int mFormatWordList;
	
	/**
	 * The array of word IDs to remove from the personal dictionary
	 */
	private int[] mWordIds;
	/**
	 * The array of words to remove from the personal dictionary
	 */
	private String[] mWordsToRemove;
	
	/**
	 * The number of words to remove from the personal dictionary
	 */
	private int mRemoveCount;
	
	/**
	 * The tag of the words to remove from the personal dictionary
	 */
	private int mTag;
	
	/**
	 * removeType : The format of the remove request, must be one of the following:
	 * 
	 *KPT_PD_REMOVE_BY_WORD  : A String list of words
	 *KPT_PD_REMOVE_BY_ID	 : A list of word IDs
	 *KPT_PD_REMOVE_BY_TAG	 : A Tag value
	 *
	 */
	private int mRemoveWordsFieldType;
	
	
	/**
	 * Every field starts at 0 or null. No REMOVE_BY, VIEWFILTER or VIEW constant in this class
	 * equals 0, so an unset option never matches a defined mode.
	 */
	public KPTParamPersonalDict(int msgType) {
		super(msgType);
	}

	
	/**
	 * @return the archiveFileName
	 */
	public String getArchiveFileName() {
		return mArchiveFileName;
	}
	
	/**
	 * @return the filterState
	 */
	public int getFilterState() {
		return mFilterState;
	}

	/**
	 * @return the formatWordList
	 */
	public int getFormatWordList() {
		return mFormatWordList;
	}

	/**
	 * @return the wordIds
	 */
	public int[] getIds() {
		// getIds and getWordIds return the same array reference.
		return mWordIds;
	}

	/**
	 * @return the maxEntries
	 */
	public int getMaxEntries() {
		return mMaxEntries;
	}


	
	/**
	 * @return the numWordsFound
	 */
	public int getNumWordsFound() {
		return mNumWordsFound;
	}


	
	/**
	 * @return the numWordsFoundFromOpenView
	 */
	public int getNumWordsFoundFromOpenView() {
		return mNumWordsFoundFromOpenView;
	}


	
	/**
	 * @return the numWordsFoundFromViewPage
	 */
	public int getNumWordsFoundFromViewPage() {
		return mNumWordsFoundFromViewPage;
	}


	/**
	 * @return the numWordsTemp
	 */
	public int getNumWordsTemp() {
		return mNumWordsTemp;
	}


	
	/**
	 * @return the numWordsToView
	 */
	public int getNumWordsToView() {
		return mNumWordsToView;
	}


	/**
	 * @return the offsetFromStart
	 */
	public int getOffsetFromStart() {
		return mOffsetFromStart;
	}

		

	/**
	 * @return the query
	 */
	public String getQuery() {
		return mQuery;
	}
	/**
	 * @return the removeCount
	 */
	public int getRemoveCount() {
		return mRemoveCount;
	}

	/**
	 * @return the removeWordsFieldType
	 */
	public int getRemoveWordsFieldType() {
		return mRemoveWordsFieldType;
	}

	/**
	 * @return the returnId
	 */
	public int getReturnId() {
		return mReturnId;
	}


	/**
	 * @return the returnWord
	 */
	public String getReturnWord() {
		return mReturnWord;
	}

	/**
	 * @return the tag
	 */
	public int getTag() {
		return mTag;
	}

	

	/**
	 * @return the viewHandle
	 */
	public int getViewHandle() {
		return mViewHandle;
	}


	/**
	 * @return the viewOption
	 */
	public int getViewOption() {
		return mViewOption;
	}

	/**
	 * @return the wordIds
	 */
	public int[] getWordIds() {
		return mWordIds;
	}
	
	/**
	 * @return the wordsFromPage
	 */
	public String[] getWordsFromPage() {
		return mWordsFromPage;
	}
	
	/**
	 * @return the wordsTemp
	 */
	public String[] getWordsTemp() {
		return mWordsTemp;
	}

	
	/**
	 * @return the wordsToRemove
	 */
	public String[] getWordsToRemove() {
		return mWordsToRemove;
	}
	/**
	 * Set the name of the archive file
	 * @param archiveFileName the archiveFileName to set
	 */
	public void setArchiveFileName(String archiveFileName) {
		this.mArchiveFileName = archiveFileName;
	}
	/**
	 * @param filterState the filterState to set
	 */
	public void setFilterState(int filterState) {
		this.mFilterState = filterState;
	}
	/**
	 * @param formatWordList the formatWordList to set
	 */
	public void setFormatWordList(int formatWordList) {
		this.mFormatWordList = formatWordList;
	}
	/**
	 * @param wordIds the wordIds to set
	 */
	public void setIds(int[] wordIds) {
		// The array is stored by reference and not copied, so later changes by the caller show
		// through. setRemoveRequest may replace it with null.
		this.mWordIds = wordIds;
	}
	/**
	 * @param maxEntries the maxEntries to set
	 */
	public void setMaxEntries(int maxEntries) {
		this.mMaxEntries = maxEntries;
	}
	/**
	 * @param numWordsFound the numWordsFound to set
	 */
	public void setNumWordsFound(int numWordsFound) {
		this.mNumWordsFound = numWordsFound;
	}
	/**
	 * @param numWordsFoundFromOpenView the numWordsFoundFromOpenView to set
	 */
	public void setNumWordsFoundFromOpenView(int numWordsFoundFromOpenView) {
		this.mNumWordsFoundFromOpenView = numWordsFoundFromOpenView;
	}

	
	/**
	 * @param numWordsFoundFromViewPage the numWordsFoundFromViewPage to set
	 */
	public void setNumWordsFoundFromViewPage(int numWordsFoundFromViewPage) {
		this.mNumWordsFoundFromViewPage = numWordsFoundFromViewPage;
	}


	/**
	 * @param numWordsTemp the numWordsTemp to set
	 */
	public void setNumWordsTemp(int numWordsTemp) {
		this.mNumWordsTemp = numWordsTemp;
	}


	/**
	 * @param numWordsToView the numWordsToView to set
	 */
	public void setNumWordsToView(int numWordsToView) {
		this.mNumWordsToView = numWordsToView;
	}


	/**
	 * @param offsetFromStart the offsetFromStart to set
	 */
	public void setOffsetFromStart(int offsetFromStart) {
		this.mOffsetFromStart = offsetFromStart;
	}
	
	/**
	 * @param viewOption
	 * @param filterState
	 * @param query
	 */
	public void setOpenViewRequest(int viewOption,int filterState,String query) {
		
		// Only the option, filter and query are set here. The view handle, offset and maximum
		// entries keep their previous values, and query may be null to match all words.
		this.setViewOption(viewOption);
		this.setFilterState(filterState);
		this.setQuery(query);
	}

	/**
	 * @param query the query to set
	 */
	public void setQuery(String query) {
		this.mQuery = query;
	}

	/**
	 * @param wordsToRemove
	 * @param ids
	 * @param tag
	 * @param removeWordsFieldType
	 * @param numberOfWords
	 */
	public void setRemoveRequest(String[] wordsToRemove,int[] ids,int tag ,int removeWordsFieldType,int numberOfWords) {
		
		// The count is stored as given and is not checked against the length of either array.
		this.mRemoveWordsFieldType = removeWordsFieldType;
		this.mRemoveCount = numberOfWords;
		
		// Only the field that matches the remove type is kept and the other two are cleared. For
		// example, a call with (words, ids, 7, KPT_PD_REMOVE_BY_ID, 2) keeps ids, sets the words
		// to null and the tag to 0.
		if(removeWordsFieldType == KPT_PD_REMOVE_BY_WORD){
			this.mWordsToRemove = wordsToRemove;
			this.mWordIds = null;
			this.mTag = 0;
		}else if (removeWordsFieldType == KPT_PD_REMOVE_BY_ID) {
			this.mWordsToRemove = null;
			this.mWordIds = ids;
			this.mTag = 0;
		}else{
			this.mWordsToRemove = null;
			this.mWordIds = null;
			this.mTag = tag;
		}
		
	}
	
	
	/**
	 * @param removeWordsFieldType the removeWordsFieldType to set
	 */
	public void setRemoveWordsFieldType(int removeWordsFieldType) {
		// This changes only the type. The word, ID and tag fields stay as they were, so only
		// setRemoveRequest keeps the type and its payload consistent.
		this.mRemoveWordsFieldType = removeWordsFieldType;
	}

	/**
	 * @param returnId the returnId to set
	 */
	public void setReturnId(int returnId) {
		this.mReturnId = returnId;
	}

	/**
	 * @param returnWord the returnWord to set
	 */
	public void setReturnWord(String returnWord) {
		this.mReturnWord = returnWord;
	}

	/**
	 * @param viewHandle the viewHandle to set
	 */
	public void setViewHandle(int viewHandle) {
		this.mViewHandle = viewHandle;
	}

	/**
	 * @param viewOption the viewOption to set
	 */
	public void setViewOption(int viewOption) {
		this.mViewOption = viewOption;
	}
	
	/**
	 * @param wordsFromPage the wordsFromPage to set
	 */
	public void setWordsFromViewPage(String[] wordsFromPage) {
		// The matching count is not set here; it needs a separate call to
		// setNumWordsFoundFromViewPage.
		this.mWordsFromPage = wordsFromPage;
	}


	/**
	 * @param wordsTemp the wordsTemp to set
	 * @param numofWrds 
	 */
	public void setWordsTemp(String[] wordsTemp, int numofWrds) {
		// The array and its count are set together, but the count is not checked against
		// wordsTemp.length.
		this.mWordsTemp = wordsTemp;
		this.mNumWordsTemp = numofWrds;
	}

}
