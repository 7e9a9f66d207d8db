/*
 * Posts a localized share text with a landing-page link through the Twitter kit's tweet composer,
 * signing the user in first with a login button when there is no active session. onCreate reads
 * CALLED_FROM, registers uploadReceiver for the composer's broadcasts, sets the login callback and
 * calls startLogin; onDestroy unregisters the receiver. onClick builds the text and starts
 * ComposerActivity. The composer's outcome comes back as one of three broadcasts, each of which
 * opens a result dialog. A retry from a failure dialog reaches onAction, which reruns startLogin,
 * while closing or cancelling finishes the activity.
 */
package com.rensatia.android.dextrlite.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.inapp.dialogs.ViralShareSuccessDialog;
import com.rensatia.android.dextrlite.inapp.event.BillingEvent;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.util.Arrays;

public class TwitterViralActivity extends Activity implements View.OnClickListener, ViralShareSuccessDialog.Callback {

    private static final String TAG = TwitterViralActivity.class.getSimpleName();

    private TwitterLoginButton loginButton;

    /**
     * Read from the CALLED_FROM extra and false when absent; when true, a success is not credited
     * or posted, the share text drops the link, and share-specific messages are shown.
     */
    private boolean calledFrom;

    /**
     * Created as a field so that the same instance is registered in onCreate and unregistered in
     * onDestroy; it handles only the three composer actions added in registerUploadReceiver.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "Action : " + intent.getAction());

            switch (intent.getAction()) {
                case "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS":
                    // Only a share started outside the ad dialog credits AdManager and posts
                    // BillingEvent code 5.
                    if (!calledFrom) {
                        // Shared normally, not from the ad dialog
                        AdManager.getInstance().onViralShared(context.getApplicationContext());
                        BusProvider.getBus().post(new BillingEvent(5));
                    }
                    // The success dialog's button finishes the activity; its onClose does nothing,
                    // and a cancel still finishes through showResultDialog.
                    showResultDialog(R.string.success_viral_title, calledFrom ? R.string.share_success : R.string.success_dialog_message, R.string.ok, new ViralShareSuccessDialog.Callback() {
                        @Override
                        public void onClose() {
                            // Nothing
                        }

                        @Override
                        public void onAction(int id) {
                            finish();
                        }
                    }, ViralShareSuccessDialog.Result.SUCCESS);
                    break;
                case "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL":
                    // A cancelled compose and a failed upload pass this activity as the callback,
                    // so retry restarts the login and close finishes.
                    showResultDialog(R.string.alert_tweet_not_sent_title, calledFrom ? R.string.share_failure : R.string.login_tweet_description, R.string.viral_retry_button, TwitterViralActivity.this, ViralShareSuccessDialog.Result.FAIL);
                    break;
                case "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE":
                    showResultDialog(R.string.alert_tweet_connection_title, calledFrom ? R.string.share_failure : R.string.login_tweet_description, R.string.viral_retry_button, TwitterViralActivity.this, ViralShareSuccessDialog.Result.FAIL);
                    break;
            }
        }
    };

    /**
     * Shows a ViralShareSuccessDialog on a transparent window; back or an outside touch finishes
     * the activity, and its buttons report to mCallback.
     */
    private void showResultDialog(int titleId, int descriptionId, int btnText, ViralShareSuccessDialog.Callback mCallback, ViralShareSuccessDialog.Result result) {
        final Dialog dialog = new ViralShareSuccessDialog(this, getString(titleId), getString(descriptionId), getString(btnText), mCallback, result);
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    private void startLogin() {
        // Either open the login dialog or open the composer as twitter is already logged in
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null) {
            // With a session, login is skipped and onClick opens the composer directly; otherwise
            // a programmatic click starts the login, whose result reaches onActivityResult.
            onClick(loginButton);
        } else {
            //trigger the login procedure
            loginButton.callOnClick();
        }
    }

    private void registerUploadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        filter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");
        filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, filter);
        }
    }


    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onAction(int id) {
        // Retry, Try to login social for posting
        startLogin();
    }

    //handle the login
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login button sees every result so it can complete its own flow; RESULT_OK is taken
        // as signed in and the composer opens at once, and any other code shows the login failure
        // dialog.
        if(resultCode == Activity.RESULT_OK) {
            loginButton.onActivityResult(requestCode, resultCode, data);
            // at this stage the user is logged in
            onClick(loginButton);
        } else {
            loginButton.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "onActivityResult : cancelled");
            showResultDialog(R.string.alert_login_title, calledFrom ? R.string.share_twitter_login_failed : R.string.login_tweet_description, R.string.viral_retry_button, this, ViralShareSuccessDialog.Result.FAIL);
        }
    }

    @Override
    public void onClick(View v) {

        TwitterSession session = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
        String shareContent = getResources().getString(R.string.share_default_text);

        //Get the language
        String language = getResources().getConfiguration().locale.getLanguage();

        // Get the keyboard layout
        String type = "abc";
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // A stored value equal to keyboard_type_1, ignoring case, gives "abc"; any other value,
        // including the default, is compared the same way and otherwise gives "qwerty".
        String keyboard_type = getPrefs.getString("key_pref_keyboard_type", type);
        if (keyboard_type.equalsIgnoreCase(getString(R.string.keyboard_type_1))) {
            type = "abc";
        } else {
            type = "qwerty";
        }

        String[] languages = getResources().getStringArray(R.array.landing_page_languages);
        String[] twitterAbcLandingPages = getResources().getStringArray(R.array.twitter_abc_landing_pages);
        String[] twitterQwertyLandingPages = getResources().getStringArray(R.array.twitter_qwerty_landing_pages);

        if (!Arrays.asList(languages).contains(language)) {
            language = "en";
        }
        // index is the language's position in landing_page_languages, and both landing-page arrays
        // are read at that same position, so their entries must line up with that list one for
        // one.
        int index = Arrays.asList(languages).indexOf(language);

        // Append the landing page URL
        shareContent += " ";
        // For example, with type "qwerty" and the language at position 2, a space and
        // twitter_qwerty_landing_pages[2] are appended to the default text.
        shareContent += type.equalsIgnoreCase("abc") ? twitterAbcLandingPages[index] : twitterQwertyLandingPages[index];

        if (calledFrom) {
            // From the ad dialog the text is reset to share_default_text alone, so the appended
            // link is dropped.
            shareContent = getString(R.string.share_default_text);
        }

        // The composer gets the active session, the built text and the "#dextr" hashtag; its
        // result comes back only through uploadReceiver's broadcasts.
        final Intent intent = new ComposerActivity.Builder(this)
                .session(session)
                .text(shareContent)
                .hashtags(new String[]{"#dextr"})
                .createIntent();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_viral_activity);

        calledFrom = getIntent().getBooleanExtra("CALLED_FROM", false);

        // Register the receiver
        registerUploadReceiver();

        loginButton = (TwitterLoginButton) findViewById(R.id.login_button);
        loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d(TAG, "SUCCESS");
                // Success only hides the button; the composer is opened from onActivityResult
                // after the result is handed to the button.
                loginButton.setVisibility(View.GONE);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d(TAG, "FAILURE : " + exception.getMessage());
                // A failed login shows the retry dialog with this activity as its callback.
                showResultDialog(R.string.alert_login_title, calledFrom ? R.string.share_twitter_login_failed : R.string.login_tweet_description, R.string.viral_retry_button, TwitterViralActivity.this, ViralShareSuccessDialog.Result.FAIL);
            }
        });

        startLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister the receiver
        unregisterReceiver(uploadReceiver);
    }
}
