package com.priroto.adaptxt.core.coreapi;

/**
 * Base of every parameter passed to KPTCore.KPTFwkRunCmd.
 */
public class KPTParamBase {

	private int mParameterType;

	public KPTParamBase(int parameterType) {
		mParameterType = parameterType;
	}
}
