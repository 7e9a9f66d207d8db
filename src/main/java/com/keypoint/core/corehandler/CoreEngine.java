package com.keypoint.core.corehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.keypoint.core.ProfileController;
import com.priroto.adaptxt.core.coreapi.KPTCommands.KPTCmd;
import com.priroto.adaptxt.core.coreapi.KPTCore;
import com.priroto.adaptxt.core.coreapi.KPTParamBase;
import com.priroto.adaptxt.core.coreapi.KPTParamDictOperations;
import com.priroto.adaptxt.core.coreapi.KPTParamDictionary;
import com.priroto.adaptxt.core.coreapi.KPTParamInputComposition;
import com.priroto.adaptxt.core.coreapi.KPTParamInputCursor;
import com.priroto.adaptxt.core.coreapi.KPTParamInputInsertion;
import com.priroto.adaptxt.core.coreapi.KPTParamInputResetRemoveReplace;
import com.priroto.adaptxt.core.coreapi.KPTParamLearning;
import com.priroto.adaptxt.core.coreapi.KPTParamSuggestion;
import com.priroto.adaptxt.core.coreapi.KPTParamSuggestionConfig;
import com.priroto.adaptxt.core.coreapi.KPTSuggEntry;
import com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The prediction engine of the process: each request runs as one KPTCore command on a framework
 * that lives from initialize to release, with its profile under <filesDir>/Profile. Requests
 * made while no framework runs do nothing.
 */
public class CoreEngine {
    private static final int INT_SIZE = 4;
    private static CoreEngine instance;
    private KPTCore core;
    // The suggestion set of the last getSuggestions, which findRecord picks from.
    private int suggestionSet;

    public static synchronized CoreEngine getInstance(Context context) {
        if (instance == null) {
            instance = new CoreEngine();
        }
        return instance;
    }

    /**
     * Creates the framework on the profile under filesDir; does nothing while one runs.
     */
    public synchronized void initialize(String filesDir, AssetManager assets) {
        if (core == null) {
            KPTCore created = new KPTCore();
            if (created.KPTFwkCreate(INT_SIZE, INT_SIZE, filesDir + "/Profile", false) == KPTStatusCode.KPT_SC_SUCCESS) {
                core = created;
            }
        }
    }

    /**
     * Creates the framework as above and tells it which dictionaries are enabled.
     */
    public void initialize(Context context) {
        initialize(context.getFilesDir().getAbsolutePath(), context.getAssets());
        setDictionaryStates(context);
    }

    /**
     * Makes the installed dictionaries active or inactive after their "<name>_check" flags (set
     * when a dictionary is installed, cleared when the user disables it); one without a flag stays
     * active.
     */
    public synchronized void setDictionaryStates(Context context) {
        KPTParamDictionary[] dictionaries = getInstalledDictionaries();
        if (dictionaries != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            for (KPTParamDictionary dictionary : dictionaries) {
                dictionary.setDictState(dictionary.getFieldMaskState(), dictionary.getComponentId(),
                        prefs.getBoolean(dictionary.getDictName() + "_check", true),
                        dictionary.getDictPriority(), dictionary.isDictLoaded());
            }
            core.KPTFwkRunCmd(KPTCmd.KPTCMD_DICT_SETSTATES, dictionaries, null);
        }
    }

    /**
     * Saves the profile (the personal words) and destroys the framework.
     */
    public synchronized void release() {
        if (core != null) {
            run(KPTCmd.KPTCMD_PROFILE_SAVE, null);
            core.KPTFwkDestroy();
            core = null;
        }
    }

    synchronized KPTStatusCode run(KPTCmd cmd, KPTParamBase param) {
        if (core == null) {
            return KPTStatusCode.KPT_SC_ERROR;
        }
        return core.KPTFwkRunCmd(cmd, param);
    }

    private static boolean ok(KPTStatusCode status) {
        return status == KPTStatusCode.KPT_SC_SUCCESS;
    }

    public void sendChar(char c, boolean ambiguous, boolean upperCase, boolean noLearning) {
        KPTParamInputInsertion insertion = new KPTParamInputInsertion(KPTCmd.KPTCMD_INPUTMGR_INSERTCHAR.getBitNumber());
        insertion.setInsertChar(c, (ambiguous ? KPTParamInputInsertion.KPT_INSERT_AMBIGUOUS : 0)
                | (upperCase ? KPTParamInputInsertion.KPT_INSERT_CAP : 0)
                | (noLearning ? KPTParamInputInsertion.KPT_INSERT_NO_LEARNING : 0), 0);
        run(KPTCmd.KPTCMD_INPUTMGR_INSERTCHAR, insertion);
    }

