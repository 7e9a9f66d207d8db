/*
 * Identifies a keymap by device, manufacturer, group and language. The language is held both as a
 * KPTLanguage object and as an int id, and every field stays null or 0 until its setter runs.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Key map identification parameter.
 */
public class KPTParamKeymapId extends KPTParamBase {
    private String mDevice;
    private int mGroup;
    /**
     * Set apart from mLanguageId: setLanguage does not change the int id, and setLanguageId does
     * not change this object.
     */
    private KPTLanguage mLanguage;
    private int mLanguageId;
    private String mManufacturer;

    /**
     * Constructor.
     *
     * @param parameterType type of parameter.
     */
    public KPTParamKeymapId(int parameterType) {
        // Sets only the parameter type, so all identification fields keep their defaults.
        super(parameterType);
    }

    public String getDevice() {
    	return mDevice;
    }
    
    public int getGroup() {
    	return mGroup;
    }
    
    public KPTLanguage getLanguage() {
    	return mLanguage;
    }

    public int getLanguageId() {
    	return mLanguageId;
    }

    public String getManufacturer() {
    	return mManufacturer;
    }

    public void setDevice(String mDevice) {
    	this.mDevice = mDevice;
    }
    public void setGroup(int mGroup) {
    	this.mGroup = mGroup;
    }
    public void setLanguage(KPTLanguage mLanguage) {
    	this.mLanguage = mLanguage;
    }
    public void setLanguageId(int mLanguageId) {
    	this.mLanguageId = mLanguageId;
    }
    public void setManufacturer(String mManufacturer) {
    	this.mManufacturer = mManufacturer;
    }
}
