/*
 * Serves as the home screen once keyboard setup is done. onCreate sends the user back to install
 * step A or B when the keyboard is not enabled or the tutorial is not passed and the saved step
 * flags show an unfinished step. Otherwise it shows the home layout with the dictionary state,
 * seeds default preferences and listens for input-method changes. The keyboardSet and
 * keyboardLayoutSet fields mirror the "Installation_Steps" preferences. They drive
 * checkKeyboardState (run on every resume) and the receiver, which either re-route or rebuild the
 * layout. Unpurchased installs are asked for external-storage write permission, with a retry/deny
 * dialog after a refusal.
 */
package com.rensatia.android.dextrlite.install.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.game.activity.LandingPageActivity;
import com.rensatia.android.dextrlite.inapp.PurchaseChecker;
import com.rensatia.android.dextrlite.notepad.activity.NotepadActivity;
import com.rensatia.android.dextrlite.settings.DexterIMESettings;
import com.rensatia.android.dextrlite.settings.DextrPreferenceManager;
import com.rensatia.android.dextrlite.settings.IntroduceActivity;
import com.rensatia.android.dextrlite.settings.SettingsRedirectActivity;

public class HomeScreenStepActivity extends AppCompatActivity
        implements View.OnClickListener,
        SettingsRedirectActivity.PreferenceCallback{

    /**
     * launchIntent is assigned only in onCreate after the routing checks; the receiver and
     * checkKeyboardState read its "dictionary_name" extra. stepAIntent is created lazily on the
     * first goToStepA call.
     */
    private Intent launchIntent, stepAIntent;
    /**
     * In-memory copies of the "Keyboard Set" and "Keyboard_layout" preferences, loaded in onCreate
     * and set true together once the keyboard is confirmed as default.
     */
    private boolean keyboardSet, keyboardLayoutSet;
    private Dialog keyboardDialog, permissionDialog;
    /**
     * Created with the activity, so it binds to the main thread's looper and the receiver's
     * delayed runnables can touch views.
     */
    private final Handler handler = new Handler();
    private InputMethodReceiver inputReceiver;
    /**
     * Opened at the start of onCreate, before any early return, so checkKeyboardState can rely on
     * it on every resume.
     */
    private SharedPreferences installPrefs;

    /**
     * Writes defaults only for keys that are absent, except the candidate-view flag, which is
     * forced true whenever it reads false. The manager is registered with this activity as its
     * callback target.
     */
    private void applyDefaultSettings () {

        DextrPreferenceManager pref = new DextrPreferenceManager(
                HomeScreenStepActivity.this.getApplicationContext(),
                HomeScreenStepActivity.this);
        pref.registerListener();

        if (!pref.getBooleanPref("key_pref_has_candidate_view")) {
            pref.setBooleanPref("key_pref_has_candidate_view", true);
        }

        if (!pref.hasPref("key_pref_addon_available")) {
            pref.setIntPref("key_pref_addon_available", 0);
        }

        if (!pref.hasPref("key_pref_list_addon_service")) {
            // The first entry of the pref_services_entries array becomes the default add-on
            // service.
            pref.setStringPref("key_pref_list_addon_service",
                    getResources().getStringArray(R.array.pref_services_entries)[0]);
        }

        if (!pref.hasPref("key_pref_candidate_scale_size")) {
            pref.setFloatPref("key_pref_candidate_scale_size", 1.0f);
        }
    }

    private void registerInputReceiver () {

        IntentFilter inputFilter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        inputReceiver = new InputMethodReceiver();
        registerReceiver(inputReceiver, inputFilter);
    }

    /**
     * Looks views up in the current content view, so it must run after every setContentView; it
     * rebinds the four tiles to onClick each time. For a name such as "English", the
     * dictionary_downloaded format string is filled with it and the "good to go" texts are shown.
     * A null or empty name shows only the generic description.
     */
    private void showDictionaryState (String dictionaryName) {

        LinearLayout playGame = (LinearLayout) findViewById(R.id.rl_play_game);
        LinearLayout openTextPad = (LinearLayout) findViewById(R.id.rl_open_textpad);
        LinearLayout goSettings = (LinearLayout) findViewById(R.id.rl_go_to_settings);
        LinearLayout takeTutorial = (LinearLayout) findViewById(R.id.rl_take_tutorial);
        TextView dictionaryState = (TextView) findViewById(R.id.tv_downloaded_dictionary_text);
        TextView homeScreenDescription = (TextView) findViewById(R.id.tv_home_screen_description);
        TextView awesomeGoodToGo = (TextView) findViewById(R.id.tv_awesome_good_to_go);
        TextView text = (TextView) findViewById(R.id.tv_lets_get_texting);

        playGame.setOnClickListener(this);
        openTextPad.setOnClickListener(this);
        goSettings.setOnClickListener(this);
        takeTutorial.setOnClickListener(this);

        if (dictionaryName != null && !dictionaryName.equals("")) {

            dictionaryState.setVisibility(View.VISIBLE);
            homeScreenDescription.setVisibility(View.GONE);
            awesomeGoodToGo.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            dictionaryState.setText(String.format(getString(R.string.dictionary_downloaded), dictionaryName)) ;

        } else {

            awesomeGoodToGo.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            dictionaryState.setVisibility(View.GONE);
            homeScreenDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new dialog only when none is showing, so repeated resumes never stack dialogs. The
     * dialog cannot be cancelled; its single button opens the system input-method picker only if
     * this keyboard is not already default, and dismisses the dialog in both cases.
     */
    private void showSetKeyboardDialog (){

        if (keyboardDialog == null || !keyboardDialog.isShowing()) {

            keyboardDialog = new Dialog(this);
            keyboardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            keyboardDialog.setContentView(R.layout.popup_set_default_dextr);
            keyboardDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            keyboardDialog.setCancelable(false);
            keyboardDialog.setCanceledOnTouchOutside(false);
            keyboardDialog.show();
            Button setKeyboard = (Button) keyboardDialog.findViewById(R.id.bt_dialog_go_to_settings);
            setKeyboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isDextrDefaultKeyboard = GameHelper.isDefaultInputMethod(HomeScreenStepActivity.this);

                    if (!isDextrDefaultKeyboard) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputMethodManager.showInputMethodPicker();
                    }
                    keyboardDialog.dismiss();
                }
            });
        }
    }

    /**
     * finish() removes this screen from the back stack, so leaving step A does not return here.
     */
    private void goToStepA () {

        if (stepAIntent == null)
            stepAIntent = new Intent(HomeScreenStepActivity.this, InstallationStepA.class);

        startActivity(stepAIntent);
        finish();
    }

    private void goToStepB() {

        Intent stepBIntent = new Intent(HomeScreenStepActivity.this, InstallationStepB.class);
        startActivity(stepBIntent);
        finish();
    }

    /**
     * Compares the enabled/default state of this keyboard against the dialog state. If it is
     * neither enabled nor default, the step flag is cleared and the user goes back to step A. If
     * it is enabled but not default, the set-keyboard dialog is shown. Any other state acts only
     * while that dialog is still showing.
     */
    private void checkKeyboardState (){

        SharedPreferences.Editor editor = installPrefs.edit();
        boolean isDextrEnabledKeyboard = GameHelper.isInputMethodEnabled(HomeScreenStepActivity.this);
        boolean isDextrDefaultKeyboard = GameHelper.isDefaultInputMethod(HomeScreenStepActivity.this);

        if (!isDextrEnabledKeyboard && !isDextrDefaultKeyboard) {

            editor.putBoolean("Keyboard Set", false);
            editor.apply();
            goToStepA();

        } else if (isDextrEnabledKeyboard && !isDextrDefaultKeyboard)
            showSetKeyboardDialog();
        else if (keyboardDialog != null && keyboardDialog.isShowing()){

            // Reached when the keyboard became default while the dialog was up, for example after
            // a choice in the picker. Both steps are recorded as done in prefs and fields, and the
            // home layout is rebuilt.
            editor.putBoolean("Keyboard Set", true);
            editor.putBoolean("Keyboard_layout", true);
            editor.apply();
            keyboardSet = true;
            keyboardLayoutSet = true;
            // setContentView discards the old views, so showDictionaryState must run again to
            // refill texts and reattach click listeners.
            setContentView(R.layout.activity_home_screen_step);
            String dictionaryName = launchIntent.getStringExtra("dictionary_name");
            showDictionaryState(dictionaryName);
            keyboardDialog.dismiss();
        }
    }

    @Override
    public void onPreferenceClicked(Preference preference) {

    }

    @Override
    public void onPreferenceChanged(String key) {

    }

    /**
     * Each tile starts its screen without finishing this one, so Back returns to the home screen.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.rl_play_game:
                startActivity(new Intent(HomeScreenStepActivity.this, LandingPageActivity.class));
                break;
            case R.id.rl_open_textpad:
                startActivity(new Intent(HomeScreenStepActivity.this, NotepadActivity.class));
                break;
            case R.id.rl_go_to_settings:
                startActivity(new Intent(HomeScreenStepActivity.this, DexterIMESettings.class));
                break;
            case R.id.rl_take_tutorial:
                startActivity(new Intent(HomeScreenStepActivity.this, IntroduceActivity.class));
                break;
        }
    }

    /**
     * Defers each broadcast by 100 ms through the activity's handler, so the checks run on the
     * main thread after the system has applied the change.
     */
    public class InputMethodReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Once the keyboard is both enabled and default, the user goes to step B if
                    // the layout step is not recorded, otherwise the home layout is rebuilt. In
                    // every other state the decision is left to checkKeyboardState.
                    if (intent.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {

                        if (GameHelper.isInputMethodEnabled(HomeScreenStepActivity.this)
                                && GameHelper.isDefaultInputMethod(HomeScreenStepActivity.this)) {

                            if (!keyboardLayoutSet)
                                goToStepB();
                            else {
                                setContentView(R.layout.activity_home_screen_step);
                                String dictionary = launchIntent.getStringExtra("dictionary_name");
                                showDictionaryState(dictionary);
                            }
                        } else
                            checkKeyboardState();
                    } else {

                        if (keyboardSet && keyboardLayoutSet) {

                            setContentView(R.layout.activity_home_screen_step);
                            String dictionaryName = launchIntent.getStringExtra("dictionary_name");
                            showDictionaryState(dictionaryName);
                            applyDefaultSettings();
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * The routing must come before setContentView and registerInputReceiver. An early return
     * leaves launchIntent and inputReceiver null, and onDestroy checks for that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installPrefs = getSharedPreferences("Installation_Steps", Context.MODE_PRIVATE);
        keyboardSet = installPrefs.getBoolean("Keyboard Set", false);
        keyboardLayoutSet = installPrefs.getBoolean("Keyboard_layout", false);
        boolean isDextrEnabled = GameHelper.isInputMethodEnabled(this);
        boolean hasPassedTutorial = GameHelper.hasPassedTutorial(this);

        // Return to the first unfinished installation step
        if (!isDextrEnabled || !hasPassedTutorial) {
            // For example, with the keyboard disabled: "Keyboard Set" false leads to step A.
            // "Keyboard Set" true with "Keyboard_layout" false leads to step B. Both true falls
            // through and the home screen is shown anyway.
            if (!keyboardSet) {
                goToStepA();
                return;
            }

            if (!keyboardLayoutSet)
            {
                goToStepB();
                return;
            }
        }

        launchIntent = getIntent();
        setContentView(R.layout.activity_home_screen_step);
        String dictionaryName = launchIntent.getStringExtra("dictionary_name");
        showDictionaryState(dictionaryName);
        applyDefaultSettings();
        // Registered only on the non-routing path and unregistered in onDestroy.
        registerInputReceiver();

        // The dialog is built here but shown only from onRequestPermissionsResult after a denial.
        permissionDialog = new Dialog(this);
        permissionDialog.setContentView(R.layout.no_permission_alert_dialogue);
        final Dialog tempDialogue = permissionDialog;
        permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);

        Button btRetry = (Button) permissionDialog.findViewById(R.id.bt_retry);
        btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry asks again with the same request code 1, so the answer returns through
                // onRequestPermissionsResult; purchased installs skip the request.
                if (!PurchaseChecker.isPurchased(HomeScreenStepActivity.this))
                    ActivityCompat.requestPermissions(HomeScreenStepActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
            }
        });

        Button btDeny = (Button) permissionDialog.findViewById(R.id.bt_deny);
        btDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deny closes the dialog and marks the trial as over in the application object.
                tempDialogue.dismiss();
                ((DextrApplication) getApplicationContext()).setTrialOver(true);
                Log.e("HomeScreenStepActivity", "Write External Storage Permission Declined");
            }
        });

        // The permission is requested only when the app is not purchased and the permission is
        // currently denied.
        if (!PurchaseChecker.isPurchased(this)){

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // inputReceiver is null when onCreate returned early, and unregistering a receiver that
        // was never registered would throw.
        if (inputReceiver != null)
            unregisterReceiver(inputReceiver);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Code 1 is the storage request made both in onCreate and by the retry button; any other
        // code goes to the superclass.
        switch (requestCode) {
            case 1:
            {
                // An empty result array, which occurs when the request is interrupted, is ignored.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.i("HomeScreenStepActivity", "Write External Storage Permission Granted");

                        if (permissionDialog.isShowing())
                            permissionDialog.dismiss();

                        // On grant, the value returned by AdManager's ensureLicense becomes the
                        // application's trial-over flag.
                        boolean bAdTrialOver = AdManager.getInstance().ensureLicense(this);
                        Log.i("HomeScreenStepActivity", "bAdTrialOver: " + bAdTrialOver);
                        ((DextrApplication) getApplicationContext()).setTrialOver(bAdTrialOver);
                    }
                    else
                    {
                        // The first denial shows the retry/deny dialog. A denial that arrives
                        // while it is already showing (after Retry) closes it and only logs,
                        // without changing the trial flag.
                        if (!permissionDialog.isShowing())
                            permissionDialog.show();
                        else
                        {
                            permissionDialog.dismiss();
                            Log.e("HomeScreenStepActivity", "Write External Storage Permission Declined");
                        }
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs after onCreate and on every return, such as from the picker or settings, so the
     * keyboard state is checked again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkKeyboardState();
    }
}
