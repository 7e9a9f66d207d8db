/*
 * Runs the settings screen of an input method. onCreate loads the preference tree from XML, seeds
 * missing defaults, binds the entries and hands the activity to DextrPreferenceManager as its
 * PreferenceCallback, so clicks and stored changes come back through onPreferenceClicked and
 * onPreferenceChanged. Purchase and trial state from InAppBilling sets the text of the ad-free
 * entry and the suggestion bar entry. Billing events from the event bus also switch the keyboard's
 * layout mode. Each resume, and each input-method-changed broadcast, schedules a check that asks
 * the user to enable or select this keyboard.
 */
package com.rensatia.android.dextrlite.settings;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.rensatia.android.dextrlite.keyboard.KeyboardController;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.game.activity.LandingPageActivity;
import com.rensatia.android.dextrlite.inapp.PurchaseChecker;
import com.rensatia.android.dextrlite.inapp.InAppBilling;
import com.rensatia.android.dextrlite.inapp.billing.BillingType;
import com.rensatia.android.dextrlite.inapp.dialogs.FreeTrialPurchaseDialog;
import com.rensatia.android.dextrlite.inapp.dialogs.ViralShareDialog;
import com.rensatia.android.dextrlite.install.activity.InstallationStepA;
import com.rensatia.android.dextrlite.mydictionary.DictionaryList;
import com.rensatia.android.dextrlite.share.ShareDialogActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The activity is both the listener for PurchaseChecker and the callback for the preference store.
 * Its fields cache preferences found by key in bindPreferences, plus intents and dialogs built on
 * first use and reused afterwards.
 */
