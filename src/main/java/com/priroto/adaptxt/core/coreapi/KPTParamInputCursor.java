package com.priroto.adaptxt.core.coreapi;

/**
 * Cursor manipulation parameter.
 **/
public class KPTParamInputCursor extends KPTParamBase  {
    /**
     * Move seek cursor to the end of the text stream.
     */
    public static final int KPT_SEEK_END = 1;

    /**
     * Move seek cursor relative to the current cursor position.
     */
    public static final int KPT_SEEK_RELATIVE = 2;
    /**
     * Move seek cursor to the start of the text stream.
     */
    public static final int KPT_SEEK_START = 0;

    /**
     * Get the insertion point to the end of the text stream.
     */
    public static final int KPT_INSERTION_POINT_GET_END_OF_TEXT = 1;

    /**
     * Get the insertion point for the start of a sentence.
     */
    public static final int KPT_INSERTION_POINT_GET_START_OF_SENTENCE = 2;

    private int mCursorPos;
    /**
     * Zero equals KPT_SEEK_START, so a cursor built without a movement type reads as a seek from
     * the start.
     */
    private int mMovementType = 0;
    private int mOffset = 0;
    private int mOptions = 0;
    private int mState = 0;
    private int mTotalLength = 0;

    public KPTParamInputCursor(int parameterType) {
        super(parameterType);
    }

    /**
     * Offset, options and state stay 0 with this constructor.
     */
    public KPTParamInputCursor(int parameterType, int cursorPos, int totalLength, int movementType) {
        super(parameterType);
        this.mCursorPos = cursorPos;
        this.mTotalLength = totalLength;
        this.mMovementType = movementType;
    }

    /**
     * Movement type stays 0, which is KPT_SEEK_START, and total length, options and state stay 0.
     */
    public KPTParamInputCursor(int parameterType, int cursorPos, int offset) {
        super(parameterType);
        this.mCursorPos = cursorPos;
        this.mOffset = offset;
    }

    public int getCursorPos() {
        return mCursorPos;
    }

    public int getMovementType() {
        return mMovementType;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getOptions() {
        return mOptions;
    }

    public int getState() {
        return mState;

    }

    public int getTotalLength() {
        return mTotalLength;
    }

    public void setCursorPos(int cursorPos) {
        this.mCursorPos = cursorPos;
    }

    public void setMovementType(int movementType) {
        this.mMovementType = movementType;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public void setOptions(int options) {
        this.mOptions = options;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public void setTotalLength(int totalLength) {
        this.mTotalLength = totalLength;
    }
}
