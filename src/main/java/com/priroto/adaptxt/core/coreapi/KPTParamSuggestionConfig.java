package com.priroto.adaptxt.core.coreapi;

/**
 *  Suggestion config for KPT Requests
 */
public class KPTParamSuggestionConfig  extends KPTParamBase{

	

	/**
	 * Specifies the maximum number of suggestions that will ever be returned. 
	 */
	public static final int KPT_SUGGS_CONFIG_MAX_SUGGESTIONS = 0x0001;
	/**
	 * These are single-bit flags meant to be ORed into the field mask. Bit 0x0002 has no constant
	 * here.
	 */
	public static final int KPT_SUGGS_CONFIG_MAX_ELISIONS = 0x0004; 
	public static final int KPT_SUGGS_CONFIG_THRESHOLD = 0x0008;
	public static final int KPT_SUGGS_CONFIG_PROXIMITY_SUGGESTION = 0x0010;
	public static final int KPT_SUGGS_CONFIG_ERROR_CORRECTION = 0x0020;
	public static final int KPT_SUGGS_CONFIG_COMPLETION = 0x0040;
	public static final int KPT_SUGGS_CONFIG_USE_STORED_CAPS = 0x0080;
	public static final int KPT_SUGGS_CONFIG_FORCE_LOWER = 0x0100;
	public static final int KPT_SUGGS_CONFIG_FORCE_UPPER = 0x0200;
	public static final int KPT_SUGGS_CONFIG_SENTENCE_CASE = 0x0400;
	public static final int KPT_SUGGS_CONFIG_USER_CAPS = 0x0800;
	public static final int KPT_SUGGS_CONFIG_CAP_NEXT = 0x1000;
	/**
	 * 0x1FFF minus the unused 0x0002 gives 0x1FFD, which is the OR of all twelve flags above.
	 * Adding a flag means this value has to be updated.
	 */
	public static final int KPT_SUGGS_CONFIG_MASK_ALL = 0x1FFD;
	
	
	
	/**
	 * @uml.property  name="mFieldMask"
	 */
	private int mFieldMask; 
	
	/**
	 * This is kept apart from mFieldMask, and nothing in this class combines the two.
	 */
	private int mFieldMasktemp; 

	/**
	 * Specifies the capitalisation of the current word being processed
	 * @uml.property  name="mCapNext"
	 */
	private boolean mCapNext;

	/**
	 * Maximum number of suggestions (words and ngrams) to return
	 * @uml.property name="mMaxNumSuggestions"
	 */
	private int mMaxNumSuggestions;

	/**
	 * If possible, return at most this many suggestions which are shorter than the current word part.
	 * A value of 0 disables elisions
	 * @uml.property  name="mNumElisionCompletions"
	 */
	private int mNumElisionCompletions;

	/**
	 * Fine tuning of suggestions (not for general use)
	 * @uml.property  name="mSuggestionThreshold"
	 */
	private int mSuggestionThreshold;

	/**
	 * @uml.property  name="mErrorCorrectionOn"
	 */
	private boolean mErrorCorrectionOn;

	/**
	 * @uml.property  name="mCompletionOn"
	 */
	private boolean mCompletionOn; 

	/**
	 * if TRUE then the caps in the lexicon should be used to create the clapped suggestion
	 * @uml.property  name="mUseStoredCaps"
	 */
	private boolean mUseStoredCaps;

	/**
	 * Defines whether suggestion word should be forced to lower case, when generating suggestions
	 * @uml.property  name="mForceLower"
	 */
	private boolean mForceLower;

	/**
	 * Defines whether suggestion word should be forced to upper case, when generating suggestions
	 * @uml.property  name="mForceUpper"
	 */
	private boolean mForceUpper;

	/**
	 * If TRUE suggestions will be generated to enforce sentence case
	 * @uml.property  name="mUseSentenceCase"
	 */
	private boolean mUseSentenceCase;

	/**
	 * If TRUE and one or more of the suggestion components are for latin scripts, then the first
	 * character of the input word part will determine the generated case of the suggestion word.
	 * If the first character is upper case, then the suggestion will be uppercased.
	 * If the first character is lower case, then the default behaviour for capitalising suggestions
	 * will be applied.
	 * This option can be used to counter capitalisation of suggestions in German (which capitalises
	 * German nouns), or to allow suggestions to be orientated towards lower case, when the
	 * KPT_SUGGS_CONFIG_FORCE_LOWER is not set.
	 * @uml.property  name="mHonourUserCaps"
	 */
	private boolean mHonourUserCaps;

	/**
	 * The number of suggestion components (plugins).
	 * @uml.property  name="mNumComponents" x="102" y="299"
	 */
	private int mNumComponents;


	/**
	 * The IDs of the suggestion components (plugins).
	 * @uml.property  name="mComponentId"
	 */
	private int[] mComponentId;


