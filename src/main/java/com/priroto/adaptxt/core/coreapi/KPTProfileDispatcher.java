package com.priroto.adaptxt.core.coreapi;

/**
 * Dispatches the profile commands (save and reload) to the native layer.
 */
public class KPTProfileDispatcher extends KPTDispatcher {

	@Override
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd cmd, KPTParamBase paramIn, KPTParamBase paramOut) {
		switch (cmd) {
		case KPTCMD_PROFILE_SAVE:
			return KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdProfileSaveNative()));
		case KPTCMD_PROFILE_RELOAD:
			return KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdProfileLoadNative()));
		default:
			return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
		}
	}
}
