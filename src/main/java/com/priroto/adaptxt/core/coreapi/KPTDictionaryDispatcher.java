/*
 * Dispatches dictionary commands to the KPTRunCmd...Native calls and turns their results into
 * parameter objects and status codes. The single-object dispatch handles three commands. The two
 * list commands decode a little-endian buffer made of a status int, a count, packed records and a
 * trailing int that is handed to the memory-free call. The state query passes a dictionary
 * straight through. The array dispatch flattens dictionary settings into parallel primitive arrays
 * for one set-states call. An unhandled command or a wrong parameter type yields KPT_SC_ERROR.
 */
package com.priroto.adaptxt.core.coreapi;

import static com.priroto.adaptxt.core.coreapi.KPTTypes.KPTGetStatusCode;
import static com.priroto.adaptxt.core.coreapi.KPTTypes.KPTIsResultSuccess;
import static com.priroto.adaptxt.core.coreapi.KPTTypes.getSC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.priroto.adaptxt.core.coreapi.KPTCommands.KPTCmd;
import com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode;

/**
 * Responsible for dispatching dictionary related commands.
 * 
 * Implements the abstract dispatch methods
 * 
 */
public class KPTDictionaryDispatcher extends KPTDispatcher {
    /**
     * Dispatches the supplied command and supplied param objects.
     * 
     * @param cmd the command to dispatch
     * @param param1 the input object (should be sub class of KPTParamBase)
     * @param param2 the output object (should be sub class of KPTParamBase)
     * @return the result
     */
    @Override
    KPTStatusCode dispatch(final KPTCmd cmd, final KPTParamBase param1, final KPTParamBase param2) {
        // Starts as the error code so that any path that doesn't assign a result still reports
        // failure.
        KPTStatusCode retVal = KPTStatusCode.KPT_SC_ERROR;
        ByteBuffer retBuf;
        int i;
        KPTLanguage language;
        int statusCode;
        switch (cmd) {
        case KPTCMD_DICT_GETLIST:
            // The language argument is optional: anything that isn't a KPTLanguage, including
            // null, is passed on as null.
            language = (param1 instanceof KPTLanguage) ? (KPTLanguage) param1 : null;
            if (!(param2 instanceof KPTParamDictOperations))
                retVal = KPTStatusCode.KPT_SC_ERROR;
            else {
                retBuf = (ByteBuffer) KPTRunCmdDictionaryGetListNative(language);
                // A ByteBuffer reads big-endian by default, so the order must be set before the
                // first getInt or every integer would come out byte-swapped.
                retBuf.order(ByteOrder.LITTLE_ENDIAN);
                statusCode = retBuf.getInt();
                if (KPTIsResultSuccess(statusCode)) {
                    // Read "sizeofDictionaryList"
                    KPTGetStatusCode(getSC(statusCode));
                    // The record count sizes the array; with a count of zero the loop is skipped
                    // and the trailing int is still read next.
                    int sizeofDictionaryList = retBuf.getInt();
                    KPTParamDictionary[] dictionaryList = new KPTParamDictionary[sizeofDictionaryList];
                    for (i = 0; i < dictionaryList.length; i++) {
                        // Each entry is tagged with the GETLIST command's bit number.
                        dictionaryList[i] = new KPTParamDictionary(KPTCmd.KPTCMD_DICT_GETLIST.getBitNumber());
                        //extraction of dictionaryInfo
                        int dictionaryId = retBuf.getInt();
                        // Each string field is a length followed by that many bytes, which new
                        // String decodes with the platform default charset.
                        int dictionaryNameLen = retBuf.getInt();
                        byte[] dictionaryName = new byte[dictionaryNameLen];
                        retBuf.get(dictionaryName, 0, dictionaryNameLen);
                        String sDictionaryName = new String(dictionaryName);

                        int idictionaryFileNameLen = retBuf.getInt();
                        // The path is stored as UTF-16 chars rather than bytes, so it is read
                        // through a char view that starts at the current position and takes the
                        // buffer's little-endian order; the substring keeps only the first
                        // idictionaryFileNameLen chars.
                        String sPath = retBuf.asCharBuffer().toString().substring(0, idictionaryFileNameLen);
                        // The char view doesn't move the byte buffer, so the position is advanced
                        // by two bytes per char by hand; for a length of 10 that skips 20 bytes.
                        retBuf.position((retBuf.position() + (idictionaryFileNameLen * 2)));
                        
                        //extraction of langInfo
                        int langId = retBuf.getInt();
                        int langNameLen = retBuf.getInt();
                        byte[] langName = new byte[langNameLen];
                        retBuf.get(langName, 0, langNameLen);
                        String langString = new String(langName);
                        int langCodeLen = retBuf.getInt();
                        byte[] lang = new byte[langCodeLen];
                        retBuf.get(lang, 0, langCodeLen);
                        String sLang = new String(lang);
                        
                        KPTLanguage useLanguage = new KPTLanguage(1, langString, sLang);
                        useLanguage.setId(langId);
                        // These fields must be read in exactly this order, since each read
                        // advances the shared buffer position.
                        int dictiontaryType = retBuf.getInt();
                        int fieldMaskState = retBuf.getInt();
                        int componentId = retBuf.getInt();
                        // A flag is one byte and counts as true only when positive, so a byte from
                        // 0x80 to 0xFF reads as false because get returns a signed value.
                        Boolean dictState = (retBuf.get()) > 0;
                        int priority = retBuf.getInt();
                        Boolean loadOnStartUp = (retBuf.get()) > 0;
                        dictionaryList[i].setDictState(fieldMaskState, componentId, dictState, priority, loadOnStartUp);
                        dictionaryList[i].setDictInfo(dictionaryId, sDictionaryName, sPath, useLanguage, dictiontaryType);
                    }
                    
                    // The int after the last record is passed to the memory-free call once the
                    // list has been stored.
                    int returnVal = retBuf.getInt();
                    // Store the dictionary list in Param
                    ((KPTParamDictOperations) param2).setDictList(dictionaryList);

                    int freeReturnVal = KPTRunCmdMemoryFreeNative(returnVal);
                    // On this path the returned status comes from the free call, not from the
                    // original status read at the start of the buffer.
                    retVal = KPTGetStatusCode(getSC(freeReturnVal));
                } else {
                    // On failure nothing past the status is read and the free call is skipped.
                    retVal = KPTGetStatusCode(getSC(statusCode));
                }
            }
            break;
        case KPTCMD_DICT_GETLANGLIST:
            language = (param1 instanceof KPTLanguage) ? (KPTLanguage) param1 : null;
            if (!(param2 instanceof KPTParamDictOperations))
                retVal = KPTStatusCode.KPT_SC_ERROR;
            else {
                retBuf = (ByteBuffer) KPTRunCmdDictionaryGetLangListNative(language);
                retBuf.order(ByteOrder.LITTLE_ENDIAN);
                statusCode = retBuf.getInt();
                if (KPTIsResultSuccess(statusCode)) {
                    // Read "sizeofLanguageList"
                    KPTGetStatusCode(getSC(statusCode));
                    int sizeofLangList = retBuf.getInt();
                    KPTLanguage[] langList = new KPTLanguage[sizeofLangList];
                    // Each language record is an id, then a name and a code, each given as a
                    // length followed by its bytes.
                    for (i = 0; i < langList.length; i++) {
                        int langId = retBuf.getInt();
                        int langNameLen = retBuf.getInt();
                        byte[] langName = new byte[langNameLen];
                        retBuf.get(langName, 0, langNameLen);
                        String langString = new String(langName);
                        int langCodeLen = retBuf.getInt();
                        byte[] lang = new byte[langCodeLen];
                        retBuf.get(lang, 0, langCodeLen);
                        String sLang = new String(lang);
                        langList[i] = new KPTLanguage(1, langString, sLang);
                        langList[i].setId(langId);
                    }
                    int returnVal = retBuf.getInt();
                    // Store the language list in Param
                    ((KPTParamDictOperations) param2).setLangList(langList);
                    int freeReturnVal = KPTRunCmdMemoryFreeNative(returnVal);
                    // As with the dictionary list, the free call's result becomes the returned
                    // status.
                    retVal = KPTGetStatusCode(getSC(freeReturnVal));
                } else {
                    retVal = KPTGetStatusCode(getSC(statusCode));
                }
            }
            break;
        case KPTCMD_DICT_GETSTATE:
            if (!(param1 instanceof KPTParamDictionary))
                retVal = KPTStatusCode.KPT_SC_ERROR;
            else {
                // The dictionary object itself is handed to the native call, and only the returned
                // status is converted here.
                statusCode = KPTRunCmdDictionaryGetStateNative((KPTParamDictionary) param1);
                retVal = KPTGetStatusCode(getSC(statusCode));
            }
            break;
        default:
            retVal = KPTStatusCode.KPT_SC_ERROR;
            break;
        }
        return retVal;
    }

