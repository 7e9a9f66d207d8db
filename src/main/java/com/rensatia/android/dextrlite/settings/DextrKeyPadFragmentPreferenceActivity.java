/*
 * Builds the Dextr keyboard settings screen: the activity puts a single preference fragment in its
 * content area, and the fragment loads the preference XML, fills in defaults and binds each
 * preference. Clicks and key changes are picked up by DextrPreferenceManager, passed to the
 * activity through SettingsRedirectActivity.PreferenceCallback, and forwarded back to the
 * fragment's handlePreferenceClick and onSettingKeyChanged. List preference titles show their
 * current value and are refreshed on resume and on change. Each time the fragment starts, the
 * installation flow is launched if the keyboard is not among the enabled input methods or setup
 * has not been marked done.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.install.activity.InstallationStepA;
import com.rensatia.android.dextrlite.mydictionary.DictionaryList;

import java.util.List;

/**
 * Fragment Preference Activity. Allows users to change Dextr keyboard's settings.
 */

public class DextrKeyPadFragmentPreferenceActivity extends PreferenceActivity implements SettingsRedirectActivity.PreferenceCallback {

	/**
	 * State is built in a fixed order: onCreate creates settingsStore, then initDefaults and
	 * bindPreferences fill the fields that onStart, onResume and the click handlers read.
	 */
	public static class KeyPadSettingsFragment extends PreferenceFragment {

		private final String tag = "DextrKeyPadPreferenceFragment";
		
		private Preference.OnPreferenceChangeListener preferenceChangeListener;
		private Preference tutorialPref = null;
		private Preference statsPref = null;
		private Preference helpPref = null;
		private Preference questionsPref = null;
		private Preference websitePref = null;
		private Preference ratePref = null;
		private Preference sharePref = null;
		private Preference dictionaryPref = null;
		private Preference addOnPref = null;

		private CheckBoxPreference checkBoxPref = null;
		private SwitchPreference vibratePref = null;
		private ListPreference keyboardLayoutPref = null;
		private ListPreference keyboardTypePref = null;
		private ListPreference usageTrackingPref = null;
		private ListPreference privateModePref = null;
		private ListPreference primaryLanguagePref = null;
		private ListPreference keyboardHandPref = null;
		private String appName = null;
		private String imeName = null;

		private Intent installIntent = null;
		private Intent introIntent = null;
		private Intent statsIntent = null;
		private Intent webIntent = null;

		private CheckBoxPreference statsSwitchPref = null;
		
		private boolean dictionaryOpened = false;
		private int unusedCounter = 0;
		/**
		 * Created in onCreate and set to null in onDestroy, so code that can run after destruction
		 * must check it for null first.
		 */
		private DextrPreferenceManager settingsStore = null;
		private DictionaryManager languageHelper;

		private void shareApp(Intent intent) {
			if (intent == null) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "Here is content sharing";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share via")); // share intent
			}
		}

		
		//checks the settings store and set up the defaults, if not already defined
		private void initDefaults() {

			boolean hasCandidateView = settingsStore.getBooleanPref("key_pref_has_candidate_view");
			if (!hasCandidateView) {
				settingsStore.setBooleanPref("key_pref_has_candidate_view", true);
			}

			boolean isAddOnSet = settingsStore.hasPref("key_pref_addon_available");
			if (!isAddOnSet) {
				settingsStore.setIntPref("key_pref_addon_available", 0);
			}

			boolean isServiceIDSet = settingsStore.hasPref("key_pref_list_addon_service");
			if (!isServiceIDSet) {
				// The default service is the first entry of the pref_services_entries array, so
				// the array must not be empty.
				settingsStore.setStringPref("key_pref_list_addon_service",
						getResources().getStringArray(R.array.pref_services_entries)[0]);
			}
			
			boolean isCandidateSizeSet = settingsStore.hasPref("key_pref_candidate_scale_size");
			if (!isCandidateSizeSet) {
				settingsStore.setFloatPref("key_pref_candidate_scale_size", 1.0f);
			}
		}

