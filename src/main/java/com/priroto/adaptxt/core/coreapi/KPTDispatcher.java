/*
 * Each of the three dispatch overloads handles single or array input and output parameters, and
 * each returns KPT_SC_ERROR without reading its arguments or calling any inherited native method.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTDispatcher extends KPTDispatcherNative {
	
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd aCommand, KPTParamBase AInParam,
			KPTParamBase AOutParam) {
		return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
	}

	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd aCommand, KPTParamBase aInParam, KPTParamBase aOutParam[]) {
		return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
	}

	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd aCommand, KPTParamBase aInParam[], KPTParamBase aOutParam[]) {
		return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
	}

}
