/*
 * Routes personal-dictionary commands to native calls and maps each native integer result to a
 * status through KPTTypes.getSC and KPTGetStatusCode. Most cases cast param to
 * KPTParamPersonalDict and either pass single fields from it or pass the whole object to the
 * native side. The view commands are meant to be used in order: open a view, read pages from it by
 * offset and word count, then close it. Commands that are not handled return a fixed status
 * without any native call.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KPTPersonalDictDispatcher extends KPTDispatcher {

@Override
KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd cmd, KPTParamBase param, KPTParamBase paramOut) {

// This initial error value is returned only when OPENVIEW receives a param of another type and
// breaks out of the switch.
KPTTypes.KPTStatusCode  status = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
switch (cmd) {
		case KPTCMD_PERSONAL_OPENVIEW: {
		if (param instanceof KPTParamPersonalDict) {
				KPTParamPersonalDict kptParamPersonalDict = (KPTParamPersonalDict) param;
				int ret = KPTRunCmdPersonalOpenViewNative(kptParamPersonalDict );
				status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ret));
				return status;
			}
			break;

		}
		case KPTCMD_PERSONAL_VIEWPAGE: {

			if (param instanceof KPTParamPersonalDict) {
				KPTParamPersonalDict kptParamPersonalDict = (KPTParamPersonalDict) param;
					    // The buffer is read in this order: result code, word count, then for each
					    // word a char length followed by its chars, and finally one more int.
					    ByteBuffer resultBuffer = (ByteBuffer)KPTRunCmdPersonalViewPageNative(kptParamPersonalDict.getViewHandle(),
							kptParamPersonalDict.getOffsetFromStart(),kptParamPersonalDict.getNumWordsToView());
							// The ints must be read little-endian, and the char view created later
							// takes this byte order too, so the chars decode correctly.
							resultBuffer.order(ByteOrder.LITTLE_ENDIAN);
							int resultCode = resultBuffer.getInt();
							// On failure the mapped status is returned without reading the rest of
							// the buffer.
							if (!KPTTypes.KPTIsResultSuccess(resultCode)) {
								 status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resultCode));
								 return status;
							}
							else {  //Success

								// This success status is overwritten later by the status of the
								// memory-free call.
								status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resultCode));
								int numWords = resultBuffer.getInt();
								String[] wordArray = new String[numWords];
								for (int i = 0; i < numWords; i++) {
									int lengthAtChars = resultBuffer.getInt();
									// asCharBuffer views everything from the current position to
									// the limit, so toString copies all remaining chars. The
									// substring then keeps only the current word.
									wordArray[i] = resultBuffer.asCharBuffer().toString();
									wordArray[i] = wordArray[i].substring(0, lengthAtChars);
									// Each char takes two bytes. For the word "hi" the length is
									// 2, so the position moves 4 bytes past the length int to the
									// next word's length.
									resultBuffer.position(resultBuffer.position() + (lengthAtChars * 2));

								}

								// The final status comes from passing this trailing int to
								// KPTRunCmdMemoryFreeNative, not from the page read.
								int resultCodeFromCoreLib = resultBuffer.getInt();
								// The words are stored on the param so the caller can read them
								// after dispatch returns.
								kptParamPersonalDict.setNumWordsFoundFromViewPage(numWords);
								kptParamPersonalDict.setWordsFromViewPage(wordArray);
								status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdMemoryFreeNative(resultCodeFromCoreLib)));
								return status;
							}

					}
			else {
				return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
			}

		}

		case KPTCMD_PERSONAL_CLOSEVIEW: {

			if (param instanceof KPTParamPersonalDict) {
				KPTParamPersonalDict kptParamPersonalDict = (KPTParamPersonalDict) param;
				int viewHandle = kptParamPersonalDict.getViewHandle();
				int retResult = KPTRunCmdPersonalCloseViewNative(kptParamPersonalDict);
				status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
				return status;
			}
			else {
				return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
			}

		}

		case KPTCMD_PERSONAL_GETENTRYCOUNT: {
			// This cast is not checked, so a param of any other type throws ClassCastException.
			int retResult = KPTRunCmdPersonalGetEntryCountNative(((KPTParamPersonalDict) param));
				status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
				return status;
		}

		case KPTCMD_PERSONAL_COMMITWORDS: {
			// No native call is made here.
			return KPTTypes.KPTStatusCode.KPT_SC_NOTIMPLEMENTED;
		}

		case KPTCMD_PERSONAL_ADDWORDS: {
				int retResult = KPTRunCmdPersonalAddWordsNative(((KPTParamPersonalDict) param).getWordsTemp(), ((KPTParamPersonalDict) param).getNumWordsTemp());
				status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
				return status;
		}

		case KPTCMD_PERSONAL_EDITWORD: {
			return KPTTypes.KPTStatusCode.KPT_SC_NOTIMPLEMENTED;
		}

		case KPTCMD_PERSONAL_REMOVEWORDS: {
			// The words, ids, tag, remove type and count are passed to the native call as stored
			// on the param.
			int removeType = ((KPTParamPersonalDict) param).getRemoveWordsFieldType();
			int retResult = KPTRunCmdPersonalRemoveWordsNative(((KPTParamPersonalDict) param).getWordsToRemove(),
																((KPTParamPersonalDict) param).getWordIds(),
																((KPTParamPersonalDict) param).getTag(),
																removeType,((KPTParamPersonalDict) param).getRemoveCount());
			status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
			return status;
		}

		case KPTCMD_PERSONAL_REMOVEALLWORDS: {
			int retResult = KPTRunCmdPersonalRemoveAllNative();
			status =  KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
			return status;
		}

		case KPTCMD_PERSONAL_GETIDFORWORD: {
			// Id lookups use a different param class, and the whole object is handed to the native
			// call.
			if (param instanceof KPTParamPersonalDictWordIdOperations) {
				KPTParamPersonalDictWordIdOperations kptParamPersonalDict = (KPTParamPersonalDictWordIdOperations) param;
				int retResult = KPTRunCmdPersonalGetIdForWordNative(kptParamPersonalDict);
				status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));


				return status;
			}
			else {
				return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
			}
		}

		case KPTCMD_PERSONAL_GETIDSFORTAG: {
			return KPTTypes.KPTStatusCode.KPT_SC_NOTIMPLEMENTED;
		}

		case KPTCMD_PERSONAL_GETTAGFORWORD: {
			return KPTTypes.KPTStatusCode.KPT_SC_NOTIMPLEMENTED;
		}

		case KPTCMD_PERSONAL_GETWORDFORID: {


			if (param instanceof KPTParamPersonalDictWordIdOperations) {
				KPTParamPersonalDictWordIdOperations kptParamPersonalDict = (KPTParamPersonalDictWordIdOperations) param;
				int retResult = KPTRunCmdPersonalGetWordForIdNative(kptParamPersonalDict);
				status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
				return status;
			}
			else {
				return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
			}
		}

		case KPTCMD_PERSONAL_EXPORTTOFILE: {

			// Export and import both pass the archive file name and the getFormatWordList value
			// from the param.
			int retResult = KPTRunCmdPersonalExportToFileNative(((KPTParamPersonalDict) param).getArchiveFileName(), ((KPTParamPersonalDict) param).getFormatWordList());
			status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
			return status;
		}

		case KPTCMD_PERSONAL_IMPORTFROMFILE: {
			int retResult =KPTRunCmdPersonalImportFromFileNative(((KPTParamPersonalDict) param).getArchiveFileName(), ((KPTParamPersonalDict) param).getFormatWordList());
			status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
			return status;
		}

		case KPTCMD_PERSONAL_GETCONFIG: {
			// The whole param object is passed here, not single fields.
			int retResult =	KPTRunCmdPersonalGetConfigNative((KPTParamPersonalDict)param);
			status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
			return status;
		}

		case KPTCMD_PERSONAL_SETCONFIG: {
				// Only the max-entries value is passed to the native call.
				int retResult = KPTRunCmdPersonalSetConfigNative(((KPTParamPersonalDict) param).getMaxEntries());
				status = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(retResult));
				return status;
		}

		// Commands not listed above map to an error status.
		default: {
				return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
		}
	}

// Only the OPENVIEW break reaches this line, so it returns KPT_SC_ERROR.
return status;

} // end of dispatch


} // end of KPTPersonalDictDispatcher
