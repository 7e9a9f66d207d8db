/*
 * Describes one core component (id, type, version, whether it is loaded and active) and, for a
 * dictionary component, its KPTParamDictionary.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * One component of the core; a dictionary component carries its dictionary as extra details.
 */
public class KPTParamComponentInfo extends KPTParamBase {

	private int mComponentId;
	private int mComponentType;
	private int mVersion;
	/**
	 * Boxed Boolean: null until setIsLoaded runs, which is a third state besides true and false.
	 */
	private Boolean mIsLoaded;
	/**
	 * Null until setIsActive runs, just like mIsLoaded.
	 */
	private Boolean mIsActive;
	/**
	 * Stays null until setExtraDetails gives it a dictionary.
	 */
	private KPTParamDictionary mExtraDetails;

	public KPTParamComponentInfo(int parameterType) {
		super(parameterType);
	}

	public int getComponentId() {
		return mComponentId;
	}

	public void setComponentId(int componentId) {
		mComponentId = componentId;
	}

	public void setComponentType(int componentType) {
		mComponentType = componentType;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	public void setIsLoaded(Boolean isLoaded) {
		mIsLoaded = isLoaded;
	}

	public void setIsActive(Boolean isActive) {
		mIsActive = isActive;
	}

	public void setExtraDetails(KPTParamDictionary extraDetails) {
		mExtraDetails = extraDetails;
	}
}
