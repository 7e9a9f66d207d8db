package com.priroto.adaptxt.core.coreapi;

/**
 * Holds two field groups, word composition and current word, each with its own validity mask.
 * Fields whose bit is clear keep whatever was stored last, or null and zero if never set, so a
 * reader should check the mask bit before using a field.
 */
public class KPTParamInputComposition extends KPTParamBase {
    /** Character is ambiguous and lowercase. */
    public static final int KPT_CHARACTER_AMBIGUOUS = 1;

    /** Character is uppercase (CAP flag). */
    public static final int KPT_CHARACTER_UPPER = 2;

    /** Character is lowercase and used as symbol. */
    public static final int KPT_CHARACTER_SYMBOL = 4;

    /** All valid bits for field mask composition field. */
    public static final int KPT_COMPOSITION_MASK_ALL = 0xF;

    /** Attributes field (via getAttributesComposition()) is valid. */
    public static final int KPT_COMPOSITION_MASK_ATTRIBUTES = 0x4;

    /** Composition string field (via getCompString()) is valid. */
    public static final int KPT_COMPOSITION_MASK_COMP_STRING = 1;

    /** Original composition string field (via getOriginalCompString()) is valid. */
    public static final int KPT_COMPOSITION_MASK_ORIG_COMP_STRING = 8;

    /** Ids field (via getIdsComposition()) is valid. */
    public static final int KPT_COMPOSITION_MASK_IDS = 2;

    /** All valid bits for field mask current word field. */
    static final int KPT_CURRENT_WORD_MASK_ALL      = 0x7;

    /** Composition field is valid. */
    static final int KPT_CURRENT_WORD_MASK_COMPOSITION  = 0x4;

    /** Fixed prefix (via getFixedPrefix()) is valid. */
    static final int KPT_CURRENT_WORD_MASK_FIXED_PREFIX = 0x1;

    /** Fixed suffix (via getFixedSuffix()) is valid. */
    static final int KPT_CURRENT_WORD_MASK_FIXED_SUFFIX = 0x2;

    /** Mask the value of the mAttributesComposition*/
    private int[] mAttributesComposition;

    /** Mask the value of the mAttributesCurrentWordUpdate. */
    private int[] mAttributesCurrentWordUpdate;

    /** Mask the value of the mCompString. */
    private String mCompString;
    /** Mask the value of the mCompStringLength. */
    private int mCompStringLength;

    /** Original composition string. */
    private String mOriginalCompString;
    /** Mask the value of the mOriginalCompStringLength. */
    private int mOriginalCompStringLength;

    /** Mask the value of the mCountCurrentWordUpdate. */
    private int mCountCurrentWordUpdate;
    /** Word composition field mask. */
    private int mFieldMaskComposition;
    /** Current word field mask. */
    private int mFieldMaskCurrentWord;
    /** Fixed prefix of the current word. */
    private String mFixedPrefix;
    /** Mask the value of the mFixedPrefixLength. */
    private int mFixedPrefixLength;
    /** Fixed suffix of the current word. */
    private String mFixedSuffix;
    /** Mask the value of the mFixedSuffixLength. */
    private int mFixedSuffixLength;
    /** Mask the value of the mIdsComposition. */
    private int[] mIdsComposition;
    /** Mask the value of the mOffsetCurrentWordUpdate. */
    private int mOffsetCurrentWordUpdate;
    /** Mask the value of the mSuggestionOffset. */
    private int mSuggestionOffset;

    /**
     * Constructor.
     *
     * @param parameterType type of parameter.
     */
    public KPTParamInputComposition(int parameterType) {
        // All strings and arrays start null and all counts start zero until setCompositionInfo,
        // setCurrentWord or setCurrentWordUpdateInfo fills them.
        super(parameterType);
    }


    /**
     * Set the mAttributesComposition value.
     * @param mAttributesComposition value of attributes.
     */
    private void setAttributesComposition(final int[] mAttributesComposition) {
        this.mAttributesComposition = mAttributesComposition;
    }

    /**
     * Set the mAttributesCurrentWordUpdate value.
     * @param mAttributesCurrentWord value of attributes current word.
     */
    private void setAttributesCurrentWord(final int[] mAttributesCurrentWord) {
        this.mAttributesCurrentWordUpdate = mAttributesCurrentWord;
    }

    /**
     * Set the mCompString value.
     * @param mCompString value of composition string.
     */
    private void setCompString(final String mCompString) {
        this.mCompString = mCompString;
    }

    /**
     * Set the mCompStringLength value.
     * @param mCompStringLength value of composition string length.
     */
    private void setCompStringLength(final int mCompStringLength) {
        this.mCompStringLength = mCompStringLength;
    }

