/*
 * Declares one JNI entry point per command, grouped by area: memory, components, configuration,
 * dictionary, input manager, key map, learning, packages, personal dictionary, profile and
 * suggestions. None has a Java body, so each call throws UnsatisfiedLinkError until a native
 * library with matching symbols has been loaded into the JVM. Results come back either as an int
 * or as an Object whose concrete type the Java side leaves open. Because the methods are
 * protected, they can be reached from subclasses such as KPTDispatcher and from this package.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTDispatcherNative
{
    protected native int KPTRunCmdMemoryFreeNative(int a);

    protected native Object KPTRunCmdComponentsGetAvailableNative();

    protected native Object KPTRunCmdComponentsGetLoadedNative();

    protected native int KPTRunCmdComponentsLoadNative(int id);

    protected native int KPTRunCmdComponentsUnLoadNative(int id);

    protected native int KPTRunCmdConfigurationGetLockingStateNative(Object kptLockingState);

    /**
     * The two lock flags are passed as plain booleans, separately from the Object argument, so the
     * caller supplies them by value.
     */
    protected native int KPTRunCmdConfigurationSetLockingStateNative(boolean bLockPrivate,
                                                                     boolean bLockPublicWords,
                                                                     Object in);

    protected native Object KPTRunCmdDictionaryGetLangListNative(Object in);

    protected native Object KPTRunCmdDictionaryGetListNative(Object in);

    protected native int KPTRunCmdDictionaryGetStateNative(Object in);

    /**
     * All five arrays come with one size count, and that count is passed separately instead of
     * being taken from their lengths.
     */
    protected native int KPTRunCmdDictionarySetStatesNative(int size, int [] fieldMaskStates, int[] componentIds, boolean[] active,
                                               int[] priorities, boolean[] loadOnStartUp);

    protected native int KPTRunCmdInputMgrGetConfigNative(Object kptInputMgrConfig);

    protected native int KPTRunCmdInputMgrGetCurrentWordNative(Object kptInputWord);

    protected native int KPTRunCmdInputMgrGetCursorNative(Object kptInputCursor);

    protected native int KPTRunCmdInputMgrGetIPInfoNative(Object kptInputIPInfo);

    /**
     * The char, attributes and id match the three values that a KPTInpMgrInsertChar holds.
     */
    protected native int KPTRunCmdInputMgrInsertCharNative(char insertChar, int attributes, int id);

    /**
     * length is likewise not checked against insertString.length().
     */
    protected native int KPTRunCmdInputMgrInsertStringNative(String insertString, int length, int [] ids, int attributes,
            int removeBeforeCursor, int removeAfterCursor);

    /**
     * Unlike the other input manager edits, inserting a suggestion returns an Object rather than
     * an int. The suggestion is chosen by a set number and an id, and appendSpace is passed as a
     * flag.
     */
    protected native Object KPTRunCmdInputMgrInsertSuggestionNative(int suggestionSet, int suggestionId, boolean appendSpace);

    protected native int KPTRunCmdInputMgrMoveCursorNative(int moveCursorFlag, int offset);

    protected native int KPTRunCmdInputMgrRemoveNative(int numBeforeCursor, int numAfterCursor);

    /**
     * The span is given by its first and last char index, and replacementLength is passed next to
     * the string, so the native side gets the length exactly as the caller gives it.
     */
    protected native int KPTRunCmdInputMgrReplaceNative(int firstCharIndex, int lastCharIndex, String replacementText, int replacementLength);

    protected native int KPTRunCmdInputMgrResetNative();

    protected native int KPTRunCmdInputMgrResetStrNative(int cmdId, String resetString);

    protected native int KPTRunCmdInputMgrSetConfigNative(Object kptInputMgrConfig, Object kptAcceptCfg);

    protected native int KPTRunCmdInputMgrSyncToSuggestionNative(int cmdID, int id);

    protected native int KPTRunCmdInputMgrUpdateCurrentWordNative(int[] UpdateCurrentWord, int cmdID, int cmdFlags);

    protected native int KPTRunCmdKeyMapCloseNative(Object kptKeyMapName, String listName, String keyMapName);

    protected native int KPTRunCmdKeyMapDeleteNative(Object kptKeyMapName, String listName, String keyMapName);

    protected native Object KPTRunCmdKeyMapGetActiveNative();

    protected native Object KPTRunCmdKeyMapGetAvailableNative();

    /**
     * A layout is selected by six values: language id, language, script, manufacturer, device and
     * group. These are the same six kinds that KPTRunCmdKeyMapSetActiveNative receives as parallel
     * arrays.
     */
    protected native Object KPTRunCmdKeyMapGetLayoutNative(int languageId, String language, String script, String manufacturer, String device, int group);

    protected native Object KPTRunCmdKeyMapGetOpenNative();

    protected native int KPTRunCmdKeyMapOpenNative(Object kptKeyMapName, Object layoutsList, Object keyMapName);

    protected native Object KPTRunCmdKeyMapQueryNative(Object kptQuery, Object layoutName, boolean getAllQueries, int getData, int keyMapName);

    protected native int KPTRunCmdKeyMapSaveNative(Object keyMapName, Object lisName);

    /**
     * size is passed alongside six parallel arrays and is not checked against any of their
     * lengths.
     */
    protected native int KPTRunCmdKeyMapSetActiveNative(int size, int[] languageIds, Object[] languages, Object[] scripts, Object[] manufacturers,
            Object[] devices, int[] groups);

    /**
     * size is passed next to the Object[] padding array instead of being read from its length.
     */
    protected native int KPTRunCmdKeyMapSetLayoutNative(Object kptKeyMapName, Object layoutNamesList, int size, Object[] padding);

    /**
     * Learning from a buffer takes two start and end offset pairs over pBuf, plus an options
     * value.
     */
    protected native int KPTRunCmdLearnBufferNative(String pBuf, int startOffset, int endOffset, int options, int startOffset2, int endOffset2);

    protected native int KPTRunCmdLearnContentsNative(int param1, int param2, int startOffset, int endOffset2);

    protected native int KPTRunCmdLearnGetOptionsNative(Object kptLearnOptions);

    protected native int KPTRunCmdLearnSetOptionsNative(int options, Object param);

    protected native int KPTRunCmdPackageUnInstallNative(int packageId);

    protected native Object KPTRunCmdPackageGetAvailableNative(String packageDirPath);

    protected native Object KPTRunCmdPackageGetInstalledNative();

    protected native int KPTRunCmdPackageInstallNative(Object packageList);

    /**
     * size is passed next to words instead of being read from words.length, like the other calls
     * that take a count and an array.
     */
    protected native int KPTRunCmdPersonalAddWordsNative(String[] words, int size);

    protected native int KPTRunCmdPersonalCloseViewNative(Object kptPersonalList);

    protected native int KPTRunCmdPersonalExportToFileNative(String pathToDirectory, int size);

    protected native int KPTRunCmdPersonalGetConfigNative(Object kptPersonalConfig);

    protected native int KPTRunCmdPersonalGetEntryCountNative(Object kptPersonalList);

    protected native int KPTRunCmdPersonalGetIdForWordNative(Object kptPersonalIdForWord);

    protected native int KPTRunCmdPersonalGetWordForIdNative(Object kptPersonalWordForId);

    protected native int KPTRunCmdPersonalImportFromFileNative(String pathToList, int size);

    protected native int KPTRunCmdPersonalOpenViewNative(Object hPersonal);

    protected native int KPTRunCmdPersonalRemoveAllNative();

    /**
     * tag, removeType and count are passed as given, with no range check against the arrays.
     */
    protected native int KPTRunCmdPersonalRemoveWordsNative(String[] words, int[] wordIds, int tag, int removeType,
            int count);

    protected native int KPTRunCmdPersonalSetConfigNative(int maxNumEntries);

    /**
     * A page is read by handle, offset and count, and comes back as an Object.
     */
    protected native Object KPTRunCmdPersonalViewPageNative(int handle, int offset, int count);

    protected native int KPTRunCmdProfileLoadNative();

    protected native int KPTRunCmdProfileSaveNative();

    protected native int KPTRunCmdSuggestionsGetConfigNative(Object kptSpellConfig);

    protected native Object KPTRunCmdSuggestionsGetSuggestionsNative(int activeSpell);

    protected native int KPTRunCmdSuggestionsSelectDictionariesNative(int[] MappedKeyFlags, int flags);

    /**
     * The language count is passed explicitly next to languageIds instead of being taken from the
     * array.
     */
    protected native int KPTRunCmdSuggestionsSelectLanguagesNative(int[] languageIds, int languageIdsLength);

    protected native int KPTRunCmdSuggestionsSetConfigNative(Object kptSpellCfg, Object kptCurrentRange);

}
