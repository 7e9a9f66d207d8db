/*
 * Holds the process-wide engine provider and engine in static fields, and forwards lifecycle and
 * suggestion-listener calls to them. loadProvider must run first: until it does, initialize
 * returns false, and shutdown, setSuggestion and clearSuggestion do nothing. initialize then
 * fetches the engine from the provider and initializes it with the context, after which getHandler
 * returns it. hasProfileData checks the on-disk profile folders and does not depend on that state.
 */
package com.keypoint.core;

import android.content.Context;

import com.keypoint.core.corehandler.CoreEngine;
import com.keypoint.core.corehandler.HandlerProvider;
import com.keypoint.core.corehandler.HandlerProvider.SuggestionListener;

import java.io.File;

public class ProfileController {
    /**
     * Null until initialize succeeds, and null again after reset.
     */
    static CoreEngine handler;
    static HandlerProvider handlerProvider;

    public static void shutdown() {
        if (handlerProvider != null) {
            handlerProvider.shutdown();
        }
    }

    public static void setSuggestion(SuggestionListener listener) {
        if (handlerProvider != null) {
            handlerProvider.registerListener(listener);
        }
    }

    public static boolean initialize(Context context) {
        if (handlerProvider == null) {
            return false;
        }
        handler = handlerProvider.getEngine();
        if (handler == null) {
            return false;
        }
        handler.initialize(context);
        return true;
    }

    public static CoreEngine getHandler() {
        return handler;
    }

    public static void loadProvider(Context context) {
        handlerProvider = HandlerProvider.getInstance(context);
    }

    public static void clearSuggestion(SuggestionListener listener) {
        if (handlerProvider != null) {
            handlerProvider.unregisterListener(listener);
        }
    }

    /**
     * Only drops the references and does not call shutdown on the provider, so call shutdown first
     * if the engine should be stopped.
     */
    public static void reset() {
        handler = null;
        handlerProvider = null;
    }

    // True when dictionary and context files are present and the language folder can be listed.
    public static boolean hasProfileData(Context context) {
        boolean isDicExist = false;
        String path = context.getFilesDir() + "/Profile/Profile/Dictionaries/";
        File dictionaryPathAsFile = new File(path);
        String[] dictionaryFiles = dictionaryPathAsFile.list();
        // count tallies names that contain neither "atd" nor "abn", so a count that differs from
        // the length means at least one name holds one of them. For example, [a.atd, b.txt] gives
        // a count of 1 out of 2 and passes, while [b.txt] gives 1 out of 1 and the result stays
        // false.
        if (dictionaryPathAsFile.exists() && dictionaryFiles != null && dictionaryFiles.length != 0) {
            int count = 0;
            for (int i = 0; i < dictionaryFiles.length; i++) {
                if (!dictionaryFiles[i].contains("atd") && !dictionaryFiles[i].contains("abn")) {
                    count++;
                }
            }
            if (count != dictionaryFiles.length) {
                String contextPath = context.getFilesDir() + "/Profile/Profile/Context/";
                File contextPathAsFile = new File(contextPath);
                String[] contextFiles = contextPathAsFile.list();
                if (contextPathAsFile.exists() && contextFiles != null && contextFiles.length != 0) {
                    int contextCount = 0;
                    for (int i = 0; i < contextFiles.length; i++) {
                        // The same test for the Context folder: at least one name must contain
                        // "atc".
                        if (!contextFiles[i].contains("atc")) {
                            contextCount++;
                        }
                    }
                    if (contextCount != contextFiles.length) {
                        String langPath = context.getFilesDir() + "/Profile/Profile/Lang/";
                        File langPathAsFile = new File(langPath);
                        String[] langFiles = langPathAsFile.list();
                        // The Lang folder only has to exist and be listable, so an empty folder
                        // still yields true.
                        if (langPathAsFile.exists() && langFiles != null) {
                            int langCount = 0;
                            for (int j = 0; j < langFiles.length; j++) {
                                if (!langFiles[j].contains("atz")) {
                                    langCount++;
                                }
                            }
                            isDicExist = true;
                        }
                    }
                }
            }
        }
        return isDicExist;
    }

    public enum SuggestionCase {
        KPT_SUGG_SENTENCE_CASE,
        KPT_SUGG_FORCE_UPPER,
        KPT_SUGG_FORCE_LOWER,
        KPT_SUGG_HONOUR_USER_CAPS
    }
}