		/**
		 * Must run after addPreferencesFromResource, because every lookup is by key in the loaded
		 * XML; the casts fail if a key maps to a different preference type.
		 */
		private void bindPreferences() {

			appName = getResources().getString(R.string.app_name);
			imeName = getResources().getString(R.string.ime_name2);

			tutorialPref = getPreferenceManager().findPreference("key_pref_tutorial");
			statsPref = getPreferenceManager().findPreference("key_pref_stats");
			vibratePref = (SwitchPreference) getPreferenceManager().findPreference("key_pref_vibrate_on");
			helpPref = getPreferenceManager().findPreference("key_pref_help");
			questionsPref = getPreferenceManager().findPreference("key_pref_questions");
			websitePref = getPreferenceManager().findPreference("key_pref_dextr_website");
			ratePref = getPreferenceManager().findPreference("key_pref_rate");
			sharePref = getPreferenceManager().findPreference("key_pref_share");
			dictionaryPref = getPreferenceManager().findPreference("key_pref_my_dictionary");
			addOnPref = getPreferenceManager().findPreference("key_pref_addon_manager");

			keyboardLayoutPref = (ListPreference) getPreferenceManager().findPreference("key_pref_keyboard_lay");
			keyboardTypePref = (ListPreference) getPreferenceManager().findPreference("key_pref_keyboard_type");
			keyboardHandPref = (ListPreference) getPreferenceManager().findPreference("key_pref_keyboardhand");
			usageTrackingPref = (ListPreference) getPreferenceManager().findPreference("key_pref_usage_tracking");
			privateModePref = (ListPreference) getPreferenceManager().findPreference("key_pref_private_mode");
			
			primaryLanguagePref = (ListPreference) getPreferenceManager().findPreference("key_pref_primary_language");

			settingsStore.bindClickListener(dictionaryPref);
			settingsStore.bindClickListener(questionsPref);
			settingsStore.bindClickListener(websitePref);
			settingsStore.bindClickListener(ratePref);
			settingsStore.bindClickListener(helpPref);
			settingsStore.bindClickListener(addOnPref);
			settingsStore.bindClickListener(tutorialPref);
			settingsStore.bindClickListener(statsPref);
			settingsStore.bindClickListener(usageTrackingPref);
			settingsStore.bindClickListener(privateModePref);
			settingsStore.bindClickListener(primaryLanguagePref);
			settingsStore.bindClickListener(sharePref);

			
			keyboardLayoutPref.setNegativeButtonText("OK");
			// The returned listener is ignored; the call only attaches the shared change listener
			// to the preference.
			getChangeListener(keyboardLayoutPref);

			keyboardTypePref.setNegativeButtonText("OK");
			getChangeListener(keyboardTypePref);

			keyboardHandPref.setNegativeButtonText("OK");
			getChangeListener(keyboardHandPref);

			usageTrackingPref.setNegativeButtonText("OK");
			getChangeListener(usageTrackingPref);

			privateModePref.setNegativeButtonText("OK");
			getChangeListener(privateModePref);

			primaryLanguagePref.setNegativeButtonText("OK");
			getChangeListener(primaryLanguagePref);

		}

