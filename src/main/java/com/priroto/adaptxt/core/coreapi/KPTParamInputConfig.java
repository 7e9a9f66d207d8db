/*
 * Holds the input manager configuration: a field mask marking which settings are valid, and a
 * merge-CRLF flag. Fill it through the three-argument constructor, or through the setters after
 * the one-argument constructor.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTParamInputConfig extends KPTParamBase {
    /**
     * Only bit 0x1 is defined below, so this is 0 or 1. It stays 0 when the one-argument
     * constructor is used.
     */
    private int mFieldMask;
    private boolean mMergeCRLFOn;
    /**
     * Input Config Mask of all valid bits.
     */
    public static final int KPT_INP_MGR_CONFIG__MASK_ALL = 0x1;
    /**
     * Input Config Mask for merge CRLF.
     */
    public static final int KPT_INP_MGR_CONFIG_MASK_MERGE_CRLF = 0x1;

    /**
     * Constructor.
     *
     * @param parameterType type of parameter.
     */
    public KPTParamInputConfig(int parameterType) {
        super(parameterType);
    }

    public KPTParamInputConfig(int parameterType, int fieldMask, Boolean mergeCRLF) {
        super(parameterType);
        mFieldMask = fieldMask;
        // Unboxes the Boolean into a primitive, so a null argument throws NullPointerException
        // here, as it does in setMergeCRLFOn.
        mMergeCRLFOn = mergeCRLF;
    }

    public int getFieldMask() {
        return mFieldMask;
    }

    public Boolean getMergeCRLFOn() {
        return mMergeCRLFOn;
    }

    public void setFieldMask(int mFieldMask) {
        this.mFieldMask = mFieldMask;
    }

    public void setMergeCRLFOn(Boolean mergeCRLFOn) {
        this.mMergeCRLFOn = mergeCRLFOn;
    }
}
