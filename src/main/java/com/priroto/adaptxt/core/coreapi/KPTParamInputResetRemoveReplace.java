package com.priroto.adaptxt.core.coreapi;

/**
 * Reset, remove and replace parameter.
 */
public class KPTParamInputResetRemoveReplace extends KPTParamBase {
	/**
	 * One object holds three independent groups: remove (counts before and after the cursor),
	 * replace (index range and text) and reset (options and text). Each public setter fills only
	 * its group, so the others keep earlier or default values.
	 */
	private int mFirstCharIndex;
	private int mLastCharIndex;
	private int mNumAfterCursor;
	private int mNumBeforeCursor;
	private int mOptionsReset;
	private int mReplacementLength;
	private String mReplacementText;
	private String mTextReset;
	
	/**
     * Constructor.
     *
     * @param parameterType type of parameter.
     */
	public KPTParamInputResetRemoveReplace(int parameterType) {
		super(parameterType);		
	}
	
	/**
     * Set the mFirstCharIndex value.
     * @param mFirstCharIndex value of mFirstCharIndex.
     */
	private void setFirstCharIndex(final int mFirstCharIndex) {
        this.mFirstCharIndex = mFirstCharIndex;
    }
	/**
     * Set the mLastCharIndex value.
     * @param mLastCharIndex value of mLastCharIndex.
     */
	private void setLastCharIndex(final int mLastCharIndex) {
        this.mLastCharIndex = mLastCharIndex;

    }
	
	/**
     * Set the mNumAfterCursor value.
     * @param mNumAfterCursor value of mNumAfterCursor.
     */
	private void setNumAfterCursor(final int mNumAfterCursor) {
        this.mNumAfterCursor = mNumAfterCursor;
    }
	
	/**
     * Set the mNumBeforeCursor value.
     * @param mNumBeforeCursor value of mNumBeforeCursor  .
     */
	private void setNumBeforeCursor(final int mNumBeforeCursor) {
        this.mNumBeforeCursor = mNumBeforeCursor;
    }
	
	/**
     * Set the mOptionsReset value.
     * @param mOptionsReset value of mOptionsReset.
     */
	private void setOptionsReset(final int mOptionsReset) {
        this.mOptionsReset = mOptionsReset;

    }
	
	 /**
     * Set the mReplacementLength value.
     * @param mReplacementLength value of mReplacementLength.
     */
	private void setReplacementLength(final int mReplacementLength) {
        this.mReplacementLength = mReplacementLength;
    }
	
	/**
     * Set the mReplacementText value.
     * @param mReplacementText value of mReplacementText.
     */
	private void setReplacementText(final String mReplacementText) {
        this.mReplacementText = mReplacementText;
    }
	
	/**
     * Set the mTextReset value.
     * @param mTextReset value of mTextReset.
     */
	private void setTextReset(final String mTextReset) {
		this.mTextReset = mTextReset;
	}
	
	/**
     * Retrieve the mFirstCharIndex.
     * @return the mFirstCharIndex value.
     */
    public int getFirstCharIndex() {
    	return mFirstCharIndex;
    }
	
    /**
     * Retrieve the mLastCharIndex.
     * @return the mLastCharIndex value.
     */
    public int getLastCharIndex() {
    	return mLastCharIndex;
    }
	
    /**
     * Retrieve the mNumAfterCursor.
     * @return the mNumAfterCursor value.
     */
    public int getNumAfterCursor() {
    	return mNumAfterCursor;
    }


    /**
     * Retrieve the mNumBeforeCursor.
     * @return the mNumBeforeCursor value.
     */
    public int getNumBeforeCursor() {
    	return mNumBeforeCursor;

    }
    
    /**
     * Retrieve the mOptionsReset.
     * @return the mOptionsReset value.
     */
    public int getOptionsReset() {
    	return mOptionsReset;
    }
    
    /**
     * Retrieve the mReplacementLength.
     * @return the mReplacementLength value.
     */
    public int getReplacementLength() {
    	return mReplacementLength;
    }
    
    /**
     * Retrieve the mReplacementText.
     * @return the mReplacementText value.
     */
	public String getReplacementText() {
		return mReplacementText;
	}
	
	/**
     * Retrieve the mTextReset.
     * @return the mTextReset value.
     */
	public String getTextReset() {
		return mTextReset;
	}

	 /**
     * Sets the Remove info.
     * @param numBeforeCursor number of char to remove before the current cursor position
	 * @param numAfterCursor number of char to remove after the current cursor position
     */
	public void setRemoveInfo(final int numBeforeCursor,final int numAfterCursor) {
		 // The fields are assigned after-first although the arguments come before-first. The order
		 // has no effect because the two fields are independent.
		 setNumAfterCursor(numAfterCursor);
		 setNumBeforeCursor(numBeforeCursor);
	}
	
	
	 /**
     * Sets the Replace info.
     * @param firstCharIndex the first index
     * @param lastCharIndex the last index
     * @param replacementText the replacement text
	 * @param replacementLength the replacement text length
     */
	public void setReplaceInfo(final int firstCharIndex,final int lastCharIndex,
			final String replacementText,final int replacementLength) {
		// Indices and length are stored as given. Nothing checks that firstCharIndex is at most
		// lastCharIndex or that replacementLength matches replacementText.
		setFirstCharIndex(firstCharIndex);
		setLastCharIndex(lastCharIndex);
		setReplacementText(replacementText);
		setReplacementLength(replacementLength);
	}
	
	
	 /**
     * Sets the reset info.
     * @param optionReset the reset options
     * @param textReset the text for the reset
     */
	public void setResetInfo(final int optionReset,final String textReset) {
		// The reset text is kept apart from the replacement text, and neither setter clears the
		// other.
		setOptionsReset(optionReset);
		setTextReset(textReset);
	}
}
