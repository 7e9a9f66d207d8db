package com.priroto.adaptxt.core.coreapi;

/**
 * Parameters for Learning Requests
 */
public class KPTParamLearning extends KPTParamBase {

	/**
	 * Learning not enabled
	 */
	public static final int KPT_LEARN_DISABLED = 0;
	
	/**
	  * Learning enabled
	 */
	public static final int KPT_LEARN_ENABLED = 1;
	
	/**
	 * Learning confined to current word and next word
	 */
	public static final int KPT_LEARN_WORD_GROUP = 1;

	
	/**
	 * Learning confined to previous word and current word
	 */
	public static final int KPT_LEARN_PREVIOUS_WORD_GROUP = 2;

	/**
	 * Full context is used in learning
	 */
	public static final int KPT_LEARN_ALL = 0;

	/**
	 * The learn phase values 0 to 4 form their own group. Their numbers overlap the enable and
	 * scope constants above: 0 is also KPT_LEARN_DISABLED and KPT_LEARN_ALL, and 1 is both
	 * KPT_LEARN_ENABLED and KPT_LEARN_WORD_GROUP. A value only has meaning together with the field
	 * it is stored in.
	 */
	public static final int KPT_LEARNPHASE_SINGLE = 0;
	/**
	 * A multi-stage learn : starting extraction of all learnable items.
	 */
	public static final int KPT_LEARNPHASE_MULTI_START = 1;
	/**
	 * A multi-stage learn : continuing extraction of all learnable items.
	 */
	public static final int KPT_LEARNPHASE_MULTI_CONTINUE = 2;
	/**
	 * A multi-stage learn : ending extraction of all learnable items.
	 */
	public static final int KPT_LEARNPHASE_MULTI_END = 3;

	/**
	 * Flush continues the phase numbering after KPT_LEARNPHASE_MULTI_END (3).
	 */
	public static final int KPT_LEARNPHASE_FLUSH = 4;


	//PARAMS

	/**
	 * Input Buffer field 
	 */
	private int mProgressContextInputBuffer;

	/**
	 * Input buffer field 
	 */
	private int mStageInputBuffer;

	/**
	 * Input buffer field 
	 */
	private int mRangeInputBuffer;

	/**
	 * Input buffer field
	 */
	private int mProgressInputBuffer;


	/**
	 * The learning buffer received
	 */
	private String mBuffer;
	
	/**
	 * The learning buffer size received
	 */
	private int mBufferSize;

	/**
	 * Language
	 */
	private int mLanguage;

	/**
	 * The four progress fields below can only be written together, through setProgressData.
	 */
	private int mMaximumCurrentProgress;

	private int mMaximumOverallProgress;

	private int mPositionCurrentProgress;

	private int mPositionOverallProgress;

	/**
	 * The external buffer fields can only be written through setLearnBuffer, which sets all of
	 * them in one call.
	 */
	private int mProgressContextExternalBuffer;


	private int mProgressExternalBuffer;

	private int mStageExternalBuffer;

	/**
	 * @uml.property  name="mOptionsLearning"
	 */
	private int mOptionsLearning;


	/**
	 * Constructor without options
	 */
	public KPTParamLearning(int msgType) {
		// mOptionsLearning keeps the Java default of 0, which is the same value as
		// KPT_LEARN_DISABLED and KPT_LEARN_ALL.
		super(msgType);
	}


	/**
	 * Constructor with Options
	 * @param msgType message type
	 * @param optionsLearning learning options
	 */
	public KPTParamLearning(int msgType, int optionsLearning) {
		super(msgType);
		// The options go through the public setter, so both constructors store them in the same
		// way.
		setOptionsLearning(optionsLearning);
	}
	
	

	/**
	 * @param mBuffer
	 */
	private void setBuffer(String mBuffer) {
		this.mBuffer = mBuffer;
	}

	/**
	 * @param bufferSize
	 */
	private void setBufferSize(int bufferSize) {
		this.mBufferSize = bufferSize;
	}


	/**
	 * @param language
	 */
	private void setLanguage(int language) {
		this.mLanguage = language;
	}

	/**
	 * @param maximumCurrentProgress
	 */
	private void setMaximumCurrentProgress(int maximumCurrentProgress) {
		this.mMaximumCurrentProgress = maximumCurrentProgress;
	}

	/**
	 * @param maximumOverallProgress
	 */
	private void setMaximumOverallProgress(int maximumOverallProgress) {
		this.mMaximumOverallProgress = maximumOverallProgress;
	}

	/**
	 * @param positionCurrentProgress
	 */
	private void setPositionCurrentProgress(int positionCurrentProgress) {
		this.mPositionCurrentProgress = positionCurrentProgress;
	}

	/**
	 * @param positionOverallProgress
	 */
	private void setPositionOverallProgress(int positionOverallProgress) {
		this.mPositionOverallProgress = positionOverallProgress;
	}

	/**
	 * @param progressContextExternalBuffer
	 */
	private void setProgressContextExternalBuffer(int progressContextExternalBuffer) {
		this.mProgressContextExternalBuffer = progressContextExternalBuffer;
	}

	/**
	 * @param progressContextInputBuffer
	 */
	private void setProgressContextInputBuffer(int progressContextInputBuffer) {
		this.mProgressContextInputBuffer = progressContextInputBuffer;
	}

	/**
	 * @param progressExternalBuffer
	 */
	private void setProgressExternalBuffer(int progressExternalBuffer) {
		this.mProgressExternalBuffer = progressExternalBuffer;
	}