    /**
     * Set the mCountCurrentWordUpdate value.
     * @param mCountCurrentWord value of current word count.
     */
    private void setCountCurrentWord(final int mCountCurrentWord) {
        this.mCountCurrentWordUpdate = mCountCurrentWord;
    }

    /**
     * Set the mFieldMaskComposition value.
     * @param mFieldMaskComposition value of field composition.
     */
    private void setFieldMaskComposition(final int mFieldMaskComposition) {
        this.mFieldMaskComposition = mFieldMaskComposition;
    }

    /**
     * Set the mFieldMaskCurrentWord value.
     * @param mFieldMaskCurrentWord value of current word field.
     */
    private void setFieldMaskCurrentWord(final int mFieldMaskCurrentWord) {
        this.mFieldMaskCurrentWord = mFieldMaskCurrentWord;
    }

    /**
     * Set the mFixedPrefix value.
     * @param mFixedPrefix value of mFixedPrefix.
     */
    private void setFixedPrefix(final String mFixedPrefix) {
        this.mFixedPrefix = mFixedPrefix;
    }

    /**
     * Set the mFixedPrefixLength value.
     * @param mFixedPrefixLength value of mFixedPrefixLength.
     */
    private void setFixedPrefixLength(final int mFixedPrefixLength) {
        this.mFixedPrefixLength = mFixedPrefixLength;
    }

    /**
     * Set the mFixedSuffix value.
     * @param mFixedSuffix value of mFixedSuffix.
     */
    private void setFixedSuffix(final String mFixedSuffix) {
        this.mFixedSuffix = mFixedSuffix;
    }

    /**
     * Set the mFixedSuffixLength value.
     * @param mFixedSuffixLength value of mFixedSuffixLength.
     */
    private void setFixedSuffixLength(final int mFixedSuffixLength) {
        this.mFixedSuffixLength = mFixedSuffixLength;
    }

    /**
     * Set the mIdsComposition value.
     * @param mIdsComposition value of mIdsComposition.
     */
    private void setIdsComposition(final int[] mIdsComposition) {
        this.mIdsComposition = mIdsComposition;
    }

    /**
     * Set the mOffsetCurrentWordUpdate value.
     * @param mOffsetCurrentWord value of mOffsetCurrentWord.
     */
    private void setOffsetCurrentWord(final int mOffsetCurrentWord) {
        this.mOffsetCurrentWordUpdate = mOffsetCurrentWord;
    }

    private void setOriginalCompString(String mComposedString) {
        this.mOriginalCompString = mComposedString;
    }

    private void setOriginalCompStringLength(int mOriginalCompStringLength) {
        this.mOriginalCompStringLength = mOriginalCompStringLength;
    }


    /**
     * Set the mSuggestionOffset.
     * @param mSuggestionOffset value of mSuggestionOffset.
     */
    private void setSuggestionOffset(final int mSuggestionOffset) {
        this.mSuggestionOffset = mSuggestionOffset;
    }

    /**
     * Retrieve the mAttributesComposition.
     * @return the mAttributesComposition value.
     */
    public int[] getAttributesComposition() {
        // Returns the stored array itself, so writes by the caller change this object's state.
        return mAttributesComposition;
    }

    /**
     * Retrieve the mAttributesCurrentWordUpdate.
     * @return the mAttributesCurrentWord.
     */
    public int[] getAttributesCurrentWord() {
        return mAttributesCurrentWordUpdate;
    }

    /**
     * Retrieve the mCompString.
     * @return the mCompString.
     */
    public String getCompString() {
        return mCompString;
    }

    /**
     * Retrieve the mCompStringLength.
     * @return the mCompStringLength
     */
    public int getCompStringLength() {
        return mCompStringLength;
    }

    /**
     * Retrieve the mCountCurrentWordUpdate.
     * @return the mCountCurrentWord.
     */
    public int getCountCurrentWord() {
        return mCountCurrentWordUpdate;
    }

    /**
     * Retrieve the mFieldMaskComposition.
     * @return the mFieldMaskComposition.
     */
    public int getFieldMaskComposition() {
        return mFieldMaskComposition;
    }

    /**
     * Retrieve the mFieldMaskCurrentWord.
     * @return the mFieldMaskCurrentWord.
     */
    public int getFieldMaskCurrentWord() {
        return mFieldMaskCurrentWord;
    }

    /**
     * Retrieve the mFixedPrefix.
     * @return the mFixedPrefix.
     */
    public String getFixedPrefix() {
        return mFixedPrefix;
    }

    /**
     * Retrieve the mFixedPrefixLength.
     * @return the mFixedPrefixLength.
     */
    public int getFixedPrefixLength() {
        return mFixedPrefixLength;
    }

    public String getFixedSuffix() {
        return mFixedSuffix;
    }