	/**
	 * The number of harvested languages.
	 * @uml.property  name="mNumLanguages"
	 */
	private int mNumLanguages;

	/**
	 * The IDs of the harvested languages.
	 * @uml.property  name="mLanguageId"
	 */
	private int[] mLanguageId;

	
	/**
	 * Like the other options, this is false until it is set.
	 */
	private boolean mproximitySuggestionOn;
	

	/**
	 * The mask is 0 and every boolean option is false, so no config field is marked as present.
	 */
	public KPTParamSuggestionConfig(int msgType) {
		super(msgType);
		
	}
			
	/**
	 * @param msgType
	 * @param fieldMask
	 * @param fieldMasktemp
	 * @param maxNumSuggestions
	 * @param numElisionCompletions
	 * @param suggestionThreshold
	 * @param proximitySuggestionOn
	 * @param errorCorrectionOn
	 * @param completionOn
	 * @param useStoredCaps
	 * @param forceLower
	 * @param forceUpper
	 * @param useSentenceCase
	 * @param honourUserCaps
	 * @param languageId
	 */
	public KPTParamSuggestionConfig(int msgType,int fieldMask,int fieldMasktemp, int maxNumSuggestions,
			int numElisionCompletions, int suggestionThreshold,
			Boolean proximitySuggestionOn,Boolean errorCorrectionOn, Boolean completionOn, 
			Boolean useStoredCaps , Boolean forceLower, Boolean forceUpper,
			Boolean useSentenceCase, Boolean honourUserCaps,int[] languageId){
		// The Boolean arguments are unboxed into primitive fields, so passing null for any of them
		// throws a NullPointerException. Component IDs, their count, the language count and
		// mCapNext are not set here, and mNumLanguages is not taken from languageId.length.
		super(msgType);
		this.mFieldMask = fieldMask;
		// Unlike the other fields, this one is assigned through its setter, which has the same
		// effect.
		this.setFieldMasktemp(fieldMasktemp);
		this.mMaxNumSuggestions = maxNumSuggestions;
		this.mNumElisionCompletions = numElisionCompletions;
		this.mSuggestionThreshold = suggestionThreshold;
		this.mproximitySuggestionOn = proximitySuggestionOn;
		this.mErrorCorrectionOn = errorCorrectionOn;
		this.mCompletionOn = completionOn;
		this.mUseStoredCaps = useStoredCaps;
		this.mForceLower = forceLower;
		this.mForceUpper = forceUpper;
		this.mUseSentenceCase = useSentenceCase;
		this.mHonourUserCaps = honourUserCaps;
		this.mLanguageId = languageId;
	}
	
	
	
	

	/**
	 * @return  the errorCorrectionOn
	 * @uml.property  name="mErrorCorrectionOn"
	 */
	public Boolean getErrorCorrectionOn() {
		// The primitive is boxed on return, so these Boolean getters never return null.
		return mErrorCorrectionOn;
	}
	
	/**
	 * @return  the completionOn
	 * @uml.property  name="mCompletionOn"
	 */
	public Boolean getCompletionOn() {
		return mCompletionOn;
	}

	/**
	 * @return the componentId
	 */
	public int[] getComponentId() {
		return mComponentId;
	}


	/**
	 * @return the fieldMasktemp
	 */
	public int getFieldMasktemp() {
		return mFieldMasktemp;
	}


	/**
	 * @return  the fieldMask
	 * @uml.property  name="mFieldMask"
	 */
	public int getFiledMask() {
		// The spelling "Filed" is part of the public name and is paired with setFiledMask.
		return mFieldMask;
	}

	/**
	 * @return  the forceLower
	 * @uml.property  name="mForceLower"
	 */
	public Boolean getForceLower() {
		return mForceLower;
	}

	/**
	 * @return  the forceUpper
	 * @uml.property  name="mForceUpper"
	 */
	public Boolean getForceUpper() {
		return mForceUpper;
	}


	/**
	 * @return  the honourUserCaps
	 * @uml.property  name="mHonourUserCaps"
	 */
	public Boolean getHonourUserCaps() {
		return mHonourUserCaps;
	}

	/**
	 * @return  the languageId
	 * @uml.property  name="mLanguageId"
	 */
	public int[] getLanguageId() {
		return mLanguageId;
	}

	/**
	 * @return  the maxNumSuggestions
	 * @uml.property  name="mMaxNumSuggestions"
	 */
	public int getMaxNumSuggestions() {
		return mMaxNumSuggestions;
	}

	/**
	 * @return the numComponents
	 */
	public int getNumComponents() {
		return mNumComponents;
	}


	/**
	 * @return  the numElisionCompletions
	 * @uml.property  name="mNumElisionCompletions"
	 */
	public int getNumElisionCompletions() {
		return mNumElisionCompletions;
	}