public class DexterIMESettings extends PreferenceActivity
        implements PurchaseChecker.InAppListener, SettingsRedirectActivity.PreferenceCallback {

    /**
     * Static, so it outlives this activity instance and lasts for the whole process. Once it is
     * set, a later "noDictionary" intent no longer closes the screen.
     */
    private static boolean dictionaryDisabled;
    /**
     * Created in onCreate on the main thread, so delayed checks run there. Pending callbacks are
     * cleared in onDestroy.
     */
    private Handler handler;
    /**
     * Registered in onCreate and kept through pauses, then unregistered in onDestroy only if it
     * was set.
     */
    private InputMethodChangeReceiver inputMethodReceiver;
    /**
     * Source of the InAppState read by the trial, suggestion bar, ad-free and permission code
     * paths. It must be set before bindPreferences runs.
     */
    private InAppBilling purchaseManager;
    /**
     * Created the first time the primary language entry is clicked, then reused.
     */
    private DictionaryManager languageSelector;
    /**
     * One shared listener, built on the first attachChangeListener call and given to every
     * preference passed there.
     */
    private Preference.OnPreferenceChangeListener noOpChangeListener;
    private Preference tutorialPreference = null;
    private Preference statsPreference = null;
    private Preference helpPreference = null;
    private Preference questionsPreference = null;
    private Preference websitePreference = null;
    private Preference ratePreference = null;
    private Preference sharePreference = null;
    private Preference updatePreference = null;
    private Preference dictionaryPreference = null;
    private Preference addonPreference = null;
    private SwitchPreference vibratePreference = null;
    private SwitchPreference soundPreference = null;
    private SwitchPreference starPreference = null;
    private SwitchPreference errorCorrectionPreference = null;
    private ListPreference autoCorrectionPreference = null;
    private ListPreference suggestionBarPreference = null;
    private ListPreference privateModePreference = null;
    private ListPreference primaryLanguagePreference = null;
    private Intent installIntent = null;
    private Intent statsIntent = null;
    private Intent landingPageIntent;
    private Intent browserIntent = null;
    private Preference playGamePreference;
    private CheckBoxPreference statsSwitchPreference = null;
    /**
     * Holds the dialog that asks the user to enable or select the keyboard. showSetDefaultDialog
     * keeps at most one of these showing at a time.
     */
    private Dialog setDefaultDialog;
    /**
     * Set to null in onDestroy, which is why onResume checks it for null before use.
     */
    private DextrPreferenceManager preferenceStore = null;
    private Preference adFreePreference;
    /**
     * Built on the first denied storage permission result, then shown or hidden as later results
     * come in.
     */
    private Dialog permissionDialog;
    /**
     * Set only when the app is already purchased at bind time. onPurchaseStatusChanged reads
     * purchase info from it.
     */
    private PurchaseChecker inAppManager;

    /**
     * Builds a dialog that cannot be cancelled, so only its two buttons close it. Retry requests
     * the storage permission again with request code 1, which brings the result back to
     * onRequestPermissionsResult. Deny only logs.
     */
    private void createPermissionDialog() {
        permissionDialog = new Dialog(this);
        permissionDialog.setContentView(R.layout.no_permission_alert_dialogue);
        // A transparent window background lets the inflated layout show its own shape without the
        // default dialog frame around it.
        permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);

        final Button retryButton = (Button) permissionDialog.findViewById(R.id.bt_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request. If the user denies again,
                // onRequestPermissionsResult then finds it hidden and shows it again instead of
                // taking the dismiss branch.
                permissionDialog.dismiss();
                // No request is made once the app is purchased. The dialog still closes.
                if (!PurchaseChecker.isPurchased(DexterIMESettings.this)) {
                    ActivityCompat.requestPermissions(DexterIMESettings.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
                }
            }
        });

        final Button denyButton = (Button) permissionDialog.findViewById(R.id.bt_deny);
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                Log.e("DexterIMESettings", "Write External Storage Permission Declined");
            }
        });
    }

    private void checkKeyboardEnabled() {
        // The check runs 200 ms later on the main thread, not at once. Every call posts its own
        // runnable, so a resume followed by a broadcast gives two checks. A failing check builds a
        // new dialog only while none is showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable can fire after finish(), for example after the "noDictionary" path
                // or openTutorial. It skips the check so no dialog is attached to a closing
                // activity.
                if (isFinishing()) {
                    return;
                }
                // Either failure shows the prompt: the keyboard is not enabled in system settings,
                // or it is enabled but not the default.
                if (!GameHelper.isInputMethodEnabled(DexterIMESettings.this)
                        || !GameHelper.isDefaultInputMethod(DexterIMESettings.this)) {
                    showSetDefaultDialog();
                } else {
                    // When both conditions hold, a prompt left open from an earlier failed check
                    // is closed.
                    if (setDefaultDialog != null && setDefaultDialog.isShowing()) {
                        setDefaultDialog.dismiss();
                    }
                }
            }
        }, 200);
    }

    /**
     * Shows the enable-or-select prompt unless one is already showing. Its single button sends the
     * user to whichever step is still missing.
     */
    private void showSetDefaultDialog() {
        if (setDefaultDialog != null && setDefaultDialog.isShowing()) {
            return;
        }
        // A fresh dialog is built each time rather than reusing a dismissed one.
        setDefaultDialog = new Dialog(this);
        setDefaultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setDefaultDialog.setContentView(R.layout.popup_set_default_dextr);
        setDefaultDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back and outside touches are ignored, so the button or a later passing check is the only
        // way out.
        setDefaultDialog.setCancelable(false);
        setDefaultDialog.setCanceledOnTouchOutside(false);
        setDefaultDialog.show();

        Button goToSettings = (Button) setDefaultDialog.findViewById(R.id.bt_dialog_go_to_settings);
        goToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enabled check comes first because the input method picker only lists enabled
                // keyboards. A keyboard that is not enabled goes through the installation screens
                // instead.
                if (!GameHelper.isInputMethodEnabled(DexterIMESettings.this)) {
                    openInstallation();
                } else if (!GameHelper.isDefaultInputMethod(DexterIMESettings.this)) {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    // The system picker lets the user pick the default keyboard. The result
                    // arrives later as an input-method-changed broadcast.
                    inputMethodManager.showInputMethodPicker();
                }
                // Dismissed on both paths. When the user comes back, onResume schedules a new
                // check, which brings the prompt back if the step was not completed.
                setDefaultDialog.dismiss();
            }
        });

    }

    private void registerInputMethodReceiver() {
        // The system broadcasts this action when the current input method changes.
        // InputMethodChangeReceiver turns each broadcast into a delayed check.
        IntentFilter inputMethodFilter = new IntentFilter("android.intent.action.INPUT_METHOD_CHANGED");
        inputMethodReceiver = new InputMethodChangeReceiver();
        registerReceiver(inputMethodReceiver, inputMethodFilter);
    }

    /**
     * Writes first-run defaults into the preference store. It must run after preferenceStore is
     * created and before bindPreferences reads these values.
     */
    private void initDefaultPreferences() {
        // Tests the stored value rather than its presence, so a stored false is rewritten to true
        // on every launch.
        if (!preferenceStore.getBooleanPref("key_pref_has_candidate_view")) {
            preferenceStore.setBooleanPref("key_pref_has_candidate_view", true);
        }

        // The hasPref guards here and below write only absent keys, so values the user has already
        // set stay as they are.
        if (!preferenceStore.hasPref("key_pref_addon_available")) {
            preferenceStore.setIntPref("key_pref_addon_available", 0);
        }

        if (!preferenceStore.hasPref("key_pref_list_addon_service")) {
            // The default service is the first entry of the pref_services_entries array resource.
            preferenceStore.setStringPref("key_pref_list_addon_service",
                    getResources().getStringArray(R.array.pref_services_entries)[0]);
        }

        if (!preferenceStore.hasPref("key_pref_candidate_scale_size")) {
            preferenceStore.setFloatPref("key_pref_candidate_scale_size", 1.0f);
        }

    }

    /**
     * Looks up each entry by key in the loaded XML and routes clicks through the preference store.
     * It then handles a possible "noDictionary" start intent and starts purchase or trial
     * handling. The casts throw ClassCastException if the XML declares a different preference type
     * for a key.
     */
    private void bindPreferences() {
        tutorialPreference = findPreference("key_pref_tutorial");
        playGamePreference = findPreference("key_pref_play_game");
        statsPreference = findPreference("key_pref_stats");
        errorCorrectionPreference = (SwitchPreference) findPreference("key_pref_error_correction");
        autoCorrectionPreference = (ListPreference) findPreference("key_pref_auto_correction");
        suggestionBarPreference = (ListPreference) findPreference("key_pref_suggestion_bar");
        vibratePreference = (SwitchPreference) findPreference("key_pref_vibrate_on");
        soundPreference = (SwitchPreference) findPreference("key_pref_sound");
        starPreference = (SwitchPreference) findPreference("key_pref_sparke_star");
        helpPreference = findPreference("key_pref_help");
        adFreePreference = findPreference("key_ad_free_dextr");
        questionsPreference = findPreference("key_pref_questions");
        websitePreference = findPreference("key_pref_dextr_website");
        ratePreference = findPreference("key_pref_rate");
        sharePreference = findPreference("key_pref_share");
        dictionaryPreference = findPreference("key_pref_my_dictionary");
        addonPreference = findPreference("key_pref_addon_manager");
        privateModePreference = (ListPreference) findPreference("key_pref_private_mode");
        primaryLanguagePreference = (ListPreference) findPreference("key_pref_primary_language");
        updatePreference = findPreference("key_pref_update");

        preferenceStore.bindClickListener(dictionaryPreference);
        preferenceStore.bindClickListener(questionsPreference);
        preferenceStore.bindClickListener(websitePreference);
        preferenceStore.bindClickListener(ratePreference);
        preferenceStore.bindClickListener(helpPreference);
        preferenceStore.bindClickListener(addonPreference);
        preferenceStore.bindClickListener(tutorialPreference);
        preferenceStore.bindClickListener(playGamePreference);
        preferenceStore.bindClickListener(statsPreference);
        preferenceStore.bindClickListener(privateModePreference);
        preferenceStore.bindClickListener(autoCorrectionPreference);
        preferenceStore.bindClickListener(suggestionBarPreference);
        preferenceStore.bindClickListener(primaryLanguagePreference);
        preferenceStore.bindClickListener(sharePreference);
        preferenceStore.bindClickListener(errorCorrectionPreference);
        preferenceStore.bindClickListener(updatePreference);
        preferenceStore.bindClickListener(adFreePreference);

        // These four calls dereference the lookups directly, so the settings XML must contain
        // these keys.
        privateModePreference.setNegativeButtonText("OK");
        autoCorrectionPreference.setNegativeButtonText("OK");
        suggestionBarPreference.setNegativeButtonText("OK");
        primaryLanguagePreference.setNegativeButtonText("OK");

        // Only these three entries get the listener, and it returns true so every new value is
        // stored.
        attachChangeListener(primaryLanguagePreference);
        attachChangeListener(errorCorrectionPreference);
        attachChangeListener(suggestionBarPreference);


        // A "noDictionary" extra closes the settings screen once per process
        Intent startIntent = getIntent();
        if (startIntent.hasExtra("DATA") && !dictionaryDisabled) {
            Bundle startIntentExtra = startIntent.getExtras();
            if (startIntentExtra != null && !startIntentExtra.isEmpty()) {
                // The extra is cast to String, so a DATA extra of another type throws
                // ClassCastException here.
                String dataValue = (String) startIntentExtra.get("DATA");
                if (dataValue != null && !dataValue.isEmpty()) {
                    if (dataValue.equalsIgnoreCase("noDictionary")) {
                        dictionaryDisabled = true;
                        // After this, getIntent() returns null for the rest of this activity's
                        // life.
                        setIntent(null);
                        // finish() does not end this method, so the purchase branch below still
                        // runs.
                        finish();
                    }
                }
            }
        }

        // A purchased app gets a PurchaseChecker whose results arrive at onPurchaseStatusChanged.
        // Otherwise the trial text is shown at once, and a remote config fetch later refreshes it
        // through AdInitTask.
        if (PurchaseChecker.isPurchased(this)) {
            inAppManager = new PurchaseChecker(this, this);
        } else {
            updateTrialStatus();
            fetchRemoteConfig();
        }
    }

    /**
     * Maps the billing state to the title and summary of the ad-free entry. IN_APP_APP_PURCHASED
     * has no case here, so in that state the entry keeps whatever text it already had;
     * onPurchaseStatusChanged writes that text.
     */
    private void updateTrialStatus() {
        InAppBilling.InAppState inAppState = purchaseManager.getState();
        switch (inAppState) {
            case IN_APP_TRIAL_PERIOD_EXPIRED:
                adFreePreference.setTitle(getString(R.string.dextr_status_trial_period_expired));
                adFreePreference.setSummary(getString(R.string.dextr_status_trial_period_expired_summary));
                break;

            case IN_APP_TRIAL_PERIOD_RUNNING:
                AdManager adManager = AdManager.getInstance();
                adFreePreference.setTitle(getString(R.string.dextr_status_free_trial));
                // The remaining trial days from AdManager are formatted into the description
                // string.
                adFreePreference.setSummary(getString(R.string.dextr_status_free_trial_description,
                        adManager.getRemainingDays()));
                break;

            case IN_APP_CONTINUE_WITH_ADS:
                adFreePreference.setTitle(getString(R.string.dextr_status_free_ad_sponsored));
                adFreePreference.setSummary(getString(R.string.dextr_status_free_ad_sponsored_description));
                break;

            case IN_APP_HIDE_SUGGESTION_BAR:
                adFreePreference.setTitle(getString(R.string.dextr_status_free_ad_suggestion_disabled));
                adFreePreference.setSummary(getString(R.string.dextr_status_free_ad_suggestion_disabled_description));
                break;
        }

    }

    /**
     * Sets the suggestion bar summary from two inputs: the stored on/off value and the billing
     * state. When the bar is off, only the summary changes and the enabled flag is left alone.
     * When the bar is on, an expired trial disables the entry. For example, bar on with
     * IN_APP_TRIAL_PERIOD_EXPIRED gives the turn-off message and a disabled entry, while bar on
     * with IN_APP_CONTINUE_WITH_ADS gives the same message but keeps the entry enabled.
     */
    private void updateSuggestionBarSummary() {
        String value = preferenceStore.getStringPref("key_pref_suggestion_bar");
        InAppBilling.InAppState inAppState = purchaseManager.getState();

        if (value.equals(getResources().getString(R.string.suggestion_bar_off_value))) {
            switch (inAppState) {
                case IN_APP_TRIAL_PERIOD_EXPIRED:
                    suggestionBarPreference.setSummary(getString(R.string.pref_suggestion_bar_summary_trial));
                    break;

                case IN_APP_APP_PURCHASED:
                case IN_APP_TRIAL_PERIOD_RUNNING:
                    suggestionBarPreference.setSummary(getString(R.string.pref_suggestion_bar_summary_paid));
                    break;

                // IN_APP_CONTINUE_WITH_ADS and IN_APP_HIDE_SUGGESTION_BAR land here and get the
                // same text as an expired trial.
                default:
                    suggestionBarPreference.setSummary(getString(R.string.pref_suggestion_bar_summary_trial));
                    break;
            }
        } else {
            switch (inAppState) {
                case IN_APP_TRIAL_PERIOD_EXPIRED:
                    suggestionBarPreference.setSummary(getString(R.string.suggestion_bar_turn_off_message));
                    suggestionBarPreference.setEnabled(false);
                    break;

                case IN_APP_APP_PURCHASED:
                case IN_APP_TRIAL_PERIOD_RUNNING:
                    suggestionBarPreference.setSummary(getString(R.string.pref_suggestion_bar_summary));
                    suggestionBarPreference.setEnabled(true);
                    break;

                case IN_APP_HIDE_SUGGESTION_BAR:
                case IN_APP_CONTINUE_WITH_ADS:
                    suggestionBarPreference.setSummary(getString(R.string.suggestion_bar_turn_off_message));
                    suggestionBarPreference.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * The intent is built on first use and reused. It is also the target of the set-default prompt
     * when the keyboard is not enabled.
     */
    private void openInstallation() {
        if (installIntent == null) {
            installIntent = new Intent(this, InstallationStepA.class);
        }
        startActivity(installIntent);
    }

    private void openTutorial() {
        Intent tutorial = new Intent(this, IntroduceActivity.class);
        startActivity(tutorial);
        // This screen finishes, so backing out of the tutorial does not return to this instance. A
        // later visit creates a new one.
        finish();
    }

    /**
     * Only the unpurchased path calls this. On success the fetched values are activated and the ad
     * trial check runs in the background.
     */
    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // fetch(0) sets a cache expiration of zero seconds, so the fetch asks the server instead
        // of reusing cached values.
        remoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values become visible to the remote config getters only after
                    // activation, which comes before the ad check that may read them.
                    remoteConfig.activateFetched();
                    Log.i("DexterIMESettings", "Fire Base Remote Config Fetch Successful");

                    new AdInitTask().execute();
                } else {
                    Log.e("DexterIMESettings", "Fire Base Remote Config Fetch Failure", task.getException());
                }
            }
        });
    }

    @Override
    public void onPurchaseStatusChanged(boolean isPurchased) {
        // Both the callback argument and the stored purchase flag must be true before the
        // purchased text replaces the trial text.
        if (isPurchased && PurchaseChecker.isPurchased(this)) {
            adFreePreference.setTitle(R.string.dextr_status_purchased);
            adFreePreference.setSummary(getString(R.string.dextr_status_purchased_description,
                    inAppManager.getPurchaseInfo()));
        }
    }

    @Override
    public void onInAppSetupComplete() {

    }

    @Override
    public void onBillingError(int errorCode) {

    }

    /**
     * Receives billing events from the bus; the activity registers in onCreate and unregisters in
     * onDestroy. Code 1 turns the layout on. Codes 3 and 4 turn it on or off and retitle the
     * suggestion bar to match. Code 5 only refreshes the trial text. Any other code is ignored.
     */
    @Subscribe
    public void onBillingEvent(BillingType event) {
        android.util.Log.d("DexterIMESettings", "onBillingEvent : " + event);
        switch (event.getBillingType()) {
            case 1:
                KeyboardController.getInstance(this).setLayoutMode(KeyboardController.LayoutMode.ON);
                updateSuggestionBarSummary();
                break;

            case 3:
                KeyboardController.getInstance(this).setLayoutMode(KeyboardController.LayoutMode.ON);
                // onPreferenceValueChanged only sets the title, so this shows the "on" text
                // without writing a new stored value.
                onPreferenceValueChanged(suggestionBarPreference, getString(R.string.suggestion_bar_on_entries));
                updateSuggestionBarSummary();
                updateTrialStatus();
                break;

            case 4:
                KeyboardController.getInstance(this).setLayoutMode(KeyboardController.LayoutMode.OFF);
                onPreferenceValueChanged(suggestionBarPreference, getString(R.string.suggestion_bar_off_entries));
                updateSuggestionBarSummary();
                updateTrialStatus();
                break;

            case 5:
                updateTrialStatus();
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(List<com.android.billingclient.api.Purchase> purchases) {

    }

    /**
     * Builds one shared listener on first use and attaches it to the given preference. Its
     * onPreferenceChange returns true, which lets every new value be stored. A null preference is
     * skipped, but the listener is still returned.
     */
    public Preference.OnPreferenceChangeListener attachChangeListener(Preference preference) {

        if (noOpChangeListener == null) {
            noOpChangeListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            };
        }
        if (preference != null)
            preference.setOnPreferenceChangeListener(noOpChangeListener);

        return noOpChangeListener;
    }

    /**
     * The browser intent is built once; later calls only replace its data URI. If no installed app
     * handles the URI, such as a market: link, startActivity throws ActivityNotFoundException,
     * which is not caught here.
     */
    public void openUrl(String url) {
        if (browserIntent == null) {
            browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters. The handler must exist before the receiver, because a broadcast schedules a
     * check on it. The XML must be loaded before bindPreferences looks up keys. The store must
     * exist before the defaults are written, and purchaseManager must be set before
     * bindPreferences reads the billing state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        registerInputMethodReceiver();

        addPreferencesFromResource(R.xml.settings);
        preferenceStore = new DextrPreferenceManager(getApplicationContext(), this);
        preferenceStore.registerListener();
        purchaseManager = InAppBilling.getInstance(this);

        initDefaultPreferences();
        bindPreferences();

        // Registering with the bus last means billing events only arrive after every preference
        // field is bound.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        // Clears pending keyboard checks, so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        preferenceStore.unregisterListener();
        // Set to null after unregistering its listener; onResume checks for this null.
        preferenceStore = null;
        if (inputMethodReceiver != null) {
            unregisterReceiver(inputMethodReceiver);
        }
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Walks three levels up from the framework's list view to the LinearLayout that holds it.
        // This relies on PreferenceActivity's built-in layout; a different tree would make the
        // cast throw.
        final LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Inserted at index 0 so the toolbar sits above the preference list. Its back arrow only
        // finishes the activity.
        root.addView(bar, 0); // insert at top
        bar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.ic_keyboard_backspace_white_24dp));
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Handles request code 1, which comes from the ad-free entry and from the retry button. A
     * grant opens the viral share dialog for the current state. A denial toggles the permission
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // storage permission requested from the ad-free preference
            case 1:
                // An interrupted request can deliver empty arrays; those results are ignored.
                if (grantResults != null && grantResults.length > 0) {
                    InAppBilling.InAppState inAppState = purchaseManager.getState();
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.i("DexterIMESettings", "Write External Storage Permission Granted");
                        Dialog dialog = new ViralShareDialog(this, inAppState);
                        if (dialog != null) {
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            }
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    } else {
                        // The permission dialog is built on the first denial. If it is already
                        // showing, a second denial closes it and logs the refusal.
                        if (permissionDialog == null) {
                            createPermissionDialog();
                        }
                        if (!permissionDialog.isShowing()) {
                            permissionDialog.show();
                        } else {
                            permissionDialog.dismiss();
                            Log.e("DexterIMESettings", "Write External Storage Permission Declined");
                        }
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Refreshes what may have changed while the user was away: the suggestion bar summary, the
     * keyboard prompt, the first-run tutorial, list titles and the enabled chain between the
     * entries.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateSuggestionBarSummary();
        // Any open prompt is closed first. The check scheduled next shows a fresh one 200 ms later
        // if the keyboard is still not enabled or not the default.
        if (setDefaultDialog != null && setDefaultDialog.isShowing()) {
            setDefaultDialog.dismiss();
        }
        checkKeyboardEnabled();

        if (preferenceStore != null
                && preferenceStore.getBooleanPref("flag_show_tutorial_first_time")) {
            openTutorial();
            preferenceStore.setBooleanPref("flag_show_tutorial_first_time", false);
        }

        if (privateModePreference != null) {
            // getEntry() is the display text of the current value, and it becomes the list entry's
            // title.
            onPreferenceValueChanged(privateModePreference, privateModePreference.getEntry());
        }

        if (suggestionBarPreference != null) {
            onPreferenceValueChanged(suggestionBarPreference, suggestionBarPreference.getEntry());
            if (errorCorrectionPreference != null) {
                // Error correction is enabled only while the stored suggestion bar value equals
                // the "on" value.
                errorCorrectionPreference.setEnabled(suggestionBarPreference.getValue()
                        .equals(getResources().getString(R.string.suggestion_bar_on_value)));
            }
        }

        if (autoCorrectionPreference != null) {
            onPreferenceValueChanged(autoCorrectionPreference, autoCorrectionPreference.getEntry());
        }

        if (autoCorrectionPreference != null && errorCorrectionPreference != null) {
            // Auto correction needs error correction both checked and enabled. So bar off disables
            // error correction, which in turn disables auto correction.
            autoCorrectionPreference.setEnabled(errorCorrectionPreference.isChecked() &&
                    errorCorrectionPreference.isEnabled());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Picks the action by comparing the clicked preference with each bound field in turn; the
     * first match wins. Most branches open an activity, a URL or a dialog, and several also send a
     * tracker event.
     */
    @Override
    public void onPreferenceClicked(Preference preference) {

        if (preference.equals(dictionaryPreference)) {
            startActivity(new Intent(this, DictionaryList.class));
        } else if (preference.equals(questionsPreference)) {
            TrackerManager.sendEvent("Dextr Info(About Dextr)", "Dextr Help",
                    "Dextr Questions and Feedback", 0, getApplicationContext());
            openUrl(getResources().getString(R.string.dextr_forum_url));
        } else if (preference.equals(websitePreference)) {
            TrackerManager.sendEvent("Dextr Info(About Dextr)", "Dextr Help",
                    "Dextr Website accessed", 0, getApplicationContext());
            openUrl(getResources().getString(R.string.dextr_url));
        } else if (preference.equals(helpPreference)) {
            TrackerManager.sendEvent("Dextr Info(About Dextr)", "Dextr Help",
                    "Dextr Help_Hints", 0, getApplicationContext());
            Intent intent = new Intent(this, DextrPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (preference.equals(ratePreference)) {
            TrackerManager.sendEvent("Dextr Info(About Dextr)", "Dextr Rate",
                    "Dextr Rated", 0, getApplicationContext());
            // Rate and update both open the app's own store listing, built from getPackageName().
            openUrl("market://details?id=" + getPackageName());
        } else if (preference.equals(updatePreference)) {
            TrackerManager.sendEvent("Dextr Info(About Dextr)", "Dextr Update",
                    "Dextr Checked for update", 0, getApplicationContext());
            openUrl("market://details?id=" + getPackageName());
        } else if (preference.equals(addonPreference)) {
            Intent intent = new Intent(this, AddOnTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (preference.equals(tutorialPreference)) {
            openTutorial();
        } else if (preference.equals(playGamePreference)) {
            if (landingPageIntent == null) {
                landingPageIntent = new Intent(this, LandingPageActivity.class);
            }
            startActivity(landingPageIntent);
        } else if (preference.equals(statsPreference)) {
            if (statsIntent == null) {
                statsIntent = new Intent(this, StatsActivity.class);
            }
            startActivity(statsIntent);
        } else if (preference.equals(privateModePreference)) {
            new PrivateModeDialog(this, privateModePreference).show();
            // For a DialogPreference, onActivityDestroy dismisses its built-in dialog if one is
            // showing. That leaves only the custom dialog opened on the line above.
            privateModePreference.onActivityDestroy();
        } else if (preference.equals(suggestionBarPreference)) {
            new SuggestionBarDialog(this, suggestionBarPreference).show();
            suggestionBarPreference.onActivityDestroy();
        } else if (preference.equals(autoCorrectionPreference)) {
            new AutoCorrectionDialog(this, autoCorrectionPreference).show();
            autoCorrectionPreference.onActivityDestroy();
        } else if (preference.equals(primaryLanguagePreference)) {
            if (languageSelector == null) {
                languageSelector = new DictionaryManager(this);
            }

            if (languageSelector != null) {
                languageSelector.loadLanguages();
                // The language dialog needs at least one enabled language; with none, a toast is
                // shown instead.
                if (languageSelector.getEnabledCount() >= 1) {
                    languageSelector.showLanguageDialog(getWindow().getCurrentFocus());
                } else {
                    Toast.makeText(this, getResources().getString(R.string.primary_language_toast), Toast.LENGTH_SHORT).show();
                }
            }
            primaryLanguagePreference.onActivityDestroy();
        } else if (preference.equals(sharePreference)) {
            Intent tellFriend = new Intent(this, ShareDialogActivity.class);
            tellFriend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(tellFriend);
        } else if (preference.equals(errorCorrectionPreference)) {
            // Applies the same chain as onResume, so auto correction follows the new state of
            // error correction at once.
            if (autoCorrectionPreference != null) {
                autoCorrectionPreference.setEnabled(errorCorrectionPreference.isChecked() && errorCorrectionPreference.isEnabled());
            }

            if (errorCorrectionPreference.isChecked() && errorCorrectionPreference.isEnabled()) {
                TrackerManager.sendEvent("Dextr Suggestions", "Word Correction",
                        "On", 0L, getApplicationContext());
            } else {
                TrackerManager.sendEvent("Dextr Suggestions", "Word Correction",
                        "Off", 0L, getApplicationContext());
            }
        } else if (preference.equals(adFreePreference)) {
            // A purchased app opens no dialog. An expired trial, hidden suggestion bar or
            // ad-sponsored state needs storage permission before the share dialog can open. A
            // running trial opens the purchase dialog.
            InAppBilling.InAppState inAppState = purchaseManager.getState();
            Dialog dialog = null;
            if (InAppBilling.InAppState.IN_APP_APP_PURCHASED != inAppState) {
                switch (inAppState) {
                    case IN_APP_TRIAL_PERIOD_EXPIRED:
                    case IN_APP_HIDE_SUGGESTION_BAR:
                    case IN_APP_CONTINUE_WITH_ADS:
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 1);
                            // Returns before updateTrialStatus. The dialog then opens from
                            // onRequestPermissionsResult if the user grants the permission.
                            return;
                        }
                        dialog = new ViralShareDialog(this, inAppState);
                        break;

                    case IN_APP_TRIAL_PERIOD_RUNNING:
                        dialog = new FreeTrialPurchaseDialog(this);
                        break;
                }

                if (dialog != null) {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
            updateTrialStatus();
        }
    }

    /**
     * Only retitles entries; stored values are untouched. The vibrate branch does nothing. For the
     * three list entries, newValue must not be null, because toString() is called on it, and
     * getEntry() returns null for a value that is not among the entries.
     */
    protected void onPreferenceValueChanged(Preference changedPreference, Object newValue) {
        if (changedPreference.equals(vibratePreference)) {
        } else if (changedPreference.equals(statsSwitchPreference)) {
            if (statsSwitchPreference.isChecked()) {
                statsSwitchPreference.setTitle(R.string.pref_stats_switch_title_on);
            } else {
                statsSwitchPreference.setTitle(R.string.pref_stats_switch_title_off);
            }
        } else if (changedPreference.equals(privateModePreference)) {
            privateModePreference.setTitle(newValue.toString());
        } else if (changedPreference.equals(autoCorrectionPreference)) {
            autoCorrectionPreference.setTitle(newValue.toString());
        } else if (changedPreference.equals(suggestionBarPreference)) {
            suggestionBarPreference.setTitle(newValue.toString());
        }
    }

    @Override
    public void onPreferenceChanged(String preferenceKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String value = sharedPreferences.getString("key_pref_keyboard_type", null);
        String selectedMode = sharedPreferences.getString("key_pref_keyboardhand", null);
        String selectedLayout = sharedPreferences.getString("key_pref_keyboard_lay", null);

        if (value != null && preferenceKey.equalsIgnoreCase("key_pref_keyboard_type")) {
            // Only the keyboard type change reaches KeyboardController. The layout and hand
            // branches only send tracker events.
            KeyboardController.getInstance(this).setKeyboardType(value);
            if (value.equalsIgnoreCase(getString(R.string.keyboard_type_2))) {
                TrackerManager.sendEvent("Dextr Keyboard Layout", "Dextr keyboard layout",
                        "qwerty", 0, getApplicationContext());
            } else if (value.equalsIgnoreCase(getString(R.string.keyboard_type_1))) {
                TrackerManager.sendEvent("Dextr Keyboard Layout", "Dextr keyboard layout",
                        "Easy Abc", 0, getApplicationContext());
            }
        } else if (selectedLayout != null && preferenceKey.equalsIgnoreCase("key_pref_keyboard_lay")) {
            if (selectedLayout.equalsIgnoreCase(getString(R.string.keyboard_layout_1))) {
                TrackerManager.sendEvent("Dextr Keyboard Layout", "ABC Layout Type",
                        "Fingerz", 0, getApplicationContext());
            } else if (selectedLayout.equalsIgnoreCase(getString(R.string.keyboard_layout_2))) {
                TrackerManager.sendEvent("Dextr Keyboard Layout", "ABC Layout Type",
                        "Thumbz", 0, getApplicationContext());
            }
        } else if (selectedMode != null && preferenceKey.equalsIgnoreCase("key_pref_keyboardhand")) {
            if (selectedMode.equalsIgnoreCase(getString(R.string.keyboard_hand_mode_2))) {
                TrackerManager.sendEvent("Dextr Keyboard Layout", "ABC Layout Type",
                        "Left-Hand", 0, getApplicationContext());
            } else if (selectedMode.equalsIgnoreCase(getString(R.string.keyboard_hand_mode_1))) {
                TrackerManager.sendEvent("Dextr Keyboard Layout", "ABC Layout Type",
                        "Right-Hand", 0, getApplicationContext());
            }
        } else if (suggestionBarPreference != null && preferenceKey.equalsIgnoreCase(suggestionBarPreference.getKey())) {
            if (errorCorrectionPreference != null) {
                errorCorrectionPreference.setEnabled(suggestionBarPreference.getValue()
                        .equals(getResources().getString(R.string.suggestion_bar_on_value)));
                if (autoCorrectionPreference != null) {
                    autoCorrectionPreference.setEnabled(errorCorrectionPreference.isChecked() &&
                            errorCorrectionPreference.isEnabled());
                }
            }

            updateSuggestionBarSummary();
        } else if (preferenceKey.equalsIgnoreCase("key_pref_vibrate_on")) {
            if (vibratePreference.isChecked()) {
                TrackerManager.sendEvent("Dextr Feedback Feature", "Feedback Vibration",
                        "On", 0, getApplicationContext());
            } else {
                TrackerManager.sendEvent("Dextr Feedback Feature", "Feedback Vibration",
                        "Off", 0, getApplicationContext());
            }
        } else if (preferenceKey.equalsIgnoreCase("key_pref_sound")) {
            if (soundPreference.isChecked()) {
                TrackerManager.sendEvent("Dextr Feedback Feature", "Feedback Efficiency Sounds",
                        "On", 0, getApplicationContext());
            } else {
                TrackerManager.sendEvent("Dextr Feedback Feature", "Feedback Efficiency Sounds",
                        "Off", 0, getApplicationContext());
            }
        } else if (preferenceKey.equalsIgnoreCase("key_pref_sparke_star")) {
            if (starPreference.isChecked()) {
                TrackerManager.sendEvent("Dextr Feedback Feature", "Feedback Efficiency Stars",
                        "On", 0, getApplicationContext());
            } else {
                TrackerManager.sendEvent("Dextr Feedback Feature", "Feedback Efficiency Stars",
                        "Off", 0, getApplicationContext());
            }
        }
    }

    /**
     * Every input-method-changed broadcast schedules one delayed keyboard check, the same check
     * onResume schedules.
     */
    public class InputMethodChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkKeyboardEnabled();
        }
    }

    /**
     * Runs AdManager's trial check off the main thread and ignores its result. onPostExecute then
     * refreshes the ad-free text on the main thread.
     */
    private class AdInitTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            AdManager.getInstance().isTrialOver(DexterIMESettings.this);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // isDestroyed is consulted only on JELLY_BEAN_MR2 and later. Below that, isFinishing
            // alone keeps the refresh off a closing activity.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ||
                    !isDestroyed()) && !isFinishing()) {
                updateTrialStatus();
            }
        }
    }
}
