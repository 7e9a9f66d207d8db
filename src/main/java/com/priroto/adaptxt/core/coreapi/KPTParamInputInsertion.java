package com.priroto.adaptxt.core.coreapi;

/**
 * Holds separate field groups for character insertion, string insertion, the suggestion request,
 * the suggestion reply and the synchronous suggestion. Each public setter fills only its own
 * group. The KPT_INSERT_* flags are distinct powers of two from 1 to 64, so they combine with |.
 * For example, AMBIGUOUS | CAP is 5, and adding NO_LEARNING gives 13.
 */
public class KPTParamInputInsertion extends KPTParamBase {
    /* Ambiguous key. */
    public static final int KPT_INSERT_AMBIGUOUS = 1;
    /* Switch first ambiguous character uppercase. */
    public static final int KPT_INSERT_CAP = 4;
    /* Switch automatically first ambiguous character after a full stop uppercase. */
    public static final int KPT_INSERT_CAP_SENTENCE = 2;
    /* Do not learn this word. */
    public static final int KPT_INSERT_NO_LEARNING = 8;
    /* Mapped key id given. Overwrites key value. */
    public static final int KPT_INSERT_MAP_KEY_ID = 16;
    /* Mapped key virtual id given. Overwrites key id and key value. */
    public static final int KPT_INSERT_MAP_KEY_VID = 32;
    /* check for output symbol */
    public static final int KPT_INSERT_SYMBOL = 64;

    /* append space. */
    private boolean mAppendSpace;
    private int mAttributesInsertChar;
    private int mAttributesInsertString;
    private int mCharactersRemovedAfterCursor;
    private int mCharactersRemovedBeforeCursor;
    private int mIdInsertChar;
    private int[] mIdsInsertString;
    private char mInsertChar;
    private int mLength;
    private int mModStringItemCount;
    private String mModificationString;
    private String mInsertString;
    private int mSuggestionId;
    private int mSuggestionSet;
    private int mSyncSuggestionId;
    private int mSyncSuggestionSet;
    private int mToRemoveAfterCursorInsertString;
    private int mToRemoveBeforeCursorInsertString;

    /**
     * Constructor.
     *
     * @param parameterType type of parameter.
     */
    public KPTParamInputInsertion(int parameterType) {
        super(parameterType);
    }

    /**
     * Set the mAppendSpace.
     * @param mAppendSpace value of mAppendSpace.
     */
    private void setAppendSpace(final boolean mAppendSpace) {
        this.mAppendSpace = mAppendSpace;
    }
    /**
     * Set the mAttributesInsertChar.
     * @param mAttributesInsertChar value of mAttributesInsertChar.
     */
    private void setAttributesInsertChar(final int mAttributesInsertChar) {
        this.mAttributesInsertChar = mAttributesInsertChar;
    }


    /**
     * Set the mAttributesInsertString.
     * @param mAttributesInsertString value of mAttributesInsertString.
     */
    private void setAttributesInsertString(final int mAttributesInsertString) {
        this.mAttributesInsertString = mAttributesInsertString;
    }

    /**
     * Set the mCharactersRemovedAfterCursor.
     * @param mCharactersRemovedAfterCursor value of mCharactersRemovedAfterCursor.
     */
    private void setCharactersRemovedAfterCursor(final int mCharactersRemovedAfterCursor) {
        this.mCharactersRemovedAfterCursor = mCharactersRemovedAfterCursor;
    }

    /**
     * Set the mCharactersRemovedBeforeCursor.
     * @param mCharactersRemovedBeforeCursor value of mCharactersRemovedBeforeCursor.
     */
    private void setCharactersRemovedBeforeCursor(final int mCharactersRemovedBeforeCursor) {
        this.mCharactersRemovedBeforeCursor = mCharactersRemovedBeforeCursor;
    }

    /**
     * Set the mIdInsertChar.
     * @param mIdInsertChar value of mIdInsertChar.
     */
    private void setIdInsertChar(final int mIdInsertChar) {
        this.mIdInsertChar = mIdInsertChar;
    }

    /**
     * Set the mIdsInsertString.
     * @param mIdsInsertString value of mIdsInsertString.
     */
    private void setIdsInsertString(final int[] mIdsInsertString) {
        this.mIdsInsertString = mIdsInsertString;
    }

    /**
     * Set the mInsertChar.
     * @param mInsertChar value of mInsertChar.
     */
    private void setInsertChar(final char mInsertChar) {
        this.mInsertChar = mInsertChar;
    }
    /**
     * Set the mInsertString.
     * @param mInsertString value of mInsertString.
     */
    private void setInsertString(final String mInsertString) {
        this.mInsertString = mInsertString;
    }