    /**
     * Inserts the text at the cursor.
     */
    public void recordText(String text) {
        KPTParamInputInsertion insertion = new KPTParamInputInsertion(KPTCmd.KPTCMD_INPUTMGR_INSERTSTRING.getBitNumber());
        insertion.setInsertString(text, text.length(), 0, 0, 0, null);
        run(KPTCmd.KPTCMD_INPUTMGR_INSERTSTRING, insertion);
    }

    public void recordDeletion(boolean beforeCursor, int count) {
        KPTParamInputResetRemoveReplace remove = new KPTParamInputResetRemoveReplace(KPTCmd.KPTCMD_INPUTMGR_REMOVE.getBitNumber());
        remove.setRemoveInfo(beforeCursor ? count : 0, beforeCursor ? 0 : count);
        run(KPTCmd.KPTCMD_INPUTMGR_REMOVE, remove);
    }

    public void setCursor(int position) {
        run(KPTCmd.KPTCMD_INPUTMGR_MOVECURSOR, new KPTParamInputCursor(KPTCmd.KPTCMD_INPUTMGR_MOVECURSOR.getBitNumber(), 0, position));
    }

    /**
     * Replaces the characters from first to last, both included, and leaves the cursor after the
     * new text.
     */
    public void replaceRange(int first, int last, String text) {
        KPTParamInputResetRemoveReplace replace = new KPTParamInputResetRemoveReplace(KPTCmd.KPTCMD_INPUTMGR_REPLACECONTENTS.getBitNumber());
        replace.setReplaceInfo(first, last, text, text.length());
        run(KPTCmd.KPTCMD_INPUTMGR_REPLACECONTENTS, replace);
    }

    /**
     * Resets the input: text and cursor are emptied, ready for a resync with the field.
     */
    public void clearCurrentWord() {
        run(KPTCmd.KPTCMD_INPUTMGR_RESET, null);
    }

    /**
     * The word around the cursor, or null when the command fails.
     */
    public String getCurrentWord() {
        KPTParamInputComposition composition = getComposition(true);
        return composition == null ? null : composition.getCompString();
    }

    /**
     * The current word (composition string) with its part before the cursor as the fixed prefix
     * and its part after it as the fixed suffix; null when the command fails. The flag is the
     * callers' and changes nothing here.
     */
    public KPTParamInputComposition getComposition(boolean current) {
        KPTParamInputComposition composition = new KPTParamInputComposition(KPTCmd.KPTCMD_INPUTMGR_GETCURRWORD.getBitNumber());
        return ok(run(KPTCmd.KPTCMD_INPUTMGR_GETCURRWORD, composition)) ? composition : null;
    }

    /**
     * Takes back the delta characters before the cursor that the editor removed after an
     * (auto-corrected) word.
     */
    public void resetComposition(boolean autoCorrect, int delta) {
        recordDeletion(true, delta);
    }

    /**
     * The suggestions for the current word: id, text (name) and type (count).
     */
    public List<Counter> getSuggestions() {
        List<Counter> suggestions = new ArrayList<Counter>();
        KPTParamSuggestion request = new KPTParamSuggestion(KPTCmd.KPTCMD_SUGGS_GETSUGGESTIONS.getBitNumber(), 0);
        if (ok(run(KPTCmd.KPTCMD_SUGGS_GETSUGGESTIONS, request))) {
            suggestionSet = request.getSuggestionSet();
            for (int i = 0; i < request.getCount(); i++) {
                KPTSuggEntry entry = request.getSuggestionEntries()[i];
                Counter suggestion = new Counter();
                suggestion.setId(entry.getSuggestionId());
                suggestion.setName(entry.getSuggestionString());
                suggestion.setCount(entry.getSuggestionType());
                suggestions.add(suggestion);
            }
        }
        return suggestions;
    }

    public boolean isInputEmpty() {
        KPTParamInputCursor cursor = new KPTParamInputCursor(KPTCmd.KPTCMD_INPUTMGR_GETCURSOR.getBitNumber());
        run(KPTCmd.KPTCMD_INPUTMGR_GETCURSOR, cursor);
        return cursor.getTotalLength() == 0;
    }

