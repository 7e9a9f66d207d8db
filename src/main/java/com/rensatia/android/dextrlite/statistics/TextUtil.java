package com.rensatia.android.dextrlite.statistics;

/**
 * Text helpers for the bar's prompts.
 */
public class TextUtil {

    /** The keyword in bold markup, for a prompt that the candidate bar shows as HTML. */
    public static String formatKeyword(String keyword) {
        return "<b>" + keyword + "</b>";
    }
}