		/**
		 * Matches enabled input methods by display label against either app_name or ime_name2, so
		 * it depends on bindPreferences having set both names; a null name never matches.
		 */
		private boolean isDextrImeEnabled() {
			boolean isEnabled = false;
			InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr != null) {
				List<InputMethodInfo> imes = mgr.getEnabledInputMethodList();
				for (InputMethodInfo iminfo : imes) {
					int id = iminfo.getIsDefaultResourceId();
					String ime_name = iminfo.loadLabel(getActivity().getPackageManager()).toString();
					if (ime_name.equals(appName) || ime_name.equals(imeName)) {
						isEnabled = true;
						break;
					}
				}
			}
			return isEnabled;
		}


		private void launchInstallation() {
			if (installIntent == null) {
				installIntent = new Intent(getActivity(), InstallationStepA.class);
			}
			startActivity(installIntent);
		}
		

		private void showIntroduction() {
			if (introIntent == null) {
			}
			introIntent = new Intent(getActivity(), IntroduceActivity.class);
			startActivity(introIntent);
		}

		/**
		 * Creates one listener on first use and attaches the same instance to every preference
		 * passed in; returning true lets each new value be saved.
		 */
		public Preference.OnPreferenceChangeListener getChangeListener(Preference pref) {
			if (preferenceChangeListener == null) {
				preferenceChangeListener = new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						
						
						if (preference.equals(keyboardLayoutPref)) {
							// Keyboard Layout has changed
							updatePreferenceSummary(keyboardLayoutPref, newValue);
						} else if (preference.equals(keyboardHandPref)) {
							updatePreferenceSummary(keyboardHandPref, newValue);
						} else if (preference.equals(usageTrackingPref)) {
							updatePreferenceSummary(usageTrackingPref, newValue);
							
						} else if (preference.equals(privateModePref)) {
							updatePreferenceSummary(privateModePref, newValue);
							
						} else if (preference.equals(keyboardTypePref)) {
							updatePreferenceSummary(keyboardTypePref, newValue);
							
						}
						

						return true;
					}
				};
			}
			if (pref != null) {
				pref.setOnPreferenceChangeListener(preferenceChangeListener);
			}
			return preferenceChangeListener;
		}


		/**
		 * With the group "A,B,C" the entries and values both become A, B and C; a stored value of
		 * "B" is kept and the title shows B. An empty group name falls back to the
		 * pref_lay_keyboards_entries resource.
		 */
		protected void refreshKeyboardEntries() {
			if (keyboardLayoutPref != null) {
				
				String currValue = keyboardLayoutPref.getValue();
				String group = settingsStore.getStringPref("key_pref_keyboard_group_name");
				if(group.equals("")){
					group = getResources().getString(R.string.pref_lay_keyboards_entries);
				}
				final String[] langs = group.split(",");
				
				keyboardLayoutPref.setEntries(langs);
				keyboardLayoutPref.setEntryValues(langs);
				
				// This is an exact match against the entry values. On a
				// miss, index 1 (the second entry) is chosen, so at least two entries are needed.
				if(keyboardLayoutPref.findIndexOfValue(currValue) >= 0){
					keyboardLayoutPref.setValue(currValue);
				}else{
					//set to a default layout
					keyboardLayoutPref.setValueIndex(1);
				}
				updatePreferenceSummary(keyboardLayoutPref, keyboardLayoutPref.getValue());
			}
		}
		
		/**
		 * Titles are built by formatting the new value into each preference's title string, so on
		 * change they show the value about to be saved rather than the stored one.
		 */
		protected void updatePreferenceSummary(Preference preference, Object newValue) {
			if (preference.equals(vibratePref)) {
			} else if (preference.equals(statsSwitchPref)) {
				if (statsSwitchPref.isChecked()) {
					statsSwitchPref.setTitle(R.string.pref_stats_switch_title_on);
				} else {
					statsSwitchPref.setTitle(R.string.pref_stats_switch_title_off);
				}
			} else if (preference.equals(keyboardLayoutPref)) {
				keyboardLayoutPref.setTitle(getResources().getString(R.string.pref_lay_keyboard_title, newValue));
			} else if (preference.equals(keyboardTypePref)) {

				keyboardTypePref.setTitle(getResources().getString(R.string.pref_type_keyboard_title, newValue));
			} else if (preference.equals(keyboardHandPref)) {
				keyboardHandPref.setTitle(getResources().getString(R.string.pref_lay_keyboard_hand_title, newValue));
			} else if (preference.equals(usageTrackingPref)) {
				usageTrackingPref.setTitle(getResources().getString(R.string.pref_key_usage_tracking_title, newValue));
				// newValue must be a String; "on" in any letter case enables the stats entry, and
				// any other value, including null, disables it.
				if("on".equalsIgnoreCase((String) newValue)){
					statsPref.setEnabled(true);
				}else{
					statsPref.setEnabled(false);
				}
				
			} else if (preference.equals(privateModePref)) {
			}
			
		}

		/**
		 * Called through the activity's onPreferenceChanged whenever a stored key changes; a new
		 * keyboard group name rebuilds the layout list.
		 */
		public void onSettingKeyChanged(final String key) {
			if (key.equalsIgnoreCase("key_pref_add_on_set_package")) {
			} else if (key.equalsIgnoreCase("key_pref_keyboard_group_name")) {
				if(keyboardLayoutPref != null){
					refreshKeyboardEntries();
				}
			}
		}

		/**
		 * Called through the activity's onPreferenceClicked for the preferences bound in
		 * bindPreferences; each branch opens a screen, a link or a dialog.
		 */
		public void handlePreferenceClick(Preference preference) {
			if (preference.equals(dictionaryPref)) {
				dictionaryOpened = true;
				startActivity(new Intent(getActivity(), DictionaryList.class));
			} else if (preference.equals(questionsPref)) {
				openUrl("http://www.sample-keyboard.example/forum");
			} else if (preference.equals(websitePref)) {
				openUrl("http://www.sample-keyboard.example");
			} else if (preference.equals(helpPref)) {
				Intent intent = new Intent(getActivity(), DextrPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (preference.equals(ratePref)) {
				openUrl("market://details?id=com.rensatia.android.dextr");
			} else if (preference.equals(addOnPref)) {
				Intent intent = new Intent(getActivity(), AddOnTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (preference.equals(tutorialPref)) {
				showIntroduction();
			} else if (preference.equals(statsPref)) {
				if (statsIntent == null) {
					statsIntent = new Intent(getActivity(), StatsActivity.class);
				}
				startActivity(statsIntent);
			} else if (preference.equals(usageTrackingPref)) {
				UsageTrackingDialog dialog = new UsageTrackingDialog(getActivity(), usageTrackingPref, statsPref);
				dialog.show();
				// DialogPreference.onActivityDestroy dismisses the preference's built-in list
				// dialog if it is showing, so only the custom dialog stays on screen; the same is
				// done for private mode and primary language.
				usageTrackingPref.onActivityDestroy();
			} else if (preference.equals(privateModePref)) {
				PrivateModeDialog dialog = new PrivateModeDialog(getActivity(), privateModePref);
				dialog.show();
				
				privateModePref.onActivityDestroy();
			} else if(preference.equals(primaryLanguagePref)){
				
				if (languageHelper == null) {
					languageHelper = new DictionaryManager(getActivity());
				}
				if(languageHelper != null){
					// The languages are reloaded on every click so the picker reflects the current
					// dictionaries; with a count of zero a toast is shown instead.
					languageHelper.loadLanguages(); //reload languages
					
					int lc = languageHelper.getLanguageCount();
					if(lc >= 1){
						languageHelper.showLanguagePicker(getActivity().getWindow().getCurrentFocus());
					}else{
						Toast.makeText(getActivity(), getResources().getString(R.string.primary_language_toast), Toast.LENGTH_SHORT).show();
					}
				}
				
				primaryLanguagePref.onActivityDestroy();
			} else if (preference.equals(sharePref)) { // share
				shareApp(null);

			}
		}

		/**
		 * One ACTION_VIEW intent is reused, and its data is replaced with the new URI on each
		 * call.
		 */
		public void openUrl(String url) {
			if (webIntent == null) {
				webIntent = new Intent(Intent.ACTION_VIEW);
				webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			webIntent.setData(Uri.parse(url));
			startActivity(webIntent);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);
			
			// The cast requires the host activity to implement
			// SettingsRedirectActivity.PreferenceCallback.
			settingsStore = new DextrPreferenceManager(getActivity().getApplicationContext(),
					(SettingsRedirectActivity.PreferenceCallback) getActivity());
			settingsStore.registerListener();
			initDefaults();

			bindPreferences();
			
		}

		@Override
		public void onDestroy() {
			// The listener is unregistered before the store is dropped, so no change callbacks
			// reach this fragment after it is destroyed.
			settingsStore.unregisterListener();
			settingsStore = null;

			super.onDestroy();
		}

		@Override
		public void onPause() {
			super.onPause();

			// Open list dialogs are closed on pause for the hand, layout and type preferences
			// only.
			if (keyboardHandPref != null) {
				Dialog dialog = keyboardHandPref.getDialog();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			if (keyboardLayoutPref != null) {
				Dialog dialog = keyboardLayoutPref.getDialog();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			if (keyboardTypePref != null) {
				Dialog dialog = keyboardTypePref.getDialog();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onResume() {
			if (settingsStore != null) {
				// The flag is cleared right after the introduction opens, so the tutorial appears
				// only on the first resume with the flag set.
				boolean flagShow = settingsStore.getBooleanPref("flag_show_tutorial_first_time");
				if (flagShow) {
					showIntroduction();
					settingsStore.setBooleanPref("flag_show_tutorial_first_time", false);
				}
			}
			refreshKeyboardEntries();

			if (keyboardHandPref != null) {
				updatePreferenceSummary(keyboardHandPref, keyboardHandPref.getValue());
			}

			if (usageTrackingPref != null) {
				updatePreferenceSummary(usageTrackingPref, usageTrackingPref.getValue());
			}

			if (privateModePref != null) {
				updatePreferenceSummary(privateModePref, privateModePref.getValue());
			}

			dictionaryOpened = false;
			super.onResume();
		}

		@Override
		public void onStart() {
			SharedPreferences prefsMgr = PreferenceManager.getDefaultSharedPreferences(getActivity());

			// Checked on every start, so coming back from installation re-runs the test; the
			// "clear_init_service" key only needs to exist in the default shared preferences,
			// whatever its value.
			if (!isDextrImeEnabled() || !prefsMgr.contains("clear_init_service")) {
				launchInstallation();
			}
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

	}

	private KeyPadSettingsFragment settingsFragment;

	/**
	 * Depends on onCreate having assigned settingsFragment before any callback arrives.
	 */
	@Override
	public void onPreferenceClicked(Preference pref) {
		settingsFragment.handlePreferenceClick(pref);
	}

	@Override
	public void onPreferenceChanged(String key) {
		settingsFragment.onSettingKeyChanged(key);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		super.onBuildHeaders(target);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsFragment = new KeyPadSettingsFragment();
		// The fragment replaces android.R.id.content, so it fills the whole window and no header
		// list is used.
		getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
	}

}
