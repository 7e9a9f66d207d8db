/*
 * Carries two lists of components, the available ones and the loaded ones, which callers fill
 * through the setters.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Reply of the component list commands.
 */
public class KPTParamComponentsOperations extends KPTParamBase {

	private KPTParamComponentInfo[] mAvailComponents;
	/**
	 * A separate array from the available list; both stay null until they are set.
	 */
	private KPTParamComponentInfo[] mLoadedComponents;

	public KPTParamComponentsOperations(int parameterType) {
		super(parameterType);
	}

	public void setAvailComponents(KPTParamComponentInfo[] availComponents) {
		mAvailComponents = availComponents;
	}

	public void setLoadedComponents(KPTParamComponentInfo[] loadedComponents) {
		mLoadedComponents = loadedComponents;
	}
}
