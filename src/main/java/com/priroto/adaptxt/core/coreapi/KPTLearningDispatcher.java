/*
 * Sends only the learning options command to the native layer; for every other command, and for
 * any parameter that is not a KPTParamLearning, it answers KPT_SC_ERROR.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Dispatches the learning commands to the native layer.
 */
public class KPTLearningDispatcher extends KPTDispatcher {

	@Override
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd cmd, KPTParamBase paramIn, KPTParamBase paramOut) {
		if (cmd == KPTCommands.KPTCmd.KPTCMD_LEARN_SETOPTIONS && paramIn instanceof KPTParamLearning) {
			int result = KPTRunCmdLearnSetOptionsNative(((KPTParamLearning) paramIn).getOptionsLearning(), paramIn);
			// Only the low byte of the native result counts as the status.
			return KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result));
		}
		return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
	}
}
