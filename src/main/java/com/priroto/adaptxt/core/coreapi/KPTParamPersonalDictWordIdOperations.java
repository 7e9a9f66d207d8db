package com.priroto.adaptxt.core.coreapi;

/**
 * Word and id lookups in the personal dictionary; the native call fills it.
 */
public class KPTParamPersonalDictWordIdOperations extends KPTParamBase {

	public KPTParamPersonalDictWordIdOperations(int parameterType) {
		super(parameterType);
	}
}
