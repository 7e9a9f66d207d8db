/*
 * Shows each installed dictionary as a checkbox keyed name+"_check". Checking enables the
 * dictionary; unchecking offers uninstall, disable or cancel. A shared-preferences listener
 * rebuilds the screen whenever a "_check" key changes, including writes from DownloadAddOnList. If
 * no core is running but profile data exists, onCreate loads the provider and waits for
 * onCoreReady before building the screen. Uninstall removes the profile files, clears the flags,
 * shuts the core down and reopens AddOnTabActivity.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.keypoint.core.ProfileCleaner;
import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.CoreEngine;
import com.keypoint.core.corehandler.HandlerProvider;

public class InstalledAddOnList extends PreferenceActivity implements
		HandlerProvider.SuggestionListener {

	private DictionaryManager dictionaryManager;
	/**
	 * Set only when this activity registered for onCoreReady, so onDestroy knows whether to
	 * unregister.
	 */
	private boolean waitingForCore;
	ProgressDialog progressDialog;

	/**
	 * isChecked() still holds the old state, so true means the user is unchecking. Returning false
	 * keeps the box checked until the dialog's disable button clears it; enabling returns true and
	 * the change is stored.
	 */
	Preference.OnPreferenceChangeListener onAddOnChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, final Object value) {
			CheckBoxPreference pref = (CheckBoxPreference) preference;

			if (pref.isChecked()) {

				String dictionaryName = stripCheckSuffix(pref.getKey());

				// When this is true, the addon_atleast toast is shown instead of the removal
				// dialog.
				if (hasInstalledDictionaries(dictionaryName)) {
					Context context = getBaseContext();
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.addon_atleast), Toast.LENGTH_SHORT)
							.show();
				} else {
					confirmRemove(pref);
				}
				return false;
			} else {
				setDictionaryEnabled(stripCheckSuffix(pref.getKey()), true);
				TrackerManager.sendEvent("Dextr Language Dictionaries", "Language Enabled", stripCheckSuffix(pref.getKey()), 0, getApplicationContext());
			}
			return true;
		}
	};

	/**
	 * Kept in a field because SharedPreferences holds only weak references to its listeners.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.contains("_check")) {
				setPreferenceScreen(buildAddOnScreen());
			}
		}
	};

	private StringBuilder keyBuilder = new StringBuilder();

	/**
	 * Returns an empty screen while the manager is missing. If dictionaries exist but none is
	 * enabled, the default one is enabled and its "_check" key written. Each checkbox reads its
	 * checked state from the stored value under its key.
	 */
	private PreferenceScreen buildAddOnScreen() {

		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		if (dictionaryManager == null) return root;

		int currentIndex = dictionaryManager.getCurrentIndex();

		// Ensure we have at least one if not more enabled.

		if (dictionaryManager.size() > 0 && dictionaryManager.getEnabledCount() == 0) {
			setDictionaryEnabled(dictionaryManager.getDefaultKey(), true);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor e = prefs.edit();
			String key = dictionaryManager.getDefaultKey().concat("_check");
			e.putBoolean(key, true);
			e.apply();
		}

		for (int i = 0; i < dictionaryManager.size(); i++) {
			CheckBoxPreference checkBox = new CheckBoxPreference(this);
			checkBox.setKey(dictionaryManager.getKey(i).concat("_check"));
			checkBox.setTitle(dictionaryManager.getName(i));
			// Only the row at the current index that the manager also reports as current gets the
			// "current" summary.
			if (currentIndex == i && dictionaryManager.isCurrent(i)) {
				checkBox.setSummary(getResources().getString(R.string.pref_addon_dics_sum_current));
			}
			// Keeps the rows in the manager's order.
			checkBox.setOrder(i);
			checkBox.setOnPreferenceChangeListener(onAddOnChangeListener);
			root.addPreference(checkBox);
		}

		return root;
	}

	/**
	 * Uninstall asks for a second confirmation. Disable turns the dictionary off and unchecks the
	 * box. Cancel leaves the box checked, because the change listener already returned false.
	 */
	private void confirmRemove(final CheckBoxPreference checkBox) {

		new AlertDialog.Builder(this).setMessage(R.string.dialog_message_add_on).setCancelable(true)
				.setPositiveButton(R.string.dialog_uninstall, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						confirmUninstall(stripCheckSuffix(checkBox.getKey()));
					}
				}).setNeutralButton(R.string.dialog_disable, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setDictionaryEnabled(stripCheckSuffix(checkBox.getKey()), false);
						// Storing "_check" false notifies prefsChangeListener, which rebuilds the
						// screen.
						checkBox.setChecked(false);
						checkBox.setPersistent(true);
						checkBox.shouldCommit();
						TrackerManager.sendEvent("Dextr Language Dictionaries", "Langauge Disabled", stripCheckSuffix(checkBox.getKey()), 0, getApplicationContext());
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
	}

	private void setDictionaryEnabled(String key, boolean enabled) {

		if (dictionaryManager != null) {
			dictionaryManager.setEnabled(key, enabled);
		}
		// A running core suggests from the enabled dictionaries only.
		CoreEngine coreEngine = ProfileController.getHandler();
		if (coreEngine != null) {
			coreEngine.setDictionaryStates(this);
		}
	}

	private boolean hasInstalledDictionaries(String key) {
		if (dictionaryManager != null) {
			return dictionaryManager.hasDictionaries();
		}
		return false;
	}

	private void shutdownCore() {
		// Remember the core has to be initialized again with new profile data
		// to update the Core.
		CoreEngine coreEngine = ProfileController.getHandler();

		if (coreEngine != null) {
			coreEngine.release();
		}
		ProfileController.shutdown();
		ProfileController.reset();
	}

	/**
	 * Listed steps run in this order; the core is shut down only after the files and flags are
	 * cleared.
	 */
	private void uninstallDictionary(String dictionaryName) {

		// 1. Clear profile files
		// 2. Update the addon pref to reflect the removal of downloaded zips
		// 3. Close and shut down the core since the original data
		// has changed
		// 4. Open the add-on tabs.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored language is the one saved while the zip was extracted; "" is used if none was
		// recorded.
		ProfileCleaner.clearProfileFiles(this, dictionaryName, prefs.getString(dictionaryName, ""));
		markUninstalled(dictionaryName);
		shutdownCore();
		openAddOnTab();
		TrackerManager.sendEvent("Dextr Language Dictionaries",
				"Language Uninstalled", dictionaryName, 0, getApplicationContext());
	}

	private void openAddOnTab() {

		Intent intent = new Intent(this, AddOnTabActivity.class);
		// NEW_TASK lets the activity start from this context, and SINGLE_TOP reuses an instance
		// already on top instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void confirmUninstall(final String dictionaryName) {

		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.uninstall_dictionary_message))
				.setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						uninstallDictionary(dictionaryName);
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
	}

	/**
	 * Reloads first because buildAddOnScreen reads the manager.
	 */
	private void refreshScreen() {

		dictionaryManager.reload();
		setPreferenceScreen(buildAddOnScreen());
	}

	/**
	 * Mirrors the install flags: "_down" false lists the dictionary for download again, and
	 * "_check" false triggers a rebuild here.
	 */
	private void markUninstalled(final String dictionaryName) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		keyBuilder.setLength(0);
		keyBuilder.append(dictionaryName);
		keyBuilder.append("_down");
		editor.putBoolean(keyBuilder.toString(), false);

		keyBuilder.setLength(0);
		keyBuilder.append(dictionaryName);
		keyBuilder.append("_check");
		editor.putBoolean(keyBuilder.toString(), false);

		editor.apply();
	}

	/**
	 * Example: "English_check" becomes "English".
	 */
	private String stripCheckSuffix(String key) {
		return key.replace("_check", "");
	}

	/**
	 * The dialog is dismissed first and nulled so a repeated callback cannot dismiss it twice. The
	 * screen is refreshed only when initialize succeeds.
	 */
	@Override
	public void onCoreReady(CoreEngine coreEngine) {

		// Listener callback when the core is ready.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (ProfileController.initialize(this)) {
			refreshScreen();
		}
	}

	/**
	 * Forwards the back press to the hosting tab activity as well.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		getParent().onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefsChangeListener);
		dictionaryManager = new DictionaryManager(this);

		// When no core is running and no profile data exists, no screen is set.
		if (ProfileController.getHandler() == null) {
			// Core is shutdown. Check if valid profile is present to
			// initialize.
			if (ProfileController.hasProfileData(this)) {
				waitingForCore = true;
				// The dialog stays up until onCoreReady, which then initializes the core and
				// refreshes the screen.
				progressDialog = ProgressDialog.show(this, getString(R.string.dialog_uninstall_addon), getString(R.string.progress_title));
				ProfileController.loadProvider(getApplicationContext());
				ProfileController.setSuggestion(this);
			}
		} else {
			dictionaryManager.reload();
			setPreferenceScreen(buildAddOnScreen());
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// If we were waiting for core init and were destroyed,
		// remove listener.
		if (waitingForCore) {
			// Unregisters only if onCreate registered, and removes the preferences listener added
			// there.
			ProfileController.clearSuggestion(this);
		}
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
	}

}