    /**
     * Dispatches the supplied command and supplied param object arrays.
     * 
     * @param cmd the command to dispatch
     * @param param1 the input objects (should be sub classes of KPTParamBase)
     * @param param2 the output objects (should be sub classes of KPTParamBase)
     * @return the result
     */
	@Override
	KPTStatusCode dispatch(final KPTCmd cmd, final KPTParamBase[] param1, final KPTParamBase[] param2) {

        KPTStatusCode retVal = KPTStatusCode.KPT_SC_ERROR;
        switch (cmd) {
        case KPTCMD_DICT_SETSTATES:
            // The check tests the runtime type of the array, so an array created as KPTParamBase[]
            // fails even when every element is a dictionary; a null array fails as well.
            if (!(param1 instanceof KPTParamDictionary[]))
                retVal = KPTStatusCode.KPT_SC_ERROR;
            else {
                int sizeOfDictionaries = param1.length;
                int[] fieldMaskState =  new int[sizeOfDictionaries];
                int[] componentId =  new int[sizeOfDictionaries];
                boolean[] dictState =  new boolean[sizeOfDictionaries];
                int[] priority =  new int[sizeOfDictionaries];
                boolean[] loadOnStartUp =  new boolean[sizeOfDictionaries];

                // The five arrays are parallel: index i in each one holds the settings of the
                // dictionary at param1[i].
                for (int i = 0; i < sizeOfDictionaries; i++) {
                    fieldMaskState[i] = ((KPTParamDictionary) param1[i]).getFieldMaskState();
                    componentId[i] = ((KPTParamDictionary) param1[i]).getComponentId();
                    dictState[i] = ((KPTParamDictionary) param1[i]).isDictActive();
                    priority[i] = ((KPTParamDictionary) param1[i]).getDictPriority();
                    loadOnStartUp[i] = ((KPTParamDictionary) param1[i]).isDictLoaded();
                }
                // The count is passed along with the arrays, so all of them must share the same
                // length.
                final int statusCode = KPTRunCmdDictionarySetStatesNative(sizeOfDictionaries, fieldMaskState, componentId, dictState, priority, loadOnStartUp);
                retVal = KPTGetStatusCode(getSC(statusCode));
            }
            break;
        default:
            retVal = KPTStatusCode.KPT_SC_ERROR;
            break;
        }
        return retVal;
    }
}