    /**
     * Inserts suggestion id of the last suggestions in place of the current word. The record
     * holds the characters removed before (id) and after (count) the cursor and the text put in
     * their place (value); null when the command fails.
     */
    public Record findRecord(String word, int id, boolean appendSpace) {
        KPTParamInputInsertion insertion = new KPTParamInputInsertion(KPTCmd.KPTCMD_INPUTMGR_INSERTSUGG.getBitNumber());
        insertion.setInsertSuggestionRequest(suggestionSet, id, appendSpace);
        if (!ok(run(KPTCmd.KPTCMD_INPUTMGR_INSERTSUGG, insertion))) {
            return null;
        }
        return new Record(word, insertion.getCharactersRemovedBeforeCursor(),
                insertion.getCharactersRemovedAfterCursor(), insertion.getModificationString());
    }

    private void setConfig(KPTParamSuggestionConfig config, int fieldMask) {
        config.setFiledMask(fieldMask);
        run(KPTCmd.KPTCMD_SUGGS_SETCONFIG, config);
    }

    public void setErrorCorrection(boolean enabled) {
        KPTParamSuggestionConfig config = new KPTParamSuggestionConfig(KPTCmd.KPTCMD_SUGGS_SETCONFIG.getBitNumber());
        config.setErrorCorrectionOn(enabled);
        setConfig(config, KPTParamSuggestionConfig.KPT_SUGGS_CONFIG_ERROR_CORRECTION);
    }

    public void setMaxSuggestions(int max) {
        KPTParamSuggestionConfig config = new KPTParamSuggestionConfig(KPTCmd.KPTCMD_SUGGS_SETCONFIG.getBitNumber());
        config.setMaxNumSuggestions(max);
        setConfig(config, KPTParamSuggestionConfig.KPT_SUGGS_CONFIG_MAX_SUGGESTIONS);
    }

    public void setSuggestionCase(ProfileController.SuggestionCase suggestionCase) {
        KPTParamSuggestionConfig config = new KPTParamSuggestionConfig(KPTCmd.KPTCMD_SUGGS_SETCONFIG.getBitNumber());
        config.setUseSentenceCase(suggestionCase == ProfileController.SuggestionCase.KPT_SUGG_SENTENCE_CASE);
        config.setForceUpper(suggestionCase == ProfileController.SuggestionCase.KPT_SUGG_FORCE_UPPER);
        config.setForceLower(suggestionCase == ProfileController.SuggestionCase.KPT_SUGG_FORCE_LOWER);
        config.setHonourUserCaps(suggestionCase == ProfileController.SuggestionCase.KPT_SUGG_HONOUR_USER_CAPS);
        setConfig(config, KPTParamSuggestionConfig.KPT_SUGGS_CONFIG_SENTENCE_CASE
                | KPTParamSuggestionConfig.KPT_SUGGS_CONFIG_FORCE_UPPER
                | KPTParamSuggestionConfig.KPT_SUGGS_CONFIG_FORCE_LOWER
                | KPTParamSuggestionConfig.KPT_SUGGS_CONFIG_USER_CAPS);
    }

    /**
     * In private mode the core learns nothing from the input.
     */
    public void setPrivateMode(boolean enabled) {
        run(KPTCmd.KPTCMD_LEARN_SETOPTIONS, new KPTParamLearning(KPTCmd.KPTCMD_LEARN_SETOPTIONS.getBitNumber(),
                enabled ? KPTParamLearning.KPT_LEARN_DISABLED : KPTParamLearning.KPT_LEARN_ENABLED));
    }

    /**
     * Reloads the profile's dictionaries.
     */
    public void reloadKeyboard() {
        run(KPTCmd.KPTCMD_PROFILE_RELOAD, null);
    }

    /**
     * The installed dictionaries, or null when the command fails.
     */
    public KPTParamDictionary[] getInstalledDictionaries() {
        KPTParamDictOperations dictionaries = new KPTParamDictOperations(KPTCmd.KPTCMD_DICT_GETLIST.getBitNumber());
        return ok(run(KPTCmd.KPTCMD_DICT_GETLIST, dictionaries)) ? dictionaries.getDictList() : null;
    }
}
