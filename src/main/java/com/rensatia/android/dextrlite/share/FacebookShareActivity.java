/*
 * Lets a user already logged in to Facebook post a link to the app's web page with a typed status,
 * or log out. onCreate wires the toolbar back arrow, adds the current profile name to a label when
 * one is loaded, and sets two button handlers. The share handler builds a link post and hands it
 * to the Facebook SDK. The SDK's callback reports the outcome with a toast and an analytics event,
 * then closes the screen. Logging out also sends an event and closes the screen.
 */
package com.rensatia.android.dextrlite.share;

import android.net.Uri;
import android.os.Bundle;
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
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class FacebookShareActivity extends AppCompatActivity {
    /**
     * Read at click time rather than captured in onCreate, so edits made after the screen opens
     * are what gets shared.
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
        setContentView(R.layout.facebook);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_backspace_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView lblFacebookProfile = (TextView)findViewById(R.id.lblFacebookProfile);
        Button btnUpdateFBStatus = (Button)findViewById(R.id.btnUpdateFBStatus);
        Button btnLogoutFB = (Button)findViewById(R.id.btnLogoutFB);
        statusInput = (EditText)findViewById(R.id.txtUpdateFBStatus);

        // The profile is loaded after login, so it may not be there yet; the name is then left out.
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            // The name is appended to the layout's own label text, so a label "Profile" becomes
            // "Profile: \n A Name" with a line break before the name.
            lblFacebookProfile.setText(lblFacebookProfile.getText().toString() + ": \n " + profile.getName());
        }

        btnUpdateFBStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String status = statusInput.getText().toString();
                // A status made only of spaces trims to length 0, so it shows the empty-status
                // toast and nothing is sent; a non-blank status is sent untrimmed.
                if (status.trim().length() > 0) {

                    // The title and URL come from string resources; only the description carries
                    // the user's text.
                    ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                            .setContentTitle(getResources().getString(R.string.pref_header_dextrkeypad))
                            .setContentDescription(status)
                            .setContentUrl(Uri.parse(getResources().getString(R.string.dextr_url)))
                            .build();


                    // ShareApi posts straight from the app with the current login, without opening
                    // a share dialog; the request runs in the background and its outcome arrives
                    // in exactly one of the three callback methods.
                    ShareApi.share(shareLinkContent, new FacebookCallback<Sharer.Result>() {
                                public void onSuccess(Sharer.Result result) {
                                    Toast.makeText(getApplicationContext(), R.string.share_success, Toast.LENGTH_LONG).show();
                                    // The event value is always 0; only the label tells success
                                    // from failure.
                                    TrackerManager.sendEvent("Dextr Share", "Facebook", "Dextr Shared", (long) 0, getApplicationContext());
                                    finish();
                                }

                                // A cancelled share is reported exactly like an error: failure
                                // toast, "Sharing Failed" event, and the screen closes.
                                public void onCancel() {
                                    Toast.makeText(getApplicationContext(), R.string.share_failure, Toast.LENGTH_LONG).show();
                                    TrackerManager.sendEvent("Dextr Share", "Facebook", "Sharing Failed", (long) 0, getApplicationContext());
                                    finish();
                                }

                                public void onError(FacebookException error) {
                                    Toast.makeText(getApplicationContext(), R.string.share_failure, Toast.LENGTH_LONG).show();
                                    TrackerManager.sendEvent("Dextr Share", "Facebook", "Sharing Failed", (long) 0, getApplicationContext());
                                    finish();
                                }
                            }
                    );
                }

                else {
                    Toast.makeText(getApplicationContext(), R.string.share_empty_status_label, Toast.LENGTH_SHORT).show();
                }
            }
        });



        btnLogoutFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the SDK's current login, so the profile lookup in onCreate finds no name
                // the next time this screen opens.
                LoginManager.getInstance().logOut();
                Log.i("DEXTRLITE_FACEBOOOK", "Logout from Facebook");

                AccessToken token = AccessToken.getCurrentAccessToken();

                // The logout event is sent whether or not a login existed before the click.
                TrackerManager.sendEvent("Dextr Share", "Facebook", "Logout", (long) 0, getApplicationContext());

                finish();
            }
        });
    }

}
