/*
 * Maps component commands onto native calls and turns their integer results into KPTStatusCode
 * values. Load and unload pass only a component id. The two listing commands read a little-endian
 * buffer from native code, in this order: a status int, a component count, one record per
 * component with optional dictionary details, and a trailing handle. They then hand the records to
 * the caller's operations object and release the buffer through the memory-free call using that
 * handle. The two listing cases parse the same layout, so any change to the record format must be
 * made in both.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Dispatches the "*Component*" API commands and Parameters to the Native layer
 */
public class KPTComponentDispatcher extends KPTDispatcher {

    /**
     * Chooses the native call from the command and returns its status, with secondaryParam left
     * unread; commands outside the four cases fall through the switch unchanged.
     */
    @Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd command,
                                    KPTParamBase commandParam,
                                    KPTParamBase secondaryParam) {

        // Starts as the generic error so that an unhandled command reports failure without any
        // native call.
        KPTTypes.KPTStatusCode result = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
        int statusCode = -1;

        switch (command) {
            case KPTCMD_COMPONENTS_LOAD:
                // The cast is unchecked, so commandParam must be a KPTParamComponentInfo here and
                // in the unload case.
                statusCode = KPTRunCmdComponentsLoadNative(((KPTParamComponentInfo)commandParam).getComponentId());
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(statusCode));
                break;

            case KPTCMD_COMPONENTS_UNLOAD:
                statusCode = KPTRunCmdComponentsUnLoadNative(((KPTParamComponentInfo)commandParam).getComponentId());
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(statusCode));
                break;

            case KPTCMD_COMPONENTS_GETAVAILABLE: {
                // Listing results are stored into the parameter object, so any other parameter
                // type is answered with the status mapped from -1 before native code runs.
                if (!(commandParam instanceof KPTParamComponentsOperations)) {
                    result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(-1));
                    break;
                }
                ByteBuffer nativeBuffer = (ByteBuffer)KPTRunCmdComponentsGetAvailableNative();
                // The byte order must be set before the first read; under the default big-endian
                // order, a little-endian int 1 would read as 16777216.
                nativeBuffer.order(ByteOrder.LITTLE_ENDIAN);

                // The first int is the native status, and on failure nothing else in the buffer is
                // read.
                if (!KPTTypes.KPTIsResultSuccess(statusCode = nativeBuffer.getInt())) {
                    result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(statusCode));
                    break;
                }

                // The count sizes the result array, and with zero the loop is skipped and parsing
                // goes straight to the trailing handle.
                int nCompCount = nativeBuffer.getInt();

                KPTParamComponentInfo[] paramAvailComponents = new KPTParamComponentInfo[nCompCount];

                int nTempCompId, nTempCompType,nTempCompVersion;
                Boolean tempIsLoaded = false;
                Boolean tempIsActive = false;

                byte nDictionary;
                int nLen, nDictId, nDictPriority, nNumLanguages, nDictState, nDictIsNGramsPresent, nNgramPromotedWordsCount, nPathLength;
                String sDictPath = null, sDictName = null;
                boolean bLoadDicComponents, bIsAutoCommit;

                for (int i = 0; i < nCompCount; i++) {

                    // Each record starts with id, type and version as ints, then loaded and active
                    // as single bytes, where any nonzero byte means true.
                    paramAvailComponents[i] = new KPTParamComponentInfo(1);

                    // Get CompId
                    nTempCompId = nativeBuffer.getInt();
                    paramAvailComponents[i].setComponentId(nTempCompId);

                    // Get CompType
                    nTempCompType = nativeBuffer.getInt();
                    paramAvailComponents[i].setComponentType(nTempCompType);


                    nTempCompVersion = nativeBuffer.getInt();
                    paramAvailComponents[i].setVersion(nTempCompVersion);

                    // Get CompIsLoaded
                    tempIsLoaded = (nativeBuffer.get() != 0) ? true : false;
                    paramAvailComponents[i].setIsLoaded(tempIsLoaded);

                    // Get CompIsActive
                    tempIsActive = (nativeBuffer.get() != 0) ? true : false;
                    paramAvailComponents[i].setIsActive(tempIsActive);

                    // Get ExtraDetails
                    /** For dictionary components (type 2) ***/
                    if (nTempCompType == 2) {
                        nDictionary = nativeBuffer.get();

                        // A flag byte other than 1 ends the record with no extra details set.
                        if (nDictionary == 1 ) {
                            // The leading int is read only to step past it, and its value is
                            // overwritten two reads later.
                            nLen = nativeBuffer.getInt(); // for structure DictionarySize

                            nDictId = nativeBuffer.getInt();
                            nLen = nativeBuffer.getInt();

                            // The length counts bytes, and the name is decoded with the platform
                            // default charset.
                            byte[] tempDicName = new byte[nLen];
                            nativeBuffer.get(tempDicName, 0, nLen);
                            sDictName = new String(tempDicName);

                            nPathLength = nativeBuffer.getInt();
                            // The char view starts at the current position and takes this buffer's
                            // little-endian order, so the path is read as UTF-16 code units. The
                            // view does not move the parent buffer, which is why the next line
                            // skips 2 * nPathLength bytes by hand; for example, a 5-char path
                            // skips 10 bytes.
                            sDictPath = nativeBuffer.asCharBuffer().toString().substring(0, nPathLength); //path is stored as 2-byte chars
                            nativeBuffer.position(nativeBuffer.position() + 2 * nPathLength);

                            // Language id, then length-prefixed code and name byte strings, which
                            // are combined into the KPTLanguage below.
                            int languageId = nativeBuffer.getInt();

                            nLen = nativeBuffer.getInt();
                            byte[] langCode = new byte[nLen];
                            nativeBuffer.get(langCode, 0, nLen);
                            String sLanguageCode = new String(langCode);

                            nLen = nativeBuffer.getInt();
                            byte[] langName = new byte[nLen];
                            nativeBuffer.get(langName, 0, nLen);
                            String sLanguageName = new String(langName);

                            KPTLanguage languageName = new KPTLanguage(1, sLanguageCode, sLanguageName);
                            languageName.setId(languageId);


                            // Priority, language count and state come next as three consecutive
                            // ints.
                            nDictPriority = nativeBuffer.getInt();
                            nNumLanguages = nativeBuffer.getInt();
                            nDictState = nativeBuffer.getInt();

                            // The byte is signed, so raw values 128 to 255 widen to negative ints
                            // and give false on the next line, the same as 0.
                            nDictIsNGramsPresent = nativeBuffer.get();

                            bIsAutoCommit = (nDictIsNGramsPresent > 0 ) ? true : false;
                            nNgramPromotedWordsCount = nativeBuffer.getInt();
                            // The dictionary record ends with a promoted-word count int and a load
                            // flag byte, where only positive values mean true.
                            bLoadDicComponents = nativeBuffer.get() > 0 ? true : false;


                            KPTParamDictionary dictInfoObj = new KPTParamDictionary(1);


                            // Both setters fill the same dictionary object, which becomes the
                            // component's extra details.
                            dictInfoObj.setDictState(nNumLanguages, nDictState, bIsAutoCommit, nNgramPromotedWordsCount, bLoadDicComponents);
                            dictInfoObj.setDictInfo(nDictId, sDictName, sDictPath, languageName, nDictPriority);
                            paramAvailComponents[i].setExtraDetails(dictInfoObj);

                        }
                    }
                }

                // The handle follows the last record and is read only after every record has been
                // parsed, so it is found only if the per-record reads stayed aligned.
                int nHandle = nativeBuffer.getInt();
                ((KPTParamComponentsOperations) commandParam).setAvailComponents(paramAvailComponents);
                // The returned value is discarded, so the result of a successful listing comes
                // from the free call, not from the listing status.
                KPTTypes.KPTGetStatusCode(KPTTypes.getSC(statusCode));

                //free the memory
                int returnStatusCode = KPTRunCmdMemoryFreeNative(nHandle);
                // Any failure to free the buffer is reported as the command result even though the
                // components were already stored.
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(returnStatusCode));

                break;
            }
            // Same buffer layout and parsing as the available-components case; only the setter
            // that receives the array differs.
            case KPTCMD_COMPONENTS_GETLOADED: {
                if (!(commandParam instanceof KPTParamComponentsOperations)) {
                    result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(-1));
                    break;
                }
                // The byte order is set before any read for the same reason as in the
                // available-components case.
                ByteBuffer nativeBuffer = (ByteBuffer)KPTRunCmdComponentsGetLoadedNative();
                nativeBuffer.order(ByteOrder.LITTLE_ENDIAN);

                // On a failed status the case ends before the count, the records or the handle are
                // read.
                if (!KPTTypes.KPTIsResultSuccess(statusCode = nativeBuffer.getInt())) {
                    result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(statusCode));
                    break;
                }

                int nCompCount = nativeBuffer.getInt();

                KPTParamComponentInfo[] paramAvailComponents = new KPTParamComponentInfo[nCompCount];

                int nTempCompId, nTempCompType,nTempCompVersion;
                Boolean tempIsLoaded = false;
                Boolean tempIsActive = false;

                byte nDictionary;
                int nLen, nDictId, nDictPriority, nNumLanguages, nDictState, nDictIsNGramsPresent, nNgramPromotedWordsCount, nPathLength;
                String sDictPath = null, sDictName = null;
                boolean bLoadDicComponents, bIsAutoCommit;

                for (int i = 0; i < nCompCount; i++) {

                    paramAvailComponents[i] = new KPTParamComponentInfo(1);

                    // Get CompId
                    nTempCompId = nativeBuffer.getInt();
                    paramAvailComponents[i].setComponentId(nTempCompId);

                    // Get CompType
                    nTempCompType = nativeBuffer.getInt();
                    paramAvailComponents[i].setComponentType(nTempCompType);


                    nTempCompVersion = nativeBuffer.getInt();
                    paramAvailComponents[i].setVersion(nTempCompVersion);

                    // Get CompIsLoaded
                    tempIsLoaded = (nativeBuffer.get() != 0) ? true : false;
                    paramAvailComponents[i].setIsLoaded(tempIsLoaded);

                    // Get CompIsActive
                    tempIsActive = (nativeBuffer.get() != 0) ? true : false;
                    paramAvailComponents[i].setIsActive(tempIsActive);

                    // Get ExtraDetails
                    /** For dictionary components (type 2) ***/
                    if (nTempCompType == 2) {
                        nDictionary = nativeBuffer.get();

                        if (nDictionary == 1 ) {
                            nLen = nativeBuffer.getInt(); // for structure DictionarySize

                            nDictId = nativeBuffer.getInt();
                            nLen = nativeBuffer.getInt();

                            byte[] tempDicName = new byte[nLen];
                            nativeBuffer.get(tempDicName, 0, nLen);
                            sDictName = new String(tempDicName);

                            // The path is stored as UTF-16 code units, and the position is
                            // advanced manually on the next line because the char view does not
                            // move this buffer.
                            nPathLength = nativeBuffer.getInt();
                            sDictPath = nativeBuffer.asCharBuffer().toString().substring(0, nPathLength); //path is stored as 2-byte chars
                            nativeBuffer.position(nativeBuffer.position() + 2 * nPathLength);

                            int languageId = nativeBuffer.getInt();

                            nLen = nativeBuffer.getInt();
                            byte[] langCode = new byte[nLen];
                            nativeBuffer.get(langCode, 0, nLen);
                            String sLanguageCode = new String(langCode);

                            nLen = nativeBuffer.getInt();
                            byte[] langName = new byte[nLen];
                            nativeBuffer.get(langName, 0, nLen);
                            String sLanguageName = new String(langName);

                            KPTLanguage languageName = new KPTLanguage(1, sLanguageCode, sLanguageName);
                            languageName.setId(languageId);


                            nDictPriority = nativeBuffer.getInt();
                            nNumLanguages = nativeBuffer.getInt();
                            nDictState = nativeBuffer.getInt();

                            // A signed byte, so only raw values 1 to 127 set auto-commit below.
                            nDictIsNGramsPresent = nativeBuffer.get();

                            bIsAutoCommit = (nDictIsNGramsPresent > 0 ) ? true : false;
                            nNgramPromotedWordsCount = nativeBuffer.getInt();
                            bLoadDicComponents = nativeBuffer.get() > 0 ? true : false;


                            KPTParamDictionary dictInfoObj = new KPTParamDictionary(1);


                            dictInfoObj.setDictState(nNumLanguages, nDictState, bIsAutoCommit, nNgramPromotedWordsCount, bLoadDicComponents);
                            dictInfoObj.setDictInfo(nDictId, sDictName, sDictPath, languageName, nDictPriority);
                            paramAvailComponents[i].setExtraDetails(dictInfoObj);

                        }
                    }
                }

                // The handle goes to the memory-free call, and the array is stored as the loaded
                // components.
                int nHandle = nativeBuffer.getInt();
                ((KPTParamComponentsOperations) commandParam).setLoadedComponents(paramAvailComponents);
                // This value is discarded as well, so the free call's status becomes the result.
                KPTTypes.KPTGetStatusCode(KPTTypes.getSC(statusCode));

                //free the memory
                int returnStatusCode = KPTRunCmdMemoryFreeNative(nHandle);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(returnStatusCode));

                break;
            }
        }

        // Holds the status from the last mapped step, which for a successful listing is the result
        // of freeing the buffer.
        return result;
    }
}
