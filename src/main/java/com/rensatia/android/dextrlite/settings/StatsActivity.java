/*
 * Shows typing statistics as read-only preferences from R.xml.stats: the last session, totals
 * since install, and keystrokes saved. onCreate inflates the preferences before bindPreferences
 * looks them up and fills them through updateStats. updateStats reads counters from default
 * SharedPreferences, derives saved keystrokes and an efficiency percentage, formats the summaries,
 * sends each last-session figure to TrackerManager, and picks random compliment lines.
 * onPostCreate adds a toolbar whose navigation icon closes the screen.
 */
package com.rensatia.android.dextrlite.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;

public class StatsActivity extends PreferenceActivity  {

	public final static CharSequence nowKey = "key_pref_now";
	public final static CharSequence sinceKey = "key_pref_since";
	public final static CharSequence keystrokesKey = "key_pref_keystrokes";
	public final static CharSequence strokeSavedKey = "key_stroke_saved";
	public final static CharSequence wordCompletionKey = "key_word_completion";
	public final static CharSequence typoCorrectionKey = "key_typo_correction";
	public final static CharSequence autoCorrectionKey = "key_auto_correction";

	private ExtendTextPreference nowPref = null;
	private ExtendTextPreference sincePref = null;
	private ExtendTextPreference strokeSavedPref = null;

	/**
	 * Must run after addPreferencesFromResource; the casts fail if any key is missing or is not an
	 * ExtendTextPreference.
	 */
	private void bindPreferences () {

		nowPref = (ExtendTextPreference) findPreference(nowKey);
		nowPref.setSelectable(false);

		sincePref = (ExtendTextPreference) findPreference(sinceKey);
		sincePref.setSelectable(false);

		strokeSavedPref = (ExtendTextPreference) findPreference(strokeSavedKey);
		strokeSavedPref.setSelectable(false);
		
		updateStats();

	}
	
	
	private void updateStats ()
	{
		long efficiency = 0;
		long saved = 0;
		String summary = "";
		String tail = "";
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// default install date is today
		Calendar cal = Calendar.getInstance();
		String installDate = cal.get(Calendar.DATE) + "";
		installDate += " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
		// A stored install date takes priority; otherwise the fallback is formatted as day number,
		// short US month name and year.
		installDate = prefs.getString("day_app_installed", installDate + " " + cal.get(Calendar.YEAR));


		sincePref.setTitle(String.format(this.getResources().getString(R.string.pref_title_since), installDate).toUpperCase(Locale.getDefault()));

		String keystrokes_tail = getResources().getString(R.string.summary_keystroke_more_save);

		long keystrokes = prefs.getLong("key_statistics_keystrokes_last", 0);
		long characters = prefs.getLong("key_statistics_characters_last", 0);
		int suggestionTapsLast = 0;
		int suggestionTapsAll = 0;

		suggestionTapsLast=prefs.getInt("key_statistics_suggestion_taps_last",0);
		Log.i("StatsActivity", "Last Instance SuggestionTAps: "+ suggestionTapsLast);

		// Saved is characters produced minus keystrokes typed. Efficiency is characters per
		// keystroke as a whole percentage. Example: 120 characters from 100 keystrokes gives saved
		// 20 and efficiency 120.
		saved = characters - keystrokes;
		
		// Skipped when there were no keystrokes, which leaves efficiency at 0 and avoids dividing
		// by zero.
		if (keystrokes != 0)
			efficiency = (long)((characters / (1.0 * keystrokes)) * 100);

		if (saved >= 0) {
			// Efficiency at or above 100 uses the normal wording; below that, the "negative"
			// format is used even though saved is not negative.
			if (efficiency >= 100) {
				summary = String.format(
						this.getResources().getString(R.string.pref_efficiency_sum_now), keystrokes, characters,
						saved, efficiency);
			} else {
				summary = String.format(
						this.getResources().getString(R.string.pref_efficiency_sum_now_negative), keystrokes,
						characters, saved, efficiency);
			}
		}else{
			// More keystrokes than characters is shown as zero saved and zero efficiency, with an
			// extra tail line.
			saved = 0;
			efficiency = 0;
			summary = String.format(
					this.getResources().getString(R.string.pref_efficiency_sum_now_negative), keystrokes,
					characters, 0L, 0L);

			tail = getResources().getString(R.string.pref_efficiency_sum_tail_now);

		}
				
		nowPref.setSummary(summary + tail);

		TrackerManager.sendEvent("Dextr Efficiency Stats", "Efficiency Last Session(Just Now)",
				"Characters Generated", characters, nowPref.getContext());
		TrackerManager.sendEvent("Dextr Efficiency Stats", "Efficiency Last Session(Just Now)",
				"Keystrokes", keystrokes, nowPref.getContext());
		TrackerManager.sendEvent("Dextr Efficiency Stats", "Efficiency Last Session(Just Now)",
				"Efficiency", efficiency, nowPref.getContext());
		TrackerManager.sendEvent("Dextr Efficiency Stats", "Efficiency Last Session(Just Now)",
				"Keystrokes Saved", saved, nowPref.getContext());
		TrackerManager.sendEvent("Dextr Efficiency Stats", "Efficiency Last Session(Just Now)",
				"Suggestion Taps", suggestionTapsLast, nowPref.getContext());



		// Resets before the since-install pass so that the last session's tail and efficiency
		// cannot leak into it.
		tail="";
		efficiency = 0;
		keystrokes = prefs.getLong("key_statistics_keystrokes", 0);
		characters = prefs.getLong("key_statistics_characters", 0);
		suggestionTapsAll=prefs.getInt("key_statistics_suggestion_taps",0);
		Log.i("StatsActivity", "Since Install SuggestionTAps: "+ suggestionTapsAll);
		saved = characters - keystrokes;

		if (keystrokes != 0)
			efficiency = (long)((characters / (1.0 * keystrokes)) * 100);
		
		if (saved >= 0)
		{
			summary = String.format(this.getResources().getString(R.string.pref_efficiency_sum), keystrokes, characters, efficiency);
		}
		else
		{
			saved = 0;
			efficiency = 0;
			summary = String.format(this.getResources().getString(R.string.pref_efficiency_sum_negative), keystrokes, characters, 0L);
			tail = getResources().getString(R.string.pref_efficiency_sum_tail);
			
		}
		
		sincePref.setSummary(summary + tail);

		String[] complimentRandom = getResources().getStringArray(R.array.complimentrandom);
		// One SecureRandom instance serves both random picks; nextInt(length) always gives a valid
		// index into a non-empty array.
		SecureRandom random = new SecureRandom();
		int lenCompliment = random.nextInt(complimentRandom.length);
		sincePref.setSummaryText(complimentRandom[lenCompliment]);

		// Uses saved from the since-install figures, already clamped to zero when negative.
		summary = String.format(keystrokes_tail, Long.valueOf(saved));

		//RANDOM KEYSTROKES

		String[] Keystrokes = getResources().getStringArray(R.array.keystrokesrandom);
		int lenKeystrokes = random.nextInt(Keystrokes.length);
		strokeSavedPref.setSummary(summary);
		strokeSavedPref.setSummaryText(Keystrokes[lenKeystrokes]);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.stats);
		bindPreferences();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Climbs three parents from the list to reach the activity's root LinearLayout; the cast
		// fails if the layout nesting differs.
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
		root.addView(bar, 0); // insert at top

		bar.setNavigationIcon(ContextCompat.getDrawable(this,R.mipmap.ic_keyboard_backspace_white_24dp));
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