    /**
     * Set the mLength.
     * @param mLength value of mLength.
     */
    private void setLength(final int mLength) {
        this.mLength = mLength;
    }

    /**
     * Set the mModStringItemCount.
     * @param mModStringItemCount value of mModStringItemCount.
     */
    private void setModStringItemCount(final int mModStringItemCount) {
        this.mModStringItemCount = mModStringItemCount;
    }

    /**
     * Set the mModificationString.
     * @param mModificationString value of mModificationString.
     */
    private void setModificationString(final String mModificationString) {
        this.mModificationString = mModificationString;
    }

    /**
     * Set the mSuggestionId.
     * @param mSuggestionId value of mSuggestionId.
     */
    private void setSuggestionId(final int mSuggestionId) {
        this.mSuggestionId = mSuggestionId;
    }
    /**
     * Set the mSuggestionSet.
     * @param mSuggestionSet value of mSuggestionSet.
     */
    private void setSuggestionSet(final int mSuggestionSet) {
        this.mSuggestionSet = mSuggestionSet;
    }

    /**
     * Set the mSyncSuggestionId.
     * @param mSyncSuggestionId value of mSyncSuggestionId.
     */
    private void setSyncSuggestionId(final int mSyncSuggestionId) {
        this.mSyncSuggestionId = mSyncSuggestionId;
    }

    /**
     * Set the mSyncSuggestionSet.
     * @param mSyncSuggestionSet value of mSyncSuggestionSet.
     */
    private void setSyncSuggestionSet(final int mSyncSuggestionSet) {
        this.mSyncSuggestionSet = mSyncSuggestionSet;
    }
    /**
     * Set the mToRemoveAfterCursorInsertString.
     * @param mToRemoveAfterCursorInsertString value of mToRemoveAfterCursorInsertString.
     */
    private void setToRemoveAfterCursorInsertString(final int mToRemoveAfterCursorInsertString) {
        this.mToRemoveAfterCursorInsertString = mToRemoveAfterCursorInsertString;
    }
    /**
     * Set the mToRemoveBeforeCursorInsertString.
     * @param mToRemoveBeforeCursorInsertString value of mToRemoveBeforeCursorInsertString.
     */
    private void setToRemoveBeforeCursorInsertString(
            final int mToRemoveBeforeCursorInsertString) {
        this.mToRemoveBeforeCursorInsertString = mToRemoveBeforeCursorInsertString;
    }

    /**
     * Retrieve the mAttributesInsertString.
     * @return the mAttributesInsertString.
     */
    public int getAttributes() {
        // Returns the attributes given to setInsertString, not those given to setInsertChar. Use
        // getAttributesInsertChar for the character.
        return mAttributesInsertString;
    }

    /**
     * Retrieve the mAttributesInsertChar.
     * @return the mAttributesInsertChar.
     */
    public int getAttributesInsertChar() {
        return mAttributesInsertChar;
    }
    /**
     * Retrieve the mCharactersRemovedAfterCursor.
     * @return the mCharactersRemovedAfterCursor.
     */
    public int getCharactersRemovedAfterCursor() {
        return mCharactersRemovedAfterCursor;
    }


    /**
     * Retrieve the mCharactersRemovedBeforeCursor.
     * @return the mCharactersRemovedBeforeCursor.
     */
    public int getCharactersRemovedBeforeCursor() {
        return mCharactersRemovedBeforeCursor;

    }


    /**
     * Retrieve the mIdInsertChar.
     * @return the mIdInsertChar.
     */
    public int getIdInsertChar() {
        return mIdInsertChar;
    }


    /**
     * Retrieve the mIdsInsertString.
     * @return the mIdsInsertString.
     */
    public int[] getIdsInsertString() {
        // Returns the stored array itself, the same reference passed to setInsertString.
        return mIdsInsertString;
    }


    /**
     * Retrieve the mInsertChar.
     * @return the mInsertChar.
     */
    public char getInsertChar() {
        return mInsertChar;
    }

    /**
     * Retrieve the mInsertString.
     * @return the mInsertString.
     */

    public String getInsertString() {
        return mInsertString;
    }

    /**
     * Retrieve the mLength.
     * @return the mLength.
     */
    public int getLength() {
        return mLength;
    }

    /**
     * Retrieve the mModStringItemCount
     * @return the mModStringItemCount.
     */
    public int getModStringItemCount() {
        return mModStringItemCount;
    }

    /**
     * Retrieve the mModificationString.
     * @return the mModificationString.
     */
    public String getModificationString() {
        return mModificationString;
    }

