/*
 * Routes each input-manager command id to a matching native call and turns that call's integer
 * result into a KPTStatusCode through KPTTypes.getSC and KPTGetStatusCode. Before casting, each
 * case checks that the input parameter is the subclass its command expects, then either unpacks
 * getters into native arguments or passes the whole object. Insert-suggestion is the one case that
 * reads a structured reply: it parses a little-endian ByteBuffer, stores the fields back into the
 * input parameter, then frees a native pointer taken from that reply.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Dispatches commands to Input Manager Service
 */

public class KPTInputManagerDispatcher extends KPTDispatcher{

	/**
	 * Returns KPT_SC_ERROR for an unhandled command or a parameter of the wrong type, and in those
	 * cases no native call is made; outputParameter is only read by SETCONFIG.
	 */
	@Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd cmdId, KPTParamBase inputParameter, KPTParamBase outputParameter) {

		// Starting from error lets every type-mismatch branch and the default case fall through to
		// an error result.
		KPTTypes.KPTStatusCode returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
		
		switch (cmdId)
		{
		case KPTCMD_INPUTMGR_RESET:		
			// Null must be tested before instanceof, because instanceof is false for null and
			// would otherwise send a plain reset to the error branch; every other command rejects
			// a null input.
			if (inputParameter == null) {
				returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrResetNative()));
				break;
			}
			
			if (!(inputParameter instanceof KPTParamInputResetRemoveReplace)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputResetRemoveReplace param = (KPTParamInputResetRemoveReplace)inputParameter;
			// A non-null reset passes its options and text, unlike the argument-free reset above.
			int result = KPTRunCmdInputMgrResetStrNative(param.getOptionsReset(),param.getTextReset());	
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result));
			break;
		case KPTCMD_INPUTMGR_REMOVE:
			
			if(!(inputParameter instanceof KPTParamInputResetRemoveReplace)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputResetRemoveReplace paramRemove = (KPTParamInputResetRemoveReplace)inputParameter;
			// Removal counts are measured before and after the cursor.
			int resultRemove = KPTRunCmdInputMgrRemoveNative(paramRemove.getNumBeforeCursor(),paramRemove.getNumAfterCursor());
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resultRemove));
			break;
		case KPTCMD_INPUTMGR_INSERTCHAR:
			
			if(!(inputParameter instanceof KPTParamInputInsertion)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputInsertion insertParam = (KPTParamInputInsertion)inputParameter;
			int insertRes = KPTRunCmdInputMgrInsertCharNative(insertParam.getInsertChar(),
					insertParam.getAttributesInsertChar(), insertParam.getIdInsertChar());
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(insertRes));
			break;
		case KPTCMD_INPUTMGR_INSERTSTRING:
			
			if(!(inputParameter instanceof KPTParamInputInsertion)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputInsertion insertStrParam = (KPTParamInputInsertion)inputParameter;
			// Besides the text and its length, the native call gets per-character ids and
			// attributes plus counts of characters to remove around the cursor.
			int resInsertString = KPTRunCmdInputMgrInsertStringNative(
					insertStrParam.getInsertString(), insertStrParam.getLength(), 
					insertStrParam.getIdsInsertString(),
					insertStrParam.getAttributes(), insertStrParam.getToRemoveBeforeCursorInsertString(),
					insertStrParam.getToRemoveAfterCursorInsertString());
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resInsertString));
			break;
		case KPTCMD_INPUTMGR_INSERTSUGG:
			
			if(!(inputParameter instanceof KPTParamInputInsertion)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputInsertion insertSuggParam = (KPTParamInputInsertion)inputParameter;

			// Byte order is set before the first read, since every int in the reply is decoded
			// little-endian.
			ByteBuffer insertSuggResBB = (ByteBuffer)KPTRunCmdInputMgrInsertSuggestionNative(
					insertSuggParam.getSuggestionSet(), insertSuggParam.getSuggestionId(), insertSuggParam.isAppendSpace());
			insertSuggResBB.order(ByteOrder.LITTLE_ENDIAN);
			
			// The reply's first int is the command status.
			int insertSuggRes = insertSuggResBB.getInt();
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(insertSuggRes));

	        // On failure the status from the first int is returned, no further fields are parsed
	        // and no memory free is issued.
	        if(!KPTTypes.KPTIsResultSuccess(insertSuggRes)){
	            break;
	        }			
			
	        // skip the next int of the reply
	        insertSuggResBB.getInt();
			
			// Reply layout: status, one skipped int, id, set, length, then length UTF-16 chars,
			// then a pointer; after these five ints the position is 20 bytes.
			int suggestionId = insertSuggResBB.getInt();
			int suggestionSet = insertSuggResBB.getInt();
			
			int suggestionLength = insertSuggResBB.getInt();
			// The char view starts at the current position, but reading it does not move the
			// parent buffer, so the position is advanced by hand at two bytes per char. For
			// example, length 5 moves the position from 20 to 30.
			String suggestionText = insertSuggResBB.asCharBuffer().toString().substring(0, suggestionLength);
			((Buffer)insertSuggResBB).position(insertSuggResBB.position() + (suggestionLength*2));
			
			// This int is read only after skipping the text, so it depends on the advance above
			// being exact.
			int dataPtr = insertSuggResBB.getInt();
			
			// The results are written into the input parameter itself, which is where the caller
			// reads them.
			insertSuggParam.setInsertSuggestionReply(suggestionId, suggestionSet, suggestionText, suggestionLength);
			
			// The final status comes from the free call, replacing the insert's success code.
			insertSuggRes = KPTRunCmdMemoryFreeNative(dataPtr);
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(insertSuggRes));
			
			break;
		case KPTCMD_INPUTMGR_REPLACECONTENTS:
			
			if(!(inputParameter instanceof KPTParamInputResetRemoveReplace)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputResetRemoveReplace param2 = (KPTParamInputResetRemoveReplace)inputParameter;
			// The replaced span is given by first and last character indexes plus the new text and
			// its length.
			int result2 = KPTRunCmdInputMgrReplaceNative(
					param2.getFirstCharIndex(), param2.getLastCharIndex(), 
					param2.getReplacementText(), param2.getReplacementLength());
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result2));
			break;			
		case KPTCMD_INPUTMGR_SYNCTOSUGG:
			
			if(!(inputParameter instanceof KPTParamInputInsertion)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputInsertion syncSuggParam = (KPTParamInputInsertion)inputParameter;
			int syncSuggRes = KPTRunCmdInputMgrSyncToSuggestionNative(
					syncSuggParam.getSyncSuggestionSet(), syncSuggParam.getSyncSuggestionId());
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(syncSuggRes));
			break;
		case KPTCMD_INPUTMGR_GETCURRWORD:
			
			if(!(inputParameter instanceof KPTParamInputComposition)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputComposition param3 = (KPTParamInputComposition)inputParameter;
			// The whole parameter object goes to the native call, unlike UPDATECURRWORD, which
			// unpacks attributes, offset and count.
			int result3 = KPTRunCmdInputMgrGetCurrentWordNative(param3);
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result3));
			break;	
		case KPTCMD_INPUTMGR_UPDATECURRWORD:
			
			if(!(inputParameter instanceof KPTParamInputComposition)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputComposition param4 = (KPTParamInputComposition)inputParameter;
			int result4 = KPTRunCmdInputMgrUpdateCurrentWordNative(
					param4.getAttributesCurrentWord(), param4.getOffsetCurrentWord(), 
					param4.getCountCurrentWord());
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result4));
			break;			
		case KPTCMD_INPUTMGR_GETCURSOR:
			
			if(!(inputParameter instanceof KPTParamInputCursor)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}			
			
			KPTParamInputCursor param5 = (KPTParamInputCursor)inputParameter;
			int result5 = KPTRunCmdInputMgrGetCursorNative(param5);
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result5));
			break;
		case KPTCMD_INPUTMGR_MOVECURSOR:
			
			if(!(inputParameter instanceof KPTParamInputCursor)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputCursor param6 = (KPTParamInputCursor)inputParameter;
			// Movement type and offset are passed separately from the cursor object.
			int result6 = KPTRunCmdInputMgrMoveCursorNative(param6.getMovementType(), param6.getOffset());
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result6));
			break;	
		case KPTCMD_INPUTMGR_GETCONFIG:
			
			if(!(inputParameter instanceof KPTParamInputConfig)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputConfig param7 = (KPTParamInputConfig)inputParameter;
			int result7 = KPTRunCmdInputMgrGetConfigNative(param7);
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result7));
			break;
		case KPTCMD_INPUTMGR_SETCONFIG:
			
			if(!(inputParameter instanceof KPTParamInputConfig)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			// SETCONFIG is the only command that also requires outputParameter, and both config
			// objects go to the native call.
			if(!(outputParameter instanceof KPTParamInputConfig)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			KPTParamInputConfig param8 = (KPTParamInputConfig)inputParameter;
			KPTParamInputConfig param9 = (KPTParamInputConfig)outputParameter;
			int result8 = KPTRunCmdInputMgrSetConfigNative(param8, param9);
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result8));
			break;		
		case KPTCMD_INPUTMGR_GETIPINFO:
			
			if(!(inputParameter instanceof KPTParamInputCursor)) {
				returnStatusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}			
			
			KPTParamInputCursor param10 = (KPTParamInputCursor)inputParameter;
			// IP-info reuses the cursor parameter type, passing the whole object like GETCURSOR.
			int result10 = KPTRunCmdInputMgrGetIPInfoNative(param10);
			returnStatusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result10));
			break;			
		// Commands with no case here keep the initial error status.
		default:
			break;
		}
		return returnStatusCode;
	}
}