	/**
	 * @return the numLanguages
	 */
	public int getNumLanguages() {
		return mNumLanguages;
	}


	/**
	 * @return  the suggestionThreshold
	 * @uml.property  name="mSuggestionThreshold"
	 */
	public int getSuggestionThreshold() {
		return mSuggestionThreshold;
	}

	/**
	 * @return  the useSentenceCase
	 * @uml.property  name="mUseSentenceCase"
	 */
	public Boolean getUseSentenceCase() {
		return mUseSentenceCase;
	}

	/**
	 * @return  the useStoredCaps
	 * @uml.property  name="mUseStoredCaps"
	 */
	public Boolean getUseStoredCaps() {
		return mUseStoredCaps;
	}

	public Boolean getproximitySuggestionOn() {
		return mproximitySuggestionOn;
	}

	/**
	 * @return  the capNext
	 * @uml.property  name="mCapNext"
	 */
	public boolean isCapNext() {
		// mCapNext is a primitive boolean with a primitive getter and setter. The constructors
		// never set it.
		return mCapNext;
	}


	
	

	

	
	/**
	 * @param capNext the capNext to set
	 * @uml.property  name="mCapNext"
	 */
	public void setCapNext(boolean capNext) {
		this.mCapNext = capNext;
	}


	/**
	 * @param completionOn
	 * @uml.property  name="mCompletionOn"
	 */
	public void setCompletionOn(Boolean completionOn) {
		// The Boolean setters unbox their argument, so a null value throws a NullPointerException.
		this.mCompletionOn = completionOn;
	}

	/**
	 * @param componentId the componentId to set
	 */
	public void setComponentId(int[] componentId) {
		this.mComponentId = componentId;
	}

	/**
	 * @param errorCorrectionOn
	 * @uml.property  name="mErrorCorrectionOn"
	 */
	public void setErrorCorrectionOn(Boolean errorCorrectionOn) {
		this.mErrorCorrectionOn = errorCorrectionOn;
	}

	/**
	 * @param fieldMasktemp the fieldMasktemp to set
	 */
	public void setFieldMasktemp(int fieldMasktemp) {
		this.mFieldMasktemp = fieldMasktemp;
	}
	
	/**
	 * @param filedMask
	 * @uml.property  name="mFieldMask"
	 */
	public void setFiledMask(int filedMask) {
		// This replaces the whole mask instead of ORing bits into it, so callers pass the complete
		// set of flags.
		this.mFieldMask = filedMask;
	}

	/**
	 * @param forceLower
	 * @uml.property  name="mForceLower"
	 */
	public void setForceLower(Boolean forceLower) {
		this.mForceLower = forceLower;
	}

	/**
	 * @param forceUpper
	 * @uml.property  name="mForceUpper"
	 */
	public void setForceUpper(Boolean forceUpper) {
		this.mForceUpper = forceUpper;
	}

	/**
	 * @param honourUserCaps
	 * @uml.property  name="mHonourUserCaps"
	 */
	public void setHonourUserCaps(Boolean honourUserCaps) {
		this.mHonourUserCaps = honourUserCaps;
	}

	/**
	 * @param languageId the languageId to set
	 */
	public void setLanguageId(int[] languageId) {
		this.mLanguageId = languageId;
	}

	/**
	 * @param max
	 * @uml.property  name="mMaxNumSuggestions"
	 */
	public void setMaxNumSuggestions(int max) {
		this.mMaxNumSuggestions = max;
	}

	/**
	 * @param numComponents the numComponents to set
	 */
	public void setNumComponents(int numComponents) {
		this.mNumComponents = numComponents;
	}

	/**
	 * @param numElisionCompletions
	 * @uml.property  name="mNumElisionCompletions"
	 */
	public void setNumElisionCompletions(int numElisionCompletions) {
		this.mNumElisionCompletions = numElisionCompletions;
	}


	/**
	 * @param numLanguages the numLanguages to set
	 */
	public void setNumLanguages(int numLanguages) {
		this.mNumLanguages = numLanguages;
	}

	

	/**
	 * @param thresold
	 * @uml.property  name="mSuggestionThreshold"
	 */
	public void setSuggestionThreshold(int thresold) {
		this.mSuggestionThreshold = thresold;
	}

	/**
	 * @param useSentenceCase
	 * @uml.property  name="mUseSentenceCase"
	 */
	public void setUseSentenceCase(Boolean useSentenceCase) {
		this.mUseSentenceCase = useSentenceCase;
	}

	/**
	 * @param useStoredCaps
	 * @uml.property  name="mUseStoredCaps"
	 */
	public void setUseStoredCaps(Boolean useStoredCaps) {

		this.mUseStoredCaps = useStoredCaps;
	}


	public void setproximitySuggestionOn(Boolean value) {
	
		// A null value throws a NullPointerException on unboxing.
		this.mproximitySuggestionOn = value;

	}
}