    /**
     * Retrieve the getSuggestionId.
     * @return the mSuggestionId.
     */
    public int getSuggestionId() {
        return mSuggestionId;
    }

    /**
     * Retrieve the mSuggestionSet.
     * @return the mSuggestionSet.
     */
    public int getSuggestionSet() {
        return mSuggestionSet;
    }

    /**
     * Retrieve the mSyncSuggestionId.
     * @return the mSyncSuggestionId.
     */
    public int getSyncSuggestionId() {
        return mSyncSuggestionId;
    }

    /**
     * Retrieve the mSyncSuggestionSet.
     * @return the mSyncSuggestionSet.
     */
    public int getSyncSuggestionSet() {
        return mSyncSuggestionSet;
    }
    /**
     * Retrieve the mToRemoveAfterCursorInsertString.
     * @return the mToRemoveAfterCursorInsertString.
     */
    public int getToRemoveAfterCursorInsertString() {
        return mToRemoveAfterCursorInsertString;
    }

    /**
     * Retrieve the mToRemoveBeforeCursorInsertString.
     * @return the mToRemoveBeforeCursorInsertString.
     */
    public int getToRemoveBeforeCursorInsertString() {
        return mToRemoveBeforeCursorInsertString;
    }

    /**
     * Poll the mAppendSpace.
     * @return the mAppendSpace.
     */
    public boolean isAppendSpace() {
        // Stays false until setInsertSuggestionRequest sets it.
        return mAppendSpace;
    }

    /**
     * Sets the insert char info.
     * @param insertChar the character to insert
     * @param attributes the character attributes
     * @param id the id of the character
     */
    public void setInsertChar(final char insertChar,
            final int attributes, final int id) {
        // This public three-argument overload delegates to the private single-argument
        // setInsertChar. Character, attributes and id are stored independently and never checked
        // against each other.
        setInsertChar(insertChar);
        setAttributesInsertChar(attributes);
        setIdInsertChar(id);


    }

    /**
     * Sets the insert string info.
     * @param insertString the string to insert
     * @param attributes the string attributes
     * @param ids the ids array for the string to insert
     */
    public void setInsertString(final String insertString, final int length,
            final int toRemoveBeforeCursor, final int toRemoveAfterCursor,
            final int attributes, final int[] ids) {
        // Length and removal counts are stored as given, not derived from insertString. Nothing
        // ties length to insertString.length().
        setInsertString(insertString);
        setLength(length);
        setToRemoveBeforeCursorInsertString(toRemoveBeforeCursor);
        setToRemoveAfterCursorInsertString(toRemoveAfterCursor);
        setAttributesInsertString(attributes);
        // The ids array is kept by reference, not copied.
        setIdsInsertString(ids);
    }

    /**
     * Sets the insert suggestion reply.
     * @param charactersRemovedBeforeCursor number of char removed before cursor
     * @param charactersRemovedAfterCursor number of char removed after cursor
     * @param stringModification the string modification
     * @param modificationStringLength the modification string item count
     */
    public void setInsertSuggestionReply(final int charactersRemovedBeforeCursor,
            final int charactersRemovedAfterCursor, final String stringModification,
            final int modificationStringLength) {
        // The reply counts are stored apart from the requested removal counts set by
        // setInsertString.
        setCharactersRemovedBeforeCursor(charactersRemovedBeforeCursor);
        setCharactersRemovedAfterCursor(charactersRemovedAfterCursor);
        setModificationString(stringModification);
        // modificationStringLength lands in the item-count field read by getModStringItemCount. It
        // is not compared with the string's length.
        setModStringItemCount(modificationStringLength);

    }

    /**
     * Sets the insert suggestion request.
     * @param suggestionSet the suggestion set
     * @param suggestionId the suggestion id
     * @param appendSpace true if we want to add a space after the insertion
     */
    public void setInsertSuggestionRequest(final int suggestionSet, final int suggestionId,
            final boolean appendSpace) {
        // The request pair is separate from the sync pair set by setSyncSuggestionInfo. Setting
        // one leaves the other unchanged.
        setSuggestionSet(suggestionSet);
        setSuggestionId(suggestionId);
        setAppendSpace(appendSpace);
    }

    /**
     * Sets the info of the synchronous suggestion.
     * @param syncSuggestionSet the synchronous suggestion set
     * @param syncSuggestionId the synchronous suggestion id
     */
    public void setSyncSuggestionInfo(final int syncSuggestionSet, final int syncSuggestionId) {
        setSyncSuggestionSet(syncSuggestionSet);
        setSyncSuggestionId(syncSuggestionId);
    }

}
