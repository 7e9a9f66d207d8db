/*
 * Shares a localized landing-page link through the Facebook SDK share dialog, logging in with
 * publish permissions first when there is no current access token. onCreate reads the CALLED_FROM
 * extra, creates one CallbackManager, registers the login callback on it and calls startLogin.
 * onActivityResult hands every result to that manager so the login and share callbacks fire. A
 * successful login leads to shareLink, and a failed or cancelled login or share opens a result
 * dialog whose retry button reruns startLogin. Closing or cancelling that dialog finishes the
 * activity.
 */
package com.rensatia.android.dextrlite.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.inapp.dialogs.ViralShareSuccessDialog;
import com.rensatia.android.dextrlite.inapp.event.BillingEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FacebookViralActivity extends Activity implements ViralShareSuccessDialog.Callback {

    private static final String TAG = FacebookViralActivity.class.getSimpleName();

    /**
     * A single manager shared by the login and share callbacks; it is created in onCreate before
     * either callback is registered on it.
     */
    private CallbackManager callbackManager;

    /**
     * Read from the CALLED_FROM intent extra and false when absent; when true, a success is not
     * reported to AdManager or the bus, and the share-specific message strings are shown.
     */
    private boolean calledFrom;

    /**
     * Shows a ViralShareSuccessDialog on a transparent window; back or an outside touch cancels it
     * and finishes the activity, while its buttons report to mCallback.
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

        // Either open the login dialog or share the link as fb is already logged in
        if (AccessToken.getCurrentAccessToken() == null) {
            //Request Facebook WritePermission
            LoginManager.getInstance().logInWithPublishPermissions(this, null);

        } else {
            // A token is already present, so the link is shared at once; without one, shareLink
            // runs later from the login callback's onSuccess.
            shareLink();
        }
    }

    private void shareLink() {
        //Define the content for the post
        ShareLinkContent.Builder postBuilder = new ShareLinkContent.Builder();

        // The landing pages
        String langFbUrl = getResources().getString(R.string.landingpage_url);

        //Get the language
        String language = getResources().getConfiguration().locale.getLanguage();

        // Get the keyboard layout
        String type = "abc";
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The stored keyboard type defaults to "abc"; a value equal to keyboard_type_1, ignoring
        // case, gives "abc" and any other value gives "qwerty".
        String keyboard_type = getPrefs.getString("key_pref_keyboard_type", type);
        if (keyboard_type.equalsIgnoreCase(getString(R.string.keyboard_type_1))) {
            type = "abc";
        } else {
            type = "qwerty";
        }

        // Localised URL
        String[] languages = getResources().getStringArray(R.array.landing_page_languages);
        String localLangUrl = "";
        // A device language missing from landing_page_languages falls back to "en", so the URL
        // always receives a listed language code.
        if (!Arrays.asList(languages).contains(language)) {
            language = "en";
        }
        // Every occurrence of the words "language" and "keyboardtype" in the landing-page string
        // is replaced; for example a listed "de" locale with a non-matching keyboard preference
        // yields "de" and "qwerty" in those places.
        localLangUrl = langFbUrl.replaceAll("language", language);
        localLangUrl = localLangUrl.replaceAll("keyboardtype", type);

        postBuilder.setContentUrl(Uri.parse(localLangUrl));

        final ShareLinkContent postContent = postBuilder.build();

        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e(TAG, "FB Post Success");

                // Only a share started outside the ad dialog credits the viral share with
                // AdManager and posts BillingEvent code 5.
                if (!calledFrom) {
                    // Shared normally, not from the ad dialog
                    AdManager.getInstance().onViralShared(getApplicationContext());

                    BusProvider.getBus().post(new BillingEvent(5));
                }

                // On success the dialog's button finishes the activity and its onClose does
                // nothing; back or an outside touch still finishes through showResultDialog's
                // cancel listener.
                showResultDialog(R.string.success_viral_title, calledFrom ? R.string.share_success : R.string.success_dialog_message, R.string.ok, new ViralShareSuccessDialog.Callback() {
                    @Override
                    public void onClose() {
                        // Do nothing
                    }

                    @Override
                    public void onAction(int id) {
                        finish();
                    }
                }, ViralShareSuccessDialog.Result.SUCCESS);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "FB Post Canceled");
                // Failures pass this activity as the dialog callback, so retry reruns startLogin
                // through onAction and close finishes.
                showResultDialog(R.string.alert_fbpost_not_sent_title, calledFrom ? R.string.share_failure : R.string.login_tweet_description, R.string.viral_retry_button, FacebookViralActivity.this, ViralShareSuccessDialog.Result.FAIL);
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "Fb Post Error: " + e.getMessage());
                showResultDialog(R.string.alert_fbpost_connection_title, calledFrom ? R.string.share_failure : R.string.login_tweet_description, R.string.viral_retry_button, FacebookViralActivity.this, ViralShareSuccessDialog.Result.FAIL);
            }
        };

        ShareDialog shareDialog = new ShareDialog(this);

        //Show the sharedialog
        shareDialog.show(postContent, ShareDialog.Mode.AUTOMATIC);

        // Registering on callbackManager is what lets the share outcome arrive here through
        // onActivityResult.
        shareDialog.registerCallback(callbackManager, facebookCallback);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, neither the login callback nor the share callback registered on
        // callbackManager would receive its result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        calledFrom = getIntent().getBooleanExtra("CALLED_FROM", false);

        callbackManager = CallbackManager.Factory.create();

        //Initiate login procedure
        FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "FB Login SUCCESS");
                shareLink();
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "FB Login Canceled");
                // Cancel and error show the same retry dialog and differ only in the log text.
                showResultDialog(R.string.alert_login_title2, calledFrom ? R.string.share_facebook_login_failed : R.string.login_tweet_description, R.string.viral_retry_button, FacebookViralActivity.this, ViralShareSuccessDialog.Result.FAIL);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "FB Login Error: "+ exception.getMessage());
                showResultDialog(R.string.alert_login_title2, calledFrom ? R.string.share_facebook_login_failed : R.string.login_tweet_description, R.string.viral_retry_button, FacebookViralActivity.this, ViralShareSuccessDialog.Result.FAIL);
            }
        };

        // Registered before startLogin so that a login started there reports through
        // loginCallback.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

        startLogin();
    }
}
