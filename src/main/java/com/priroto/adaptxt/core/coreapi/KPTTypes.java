package com.priroto.adaptxt.core.coreapi;

import java.util.HashMap;

/**
 * Status handling shared by KPTCore and the dispatchers. A native result carries its status code
 * in its low byte: 0 is success, any other value a failure.
 */
public class KPTTypes {

	public enum KPTStatusCode {
		KPT_SC_SUCCESS(0),
		KPT_SC_ERROR(1),
		KPT_SC_NOTIMPLEMENTED(2);

		private final int mCode;

		KPTStatusCode(int code) {
			mCode = code;
		}
	}

	private static final HashMap<Integer, KPTStatusCode> sStatusCodes = new HashMap<Integer, KPTStatusCode>();

	/**
	 * Builds the table from status code values to KPTStatusCode.
	 */
	public static synchronized void KPTTypesMap() {
		if (sStatusCodes.isEmpty()) {
			for (KPTStatusCode code : KPTStatusCode.values()) {
				sStatusCodes.put(code.mCode, code);
			}
		}
	}

	/**
	 * Takes the status code out of a native result.
	 */
	public static byte getSC(int result) {
		return (byte) (result & 0xFF);
	}

	/**
	 * Maps a status code to its KPTStatusCode; unknown codes are errors.
	 */
	public static KPTStatusCode KPTGetStatusCode(int statusCode) {
		KPTStatusCode code = sStatusCodes.get(statusCode);
		return code == null ? KPTStatusCode.KPT_SC_ERROR : code;
	}

	public static boolean KPTIsResultSuccess(int result) {
		return getSC(result) == KPTStatusCode.KPT_SC_SUCCESS.mCode;
	}
}
