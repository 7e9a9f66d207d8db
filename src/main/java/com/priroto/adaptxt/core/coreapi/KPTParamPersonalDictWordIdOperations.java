package com.priroto.adaptxt.core.coreapi;

/**
 * Word and id lookups in the personal dictionary, passed whole to their native calls.
 */
public class KPTParamPersonalDictWordIdOperations extends KPTParamBase {

	public KPTParamPersonalDictWordIdOperations(int parameterType) {
		super(parameterType);
	}
}
