/*
 * Runs the personal word commands through whatever CoreEngine ProfileController.getHandler returns
 * at the moment of each call. Each public method builds one KPTParamPersonalDict tagged with its
 * command and runs it once, except getWords, which must open a view, read a page and close the
 * view, in that order, on the same parameter object. When there is no engine, every command
 * answers KPT_SC_ERROR, so getWords returns an empty array and the other methods do nothing.
 */
package com.keypoint.core.corehandler;

import com.keypoint.core.ProfileController;
import com.priroto.adaptxt.core.coreapi.KPTCommands.KPTCmd;
import com.priroto.adaptxt.core.coreapi.KPTParamPersonalDict;
import com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode;

/**
 * The personal word store, kept by the engine of ProfileController. Without an engine it holds
 * no words and changes nothing.
 */
public class SuggestionHelper {

    /**
     * The engine is looked up on every call rather than kept, so this class always uses the engine
     * ProfileController holds right now.
     */
    private KPTStatusCode run(KPTCmd cmd, KPTParamPersonalDict param) {
        CoreEngine engine = ProfileController.getHandler();
        return engine == null ? KPTStatusCode.KPT_SC_ERROR : engine.run(cmd, param);
    }

    /**
     * The command's bit number is the parameter type, the same tag CoreEngine gives its own
     * parameters.
     */
    private static KPTParamPersonalDict param(KPTCmd cmd) {
        return new KPTParamPersonalDict(cmd.getBitNumber());
    }

    /**
     * The personal words in alphabetical order.
     */
    public String[] getWords() {
        KPTParamPersonalDict view = param(KPTCmd.KPTCMD_PERSONAL_OPENVIEW);
        view.setOpenViewRequest(KPTParamPersonalDict.KPT_PD_VIEW_ALPHA_ASCENDING, KPTParamPersonalDict.KPT_PD_VIEWFILTER_NONE, null);
        // If the view did not open, there is nothing to close, so the method returns at once.
        if (run(KPTCmd.KPTCMD_PERSONAL_OPENVIEW, view) != KPTStatusCode.KPT_SC_SUCCESS) {
            return new String[0];
        }
        view.setOffsetFromStart(0);
        // The page is as large as the number of words the view found, so one page read returns
        // every word; for example, 12 found words give offset 0 and a page of 12.
        view.setNumWordsToView(view.getNumWordsFoundFromOpenView());
        KPTStatusCode status = run(KPTCmd.KPTCMD_PERSONAL_VIEWPAGE, view);
        // The view is closed whatever the page read returned, and before that result is checked.
        run(KPTCmd.KPTCMD_PERSONAL_CLOSEVIEW, view);
        return status == KPTStatusCode.KPT_SC_SUCCESS ? view.getWordsFromPage() : new String[0];
    }

    public void addWords(String[] words) {
        KPTParamPersonalDict add = param(KPTCmd.KPTCMD_PERSONAL_ADDWORDS);
        // The words array must not be null, because its length is read here.
        add.setWordsTemp(words, words.length);
        run(KPTCmd.KPTCMD_PERSONAL_ADDWORDS, add);
    }

    public void removeWord(String[] words) {
        KPTParamPersonalDict remove = param(KPTCmd.KPTCMD_PERSONAL_REMOVEWORDS);
        // Removes the given words by their text; the count passed is the array's length.
        remove.setRemoveRequest(words, null, 0, KPTParamPersonalDict.KPT_PD_REMOVE_BY_WORD, words.length);
        run(KPTCmd.KPTCMD_PERSONAL_REMOVEWORDS, remove);
    }

    public void clearAll() {
        run(KPTCmd.KPTCMD_PERSONAL_REMOVEALLWORDS, param(KPTCmd.KPTCMD_PERSONAL_REMOVEALLWORDS));
    }

    /**
     * Saves the personal words with the profile.
     */
    public void flush() {
        run(KPTCmd.KPTCMD_PROFILE_SAVE, null);
    }
}
