/*
 * Lets a user already signed in to Twitter post a tweet, or sign out. The tweet box is pre-filled
 * with default text and a landing-page link. onCreate picks the link from two resource arrays
 * using the device language and a saved keyboard-type preference, fills the input, and closes the
 * screen if no Twitter session is active; otherwise it shows the handle and wires the buttons.
 * Posting sends the typed text through the Twitter SDK's statuses service asynchronously. Success
 * closes the screen; a failure shows a toast and leaves it open so the text can be changed.
 */
package com.rensatia.android.dextrlite.share;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.util.Arrays;

import retrofit2.Call;

public class TwitterTweetActivity extends AppCompatActivity {
    /**
     * Read when the button is clicked, so the user's edits to the pre-filled text are what gets
     * posted.
     */
    private EditText statusInput;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_backspace_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView lblTwitterHandle = (TextView)findViewById(R.id.lblTwitterHandle);
        Button btnUpdateStatus = (Button)findViewById(R.id.btnUpdateStatus);
        Button btnLogout = (Button)findViewById(R.id.btnLogoutTwitter);
        statusInput = (EditText)findViewById(R.id.txtUpdateStatus);

        String defaultText = getResources().getString(R.string.share_default_text);

        // Get the language in which the landing page can be opened
        String language = getResources().getConfiguration().locale.getLanguage();

        // Get the type of Keyboard
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A placeholder; the branch below always replaces it with "abc" or "qwerty".
        String keyboardType =  " ";

        // An unset preference defaults to "abc". Only a value equal to the keyboard_type_1 string,
        // ignoring case, selects the abc pages; any other stored value selects qwerty.
        if (sharedPreferences.getString("key_pref_keyboard_type","abc")
                .equalsIgnoreCase(getString(R.string.keyboard_type_1))) {
            keyboardType = "abc";
        }
        else {
            keyboardType = "qwerty";
        }

        // Supported Languages, and Landing Pages
        String[] supported_languages = getResources().getStringArray(R.array.landing_page_languages);
        // Both page arrays are read with the same index as the language list, so entry i of each
        // belongs to supported_languages[i].
        String[] twitter_landing_pages_abc_keypad= getResources().getStringArray(R.array.twitter_abc_landing_pages);
        String[] twitter_landing_pages_qwerty_keypad= getResources().getStringArray(R.array.twitter_qwerty_landing_pages);

        // A language not in the list falls back to "en". For example, a device set to a language
        // missing from the list takes the page at the position of "en", so the list is expected to
        // contain "en".
        String landingLanguage = !Arrays.asList(supported_languages).contains(language)? "en": language;
        int index = Arrays.asList(supported_languages).indexOf(landingLanguage);
        String landingPageUrl = keyboardType.equalsIgnoreCase("abc")? twitter_landing_pages_abc_keypad[index]:
                                                                      twitter_landing_pages_qwerty_keypad[index];

        // Append landing page URL to default status
        statusInput.setText(defaultText + " " + landingPageUrl);


        // Without an active Twitter session there is no one to post as, so the screen closes.
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // Without an active session there is no account to post as, so the screen closes and
        // returns before any button is wired.
        if (session == null) {
            Toast.makeText(getApplicationContext(), R.string.share_twitter_login_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String userName = session.getUserName();
        // Appends the handle to the layout's label, so "Account" becomes "Account: @name".
        String lblTwitterHandleText = lblTwitterHandle.getText().toString() + ": @" + userName;
        lblTwitterHandle.setText(lblTwitterHandleText);

        btnUpdateStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String status = statusInput.getText().toString();

                // A status made only of spaces counts as empty and only shows a toast; a non-blank
                // status is posted untrimmed.
                if (status.trim().length() > 0) {
                    final StatusesService statusesService =  TwitterCore.getInstance().getApiClient().getStatusesService();

                    // Only the status text is supplied; every other update parameter is passed as
                    // null.
                    Call statusesServiceCall = statusesService.update(status, null, null, null, null, null, null, null, null);
                    // enqueue returns at once; exactly one of the two callback methods runs when
                    // the request ends.
                    statusesServiceCall.enqueue(new Callback<Tweet>() {
                        @Override
                        public void success(Result<Tweet> result) {
                            Log.i("DEXTRLITE_TWEET", "Tweet Successful");
                            Toast.makeText(getApplicationContext(), R.string.share_success, Toast.LENGTH_LONG).show();
                            finish();
                        }

                        @Override
                        public void failure(TwitterException exception) {


                            String exceptionMessage = exception.getMessage();

                            Log.e("DEXTRLITE_TWEET", exception.getMessage());

                            // The failure message is compared as an exact string. Only a message
                            // reading exactly "HTTP request failed, Status: 403" gets the
                            // dedicated toast; any other wording gets the generic one.
                            if ("HTTP request failed, Status: 403".equals(exceptionMessage)) {
                                Toast.makeText(getApplicationContext(), R.string.share_twitter_retweet_failure, Toast.LENGTH_LONG).show();
                            }
                            else {
                                // The screen stays open after a failure, so the user can edit and
                                // try again.
                                Toast.makeText(getApplicationContext(), R.string.share_failure, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.share_empty_status_label, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored session, so the next time this screen opens it finds no
                // session and closes at once.
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
                Log.i("DEXTRLITE_TWEET", "Logout from Twitter");

                // Logs the session right after clearing it, which is how the logout can be checked
                // in the log.
                Log.i("DEXTRLITE_TWEET", "Active Session : " + TwitterCore.getInstance().getSessionManager().getActiveSession());

                TrackerManager.sendEvent("Dextr Share", "Twitter", "Logout", (long) 0, getApplicationContext());

                finish();
            }
        });
    }
}