    /**
     * Retrieve the mFixedSuffixLength.
     * @return the mFixedSuffixLength.
     */
    public int getFixedSuffixLength() {
        return mFixedSuffixLength;
    }

    /**
     * Retrieve the mIdsComposition.
     * @return the mIdsComposition.
     */
    public int[] getIdsComposition() {
        return mIdsComposition;
    }

    /**
     * Retrieve the mOffsetCurrentWordUpdate.
     * @return the mOffsetCurrentWord.
     */
    public int getOffsetCurrentWord() {
        return mOffsetCurrentWordUpdate;
    }

    /**
     * Meaningful only when KPT_COMPOSITION_MASK_ORIG_COMP_STRING (8) is set in the composition
     * mask.
     */
    public String getOriginalCompString() {
        return mOriginalCompString;
    }

    public int getOriginalCompStringLength() {
        return mOriginalCompStringLength;
    }

    /**
     * Retrieve the mSuggestionOffset.
     * @return the mSuggestionOffset.
     */
    public int getSuggestionOffset() {
        return mSuggestionOffset;
    }

    /**
     * Sets the composition info.
     * @param fieldMaskComposition the field mask for composition related field.
     * @param compString the composition string
     * @param idComposition the ids composition.
     * @param attributesComposition the attributes composition.
     * @param compStringLen composition String length
     */
    public void setCompositionInfo(final int fieldMaskComposition, final String compString,
            final int[] idComposition, final int[] attributesComposition, final int compStringLen
            , final String originalCompString, final int originalCompStringLen) {
        // The mask is stored as given. KPT_COMPOSITION_MASK_ALL is 0xF, which is 1|2|4|8. For
        // example, 0x5 marks only the composition string (1) and the attributes (4) as valid.
        setFieldMaskComposition(fieldMaskComposition);
        setCompString(compString);
        // The id and attribute arrays are kept by reference, not copied, so later writes to the
        // caller's arrays show through the getters.
        setIdsComposition(idComposition);
        setAttributesComposition(attributesComposition);
        // The length is stored as passed and is not derived from compString. Nothing keeps the two
        // in agreement.
        setCompStringLength(compStringLen);
        // The original string and its length sit beside the current composition and are not
        // checked against it or against each other.
        setOriginalCompString(originalCompString);
        setOriginalCompStringLength(originalCompStringLen);
    }

    /**
     * Sets the current word info.
     * @param fieldMaskCurrentWord the valid field mask
     * @param fixedPrefix the fixed prefix
     * @param fixedPrefixLength the fixed prefix length
     * @param fixedSuffix the fixed suffix
     * @param fixedSuffixLength
     * @param suggestionOffset
     */
    public void setCurrentWord(final int fieldMaskCurrentWord, final String fixedPrefix,
            final int fixedPrefixLength, final String fixedSuffix, final int fixedSuffixLength,
                               final int suggestionOffset) {
        // Current-word mask bits are 0x1 for the prefix, 0x2 for the suffix and 0x4 for the
        // composition. KPT_CURRENT_WORD_MASK_ALL (0x7) sets all three. The composition mask is not
        // touched here.
        setFieldMaskCurrentWord(fieldMaskCurrentWord);
        setFixedPrefix(fixedPrefix);
        // Prefix and suffix lengths are stored as given, not computed from the strings.
        setFixedPrefixLength(fixedPrefixLength);
        setFixedSuffix(fixedSuffix);
        setFixedSuffixLength(fixedSuffixLength);
        setSuggestionOffset(suggestionOffset);
    }

    /**
     * Sets the field mask info.
     * @param fieldMaskCurrentWord the valid field mask of current Word
     * @param fieldMaskComposition the valid field mask of comp string
     */
    public void setCurrentWordFieldMaskInfo(final int fieldMaskCurrentWord,
            int fieldMaskComposition) {
        // Only the two masks change and every data field keeps its earlier value. Clearing a bit
        // therefore marks a field invalid while its old value stays readable through its getter.
        setFieldMaskCurrentWord(fieldMaskCurrentWord);
        setFieldMaskComposition(fieldMaskComposition);
    }

    /**
     * Sets the current word Update info.
     * @param attributeCurrentWord the array of attributes of current word
     * @param currentWordIdx the offset of the current word update
     * @param currentWordLen the count of the current word update
     */
    public void setCurrentWordUpdateInfo(final int[] attributeCurrentWord,
            final int currentWordIdx, final int currentWordLen) {
        // The array is kept by reference. The offset and count are not checked against its length
        // or against the composition string.
        setAttributesCurrentWord(attributeCurrentWord);
        setOffsetCurrentWord(currentWordIdx);
        setCountCurrentWord(currentWordLen);
    }
}
