/*
 * Reads the typing counters kept in the default SharedPreferences and derives keystrokes saved and
 * an efficiency percentage from them. Each getter rereads the preferences and returns 0 when
 * context is null. logEfficiencyEvents logs all five figures, then sends each one as a separate
 * TrackerManager event under the same category and action. The figures are re-read for every call,
 * so the logged and sent values can differ if a counter changes in between.
 */
package com.rensatia.android.dextrlite.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rensatia.android.dextrlite.analytics.TrackerManager;

public class EfficiencyStats {
	private static String logTag = "EfficiencyStats";
	private Context context;

	public EfficiencyStats(Context ctx) {
		context = ctx;
	}

	private long getKeystrokesSaved() {
		long keysSaved = 0;
		if (context != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			long keys = sp.getLong("key_statistics_keystrokes", 0);
			long chars = sp.getLong("key_statistics_characters", 0);
			// Saved keystrokes are characters minus keystrokes. For example, 500 characters typed
			// with 380 keystrokes gives 120. The result is negative when keystrokes exceed
			// characters.
			keysSaved = chars - keys;
		}
		return keysSaved;
	}

	private long getCharacters() {
		return (context != null) ? PreferenceManager.getDefaultSharedPreferences(context).getLong("key_statistics_characters", 0) : 0;
	}

	private long getKeystrokes() {
		return (context != null) ? PreferenceManager.getDefaultSharedPreferences(context).getLong("key_statistics_keystrokes", 0) : 0;
	}

	private long getEfficiencyPercent() {
		long efficiency = 0;
		if (context != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			long keys = sp.getLong("key_statistics_keystrokes", 0);
			long chars = sp.getLong("key_statistics_characters", 0);
			// The zero check avoids dividing by zero, so efficiency stays 0 before any keystroke
			// is counted. For example, 500 characters over 400 keystrokes gives 1.25 × 100 = 125.
			// The cast truncates, so 333 over 200 gives 166.
			if (keys != 0)
				efficiency = (long) (((chars * 1.0d) / (keys * 1.0d)) * 100.0d);
		}
		return efficiency;
	}

	public void logEfficiencyEvents() {
		Log.i(logTag, "\n---- logEfficiencyEvents---- \n Characters: "
				+ getCharacters() + " \n Keystrokes saved: "
				+ getKeystrokesSaved() + "\n Keystrokes: " + getKeystrokes()
				+ "\n Efficiency: " + getEfficiencyPercent()
				+ "\n Suggestion Taps: " + getSuggestionTaps());

		// Each event carries one value as its numeric field, and all five events share one
		// category and action so that only the label tells them apart.
		TrackerManager.sendEvent(
				"Dextr Efficiency Stats",
				"Efficiency Since Install",
				"Characters Generated", getCharacters(), context);
		TrackerManager.sendEvent(
				"Dextr Efficiency Stats",
				"Efficiency Since Install",
				"Keystrokes", getKeystrokes(), context);
		TrackerManager.sendEvent(
				"Dextr Efficiency Stats",
				"Efficiency Since Install",
				"Efficiency", getEfficiencyPercent(), context);
		TrackerManager.sendEvent(
				"Dextr Efficiency Stats",
				"Efficiency Since Install",
				"Keystrokes Saved", getKeystrokesSaved(), context);
		TrackerManager.sendEvent(
				"Dextr Efficiency Stats",
				"Efficiency Since Install",
				"Suggestion Taps", getSuggestionTaps(), context);
		Log.i(logTag, "logEfficiencyEvents: Hits sent to GAs");

	}

	/**
	 * Unlike the other counters, this one is stored and read as an int. It is package-private, not
	 * private.
	 */
	int getSuggestionTaps() {
		return (context != null) ? PreferenceManager.getDefaultSharedPreferences(context).getInt("key_statistics_suggestion_taps", 0) : 0;
	}

}