	/**
	 * @param progressInputBuffer
	 */
	private void setProgressInputBuffer(int progressInputBuffer) {
		this.mProgressInputBuffer = progressInputBuffer;
	}

	/**
	 * @param stageExternalBuffer
	 */
	private void setStageExternalBuffer(int stageExternalBuffer) {
		this.mStageExternalBuffer = stageExternalBuffer;
	}

	/**
	 * @return the buffer
	 */
	public String getBuffer() {
		return mBuffer;
	}

	/**
	 * @return the bufferSize
	 */
	public int getBufferSize() {
		return mBufferSize;
	}
	/**
	 * @return the language
	 */
	public int getLanguage() {
		return mLanguage;
	}

	/**
	 * @return the maximumCurrentProgress
	 */
	public int getMaximumCurrentProgress() {
		return mMaximumCurrentProgress;
	}

	/**
	 * @return the maximumOverallProgress
	 */
	public int getMaximumOverallProgress() {
		return mMaximumOverallProgress;
	}

	/**
	 * @return mOptionsLearning
	 */
	public int getOptionsLearning() {
		return mOptionsLearning;
	}

	/**
	 * @return the positionCurrentProgress
	 */
	public int getPositionCurrentProgress() {
		return mPositionCurrentProgress;
	}

	/**
	 * @return the positionOverallProgress
	 */
	public int getPositionOverallProgress() {
		return mPositionOverallProgress;
	}

	/**
	 * @return the progressContextExternalBuffer
	 */
	public int getProgressContextExternalBuffer() {
		return mProgressContextExternalBuffer;
	}

	/**
	 * @return the progressContextInputBuffer
	 */
	public int getProgressContextInputBuffer() {
		return mProgressContextInputBuffer;
	}

	/**
	 * @return the progressExternalBuffer
	 */
	public int getProgressExternalBuffer() {
		return mProgressExternalBuffer;
	}

	/**
	 * @return the progressInputBuffer
	 */
	public int getProgressInputBuffer() {
		return mProgressInputBuffer;
	}

	/**
	 * @return the rangeInputBuffer
	 */
	public int getRangeInputBuffer() {
		return mRangeInputBuffer;
	}

	/**
	 * @return the stageExternalBuffer
	 */
	public int getStageExternalBuffer() {
		return mStageExternalBuffer;
	}

	/**
	 * @return the stageInputBuffer
	 */
	public int getStageInputBuffer() {
		return mStageInputBuffer;
	}

	/**
	 * @param stageInputBuffer
	 * @param rangeInputBuffer
	 * @param progressInputBuffer
	 * @param progressContextInputBuffer
	 */
	public void setInputBuffer(int stageInputBuffer, int rangeInputBuffer, int progressInputBuffer, int progressContextInputBuffer) {
		// All four are plain, independent assignments, so the order here does not matter. Stage
		// and range also have public setters of their own, but the two progress values can only be
		// set through this method.
		this.setProgressContextInputBuffer(progressContextInputBuffer);
		this.setStageInputBuffer(stageInputBuffer);
		this.setRangeInputBuffer(rangeInputBuffer);
		this.setProgressInputBuffer(progressInputBuffer);
	}

	/**
	 * @param buffer
	 * @param bufferSize
	 * @param stageExternalBuffer
	 * @param language
	 * @param progressExternalBuffer
	 * @param progressContextExternalBuffer
	 */
	public void setLearnBuffer(String buffer, int bufferSize,int stageExternalBuffer, int language, int progressExternalBuffer, int progressContextExternalBuffer) {
		// bufferSize is stored exactly as passed. It is not derived from buffer or checked against
		// buffer.length(), and buffer may be null, so a caller must keep the two consistent.
		this.setBuffer(buffer);
		this.setBufferSize(bufferSize);
		this.setStageExternalBuffer(stageExternalBuffer);
		this.setLanguage(language);
		this.setProgressExternalBuffer(progressExternalBuffer);
		this.setProgressContextExternalBuffer(progressContextExternalBuffer);

	}

	/**
	 * @param optionsLearns the mOptionsLearning to set
	 */
	public void setOptionsLearning(int optionsLearns) {
		// No range check is made, so any int is stored, including values outside the constants
		// above.
		this.mOptionsLearning = optionsLearns;
	}


	/**
	 * @param maximumCurrentProgress
	 * @param positionCurrentProgress
	 * @param maximumOverallProgress
	 * @param positionOverallProgress
	 */
	public void setProgressData(int maximumCurrentProgress, int positionCurrentProgress, int maximumOverallProgress, int positionOverallProgress) {
		// The argument order is current maximum, current position, overall maximum, overall
		// position. Swapping a maximum with a position compiles without error but reverses the
		// progress.
		this.setMaximumCurrentProgress(maximumCurrentProgress);
		this.setPositionCurrentProgress(positionCurrentProgress);
		this.setMaximumOverallProgress(maximumOverallProgress);
		this.setPositionOverallProgress(positionOverallProgress);
	}


	/**
	 * @param rangeInputBuffer the rangeInputBuffer to set
	 */
	public void setRangeInputBuffer(int rangeInputBuffer) {
		this.mRangeInputBuffer = rangeInputBuffer;
	}


	/**
	 * @param stageInputBuffer the stageInputBuffer to set
	 */
	public void setStageInputBuffer(int stageInputBuffer) {
		this.mStageInputBuffer = stageInputBuffer;
	}
}
