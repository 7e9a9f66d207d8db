/*
 * Guides the user through enabling and selecting the Dextr input method, then routes on to the
 * next installation screen. The enable button opens a promise dialog. Its OK button opens the
 * system input method settings and starts a 500 ms poll that closes those settings once Dextr is
 * enabled. On return, onResume shows the system picker if Dextr is enabled but not yet the
 * default. A receiver for input method change broadcasts, registered 2 s after creation, calls
 * proceedToNextStep, which either shows the picker again or records the keyboard as set and starts
 * the next screen. Creation also requests write-external-storage permission unless a purchase is
 * found, with a retry/deny dialog when it is refused.
 */
package com.rensatia.android.dextrlite.install.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.inapp.PurchaseChecker;
import com.rensatia.android.dextrlite.install.dialog.PrivacyPolicyDialog;
import com.rensatia.android.dextrlite.settings.AgreementDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This Activity shows a dialog to inform user to enable the Dextr keyboard into the system.
 */

public class InstallationStepA extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate before the first permission request, so onRequestPermissionsResult can
     * always show or dismiss it.
     */
    private Dialog noPermissionDialog;
    private SharedPreferences defaultPrefs;
    
    /**
     * Used only by proceedToNextStep. onDestroy clears only handler, so tasks posted here are not
     * removed when the activity is destroyed.
     */
    private final Handler delayHandler = new Handler();

    /**
     * Non-cancelable dialog whose OK button is the only place that launches the input method
     * settings and starts pollRunnable.
     */
    private class PromiseDialog extends Dialog implements View.OnClickListener {

        private TextView titleView;
        private TextView descriptionView;
        private TextView privacyPolicyLink;
        private Button okButton;
        private PrivacyPolicyDialog privacyPolicyDialog;

        private final Context context;

        private PromiseDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_ok:
                    Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    // The request code lets pollRunnable close this settings screen with
                    // finishActivity and lets onActivityResult recognise the return.
                    InstallationStepA.this.startActivityForResult(intent, REQUEST_CODE_IMEINSTALL);
                    // The first check runs 500 ms after launch; pollRunnable keeps rescheduling
                    // itself until Dextr shows up as enabled.
                    handler.postDelayed(pollRunnable, 500);
                    dismiss();
                    break;
                case R.id.privacy_policy_text:
                    // A new privacy dialog is built on each tap, and the promise dialog stays open
                    // underneath it.
                    privacyPolicyDialog = new PrivacyPolicyDialog(context);
                    privacyPolicyDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    privacyPolicyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    privacyPolicyDialog.show();
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window feature must be requested before setContentView adds content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dextr_promise_dialog);

            okButton = (Button) findViewById(R.id.button_ok);
            okButton.setOnClickListener(this);

            privacyPolicyLink = (TextView) findViewById(R.id.privacy_policy_text);
            privacyPolicyLink.setOnClickListener(this);

            titleView = (TextView) findViewById(R.id.tv_promise_dialog_title);
            descriptionView = (TextView) findViewById(R.id.tv_promise_dialog_description);

            // Html.fromHtml lets these string resources carry markup such as bold text.
            titleView.setText(Html.fromHtml(context.getString(R.string.promise_dialog_title)));
            descriptionView.setText(Html.fromHtml(context.getString(R.string.promise_dialog_description)));

        }
    }

    private static final int REQUEST_CODE_IMEINSTALL = 100;
    private InputMethodChangeReceiver inputMethodReceiver;

    /**
     * This Handler polls for the dextr ime being enabled
     */
    private final Handler handler = new Handler();
    /**
     * Runs on handler every 500 ms. Once Dextr is enabled it finishes the settings activity
     * started with REQUEST_CODE_IMEINSTALL, which delivers onActivityResult, and stops. Otherwise
     * it only stops when onDestroy clears handler.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isImeEnabled()) {
                finishActivity(REQUEST_CODE_IMEINSTALL);
                // Removes any other queued copy, for example a second chain started by tapping OK
                // twice.
                handler.removeCallbacks(pollRunnable);
            } else {
                handler.postDelayed(pollRunnable, 500);
            }
        }
    };

    // Runs when the enable keyboard button is clicked
    private void enableKeyboard() {
        // Three cases. If Dextr is not enabled, the promise dialog is shown. If it is enabled but
        // not the default, the system picker opens directly. If it is both, the button does
        // nothing.
        if (!isImeEnabled()) {
            PromiseDialog promiseDialog = new PromiseDialog(this);
            Window window = promiseDialog.getWindow();
            // getWindow can return null; the feature request must happen before show.
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }

            // Back and outside taps are ignored, so the dialog closes only through OK.
            promiseDialog.setCancelable(false);
            promiseDialog.setCanceledOnTouchOutside(false);
            promiseDialog.show();

        } else if (isImeEnabled() && !isKeyboardSelected()) {
            InputMethodManager inputMethodService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodService.showInputMethodPicker();
        }

    }


    /**
     * This receiver listens for {@link Intent#ACTION_INPUT_METHOD_CHANGED} and proceeds to the
     * next step accordingly
     */
    public class InputMethodChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires for any input method change, not only one involving Dextr; proceedToNextStep
            // decides from the current state.
            proceedToNextStep();
        }
    }

    /**
     * Returns true if the manager is reporting Dextr as enabled<br>
     * It is possible for this method to return true despite Dextr not being selected
     *
     * @return true if the IME is enabled
     */
    private boolean isImeEnabled() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // An empty list leaves the result false. Ids are compared case-insensitively against the
        // fixed component id of the Dextr service.
        List<InputMethodInfo> imeList = manager.getEnabledInputMethodList();
        boolean isImeEnabled = false;
        for (int i = 0; i < imeList.size(); i++) {
            InputMethodInfo info = imeList.get(i);
            if (info.getId().equalsIgnoreCase("com.rensatia.android.dextr/com.rensatia.android.dextrlite.keyboards.DextrIME")) {
                isImeEnabled = true;
                break;
            }
        }
        return isImeEnabled;
    }

    /**
     * Set by onActivityResult when settings close with Dextr enabled but not the default.
     * onResume, which runs after onActivityResult, consumes it to show the picker once.
     */
    private boolean returnedFromSettings;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_IMEINSTALL:
                if (isImeEnabled() && !isKeyboardSelected()) {
                    returnedFromSettings = true;
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            // The flag is cleared only when this task runs 100 ms later. If onDestroy clears
            // handler first, the flag stays set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.showInputMethodPicker();
                    returnedFromSettings = false;
                }
            }, 100);

        }
    }

    /**
     * Returns true if the manager is reporting that that dextr keyboard is currently selected
     *
     * @return true if currently selected keyboard
     */
    private boolean isKeyboardSelected() {
        // Delegates to GameHelper, while isImeEnabled scans the enabled list itself.
        return GameHelper.isDefaultInputMethod(this);
    }

    private void registerInputMethodReceiver() {
        IntentFilter newIntentFilter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        inputMethodReceiver = new InputMethodChangeReceiver();
        // onDestroy unregisters the receiver held here; it is null until the delayed task in
        // onCreate has run.
        registerReceiver(inputMethodReceiver, newIntentFilter);
    }

    /**
     * Proceeds to the installation Step 2 or homescreen based on if
     * the dextr IME is defined as currently selected keyboard
     */
    private void proceedToNextStep() {
        // Runs 200 ms after each broadcast. If Dextr is enabled but not the default, the picker is
        // shown again. If it is enabled and the default, the progress is recorded and the activity
        // moves on. If it is not enabled, nothing happens.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loaded lazily on the first call.
                if (installationPrefs == null) {
                    installationPrefs = getSharedPreferences("Installation_Steps", Context.MODE_PRIVATE);
                }
                // show the picker until Dextr is the selected keyboard, then move on
                if (GameHelper.isInputMethodEnabled(InstallationStepA.this)
                        && !GameHelper.isDefaultInputMethod(InstallationStepA.this)) {
                    InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imeManager.showInputMethodPicker();
                } else if (GameHelper.isInputMethodEnabled(InstallationStepA.this)
                        && GameHelper.isDefaultInputMethod(InstallationStepA.this)) {
                    SharedPreferences.Editor editor = installationPrefs.edit();
                    editor.putBoolean("Keyboard Set", true);
                    editor.apply();
                    Intent intent;
                    // InstallationStepB's Next button writes Keyboard_layout as true. A user who
                    // has already chosen a layout goes to HomeScreenStepActivity instead of
                    // repeating step B.
                    if (installationPrefs.getBoolean("Keyboard_layout", false)) {
                        intent = new Intent(InstallationStepA.this, HomeScreenStepActivity.class);
                    } else {
                        intent = new Intent(InstallationStepA.this, InstallationStepB.class);
                    }
                    startActivity(intent);
                    // Finishing removes this step from the back stack.
                    finish();
                }
            }
        }, 200);

    }

    @Override
    public void onClick(View v) {
        Dialog agreementDialog = null;
        switch (v.getId()) {
            case R.id.bt_enable_keyboard:
                enableKeyboard();
                break;
            // No break: this case falls into default, which shows the agreement dialog. Any other
            // id reaches default with null, so nothing is shown.
            case R.id.tv_eula:
                agreementDialog = new AgreementDialog(this);
            default:
                if (null != agreementDialog) {
                    agreementDialog.show();
                }
                break;
        }
    }


    /**
     * Filled in by proceedToNextStep on first use.
     */
    private SharedPreferences installationPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_installation_step_a);

        TextView eulaTextView = (TextView) findViewById(R.id.tv_eula);
        eulaTextView.setText(Html.fromHtml(getString(R.string.eula)));

        // Setup the views
        ((Button) findViewById(R.id.bt_enable_keyboard)).setOnClickListener(this);
        eulaTextView.setOnClickListener(this);

        noPermissionDialog = new Dialog(this);
        final Dialog dialog = noPermissionDialog;
        dialog.setContentView(R.layout.no_permission_alert_dialogue);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final Activity activity = this;

        ((Button) dialog.findViewById(R.id.bt_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks again only when no purchase is found; otherwise the tap does nothing.
                if (!PurchaseChecker.isPurchased(activity)) {
                    // Request code 1 matches the case handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        ((Button) dialog.findViewById(R.id.bt_deny)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((DextrApplication) getApplicationContext()).setTrialOver(true);
                Log.e("InstallationStepA", "Write External Storage Permission Declined");
            }
        });

        // The receiver is registered after 2 s, so input method changes in the first 2 s are not
        // received. onDestroy removes this task if the activity is destroyed before then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerInputMethodReceiver();
                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(InstallationStepA.this);
                // Writes true only when the key is absent, so an existing stored value, even
                // false, is kept.
                if (!defaultPrefs.contains("clear_init_service")) {
                    defaultPrefs.edit().putBoolean("clear_init_service", true).apply();
                }
            }
        }, TimeUnit.SECONDS.toMillis(2));

        if (!PurchaseChecker.isPurchased(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onDestroy() {
        if (inputMethodReceiver != null) {
            unregisterReceiver(inputMethodReceiver);
            BusProvider.getBus().unregister(this);
        }
        // Drops the pending poll, the onResume picker task and the delayed registration task, all
        // of which were posted on handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults != null) && (grantResults.length > 0)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.i("InstallationStepA", "Write External Storage Permission Granted");
                        if (noPermissionDialog.isShowing()) {
                            noPermissionDialog.dismiss();
                        }
                        // ensureLicense's result becomes the application's trial-over flag.
                        boolean bAdTrialOver = AdManager.getInstance().ensureLicense(this);
                        Log.i("InstallationStepA", "bAdTrialOver: " + bAdTrialOver);
                        ((DextrApplication) getApplicationContext()).setTrialOver(bAdTrialOver);

                    } else {
                        // A first refusal shows the dialog. A refusal that arrives while it is
                        // showing, after Retry, dismisses it and logs the decline, so the dialog
                        // alternates with each refusal.
                        if (!noPermissionDialog.isShowing()) {
                            noPermissionDialog.show();
                        } else {
                            noPermissionDialog.dismiss();
                            Log.e("InstallationStepA", "Write External Storage Permission Declined");
                        }
                    }
                }
                break;
            }

            // Other request codes go to the default handling.
            default:
                // You can add other switch cases to request for other permissions
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

}
