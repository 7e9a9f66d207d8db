/*
 * Signs the user in to Google+ through a Play services client, then lets them share a link with a
 * typed status or sign out. The buttons start disabled. onStart checks Play services and connects,
 * and onConnected fills in the profile name and enables the buttons. onConnectionFailed and
 * onActivityResult drive the sign-in resolution loop. The resolvingError and connectionRequested
 * flags let only one resolution screen open at a time, and only while a connection is wanted.
 * onStop withdraws the request and disconnects. Sharing starts the Google+ share screen with an
 * intent and closes this one.
 */
package com.rensatia.android.dextrlite.share;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * The activity serves as the client's connection listener, failure listener and people-load
 * callback, so all client events come back to the methods below.
 */
public class GooglePlusShareActivity
    extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,ResultCallback<People.LoadPeopleResult>{
    /**
     * Built in onCreate, connected in onStart and after a resolution, and disconnected in onStop
     * or on logout.
     */
    private GoogleApiClient apiClient;
    /**
     * True while a sign-in resolution screen is open, so a further failure callback does not
     * launch a second one.
     */
    private boolean resolvingError = false;
    /**
     * Set just before connecting in onStart and cleared on connect, in onStop, or after a
     * resolution that neither succeeded nor was cancelled. Failures that arrive while it is false
     * are ignored.
     */
    private boolean connectionRequested = false;

    private TextView profileLabel;
    /**
     * The label's text from the layout, kept so the name is added to it once rather than to a
     * label that already shows a name.
     */
    private String profileLabelText;
    private TextView connectionStatusLabel;
    private Button updateButton;
    private Button logoutButton;
    private EditText statusInput;

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away after a suspension, whatever the cause code.
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("DEXTRLITE_GOOGLEPLUS", "onConnected:" + connectionHint);
        // The connection is made, so later failure callbacks no longer count as wanted and will
        // not open a resolution.
        connectionRequested = false;
        // Starts an asynchronous load of visible people; the result goes to onResult, which only
        // logs it or records a failure.
        Plus.PeopleApi.loadVisible(apiClient, null).setResultCallback(this);

        // A null person means the profile could not be read even though the client connected; the
        // screen then closes with a login-failed toast and the buttons stay disabled.
        if (Plus.PeopleApi.getCurrentPerson(apiClient)!= null) {

            String profileName =    Plus.PeopleApi.getCurrentPerson(apiClient).getDisplayName();
            // With a layout label of "Profile", this yields "Profile: A Name".
            profileName = profileLabelText + ": " + profileName;
            profileLabel.setText(profileName);

            updateButton.setEnabled(true);
            logoutButton.setEnabled(true);
            connectionStatusLabel.setVisibility(View.GONE);
        }
        else  {
            Log.e("DEXTRLITE_GOOGLEPLUS", "Could not resolve google profile details");
            Toast.makeText(getApplicationContext(), R.string.share_googleplus_login_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {


        Log.d("DEXTRLITE_GOOGLEPLUS", "onConnectionFailed:" + result);
        // Handles only the first failure of a wanted connection. A failure during an open
        // resolution, or after onConnected or onStop, is only logged.
        if (!resolvingError && connectionRequested) {
            if (result.hasResolution()) {
                try {
                    int SIGN_IN_REQUEST_CODE = 0;
                    // Opens the sign-in screen that can fix this failure; its result comes back to
                    // onActivityResult with request code 0. resolvingError is set only if the
                    // screen actually started.
                    result.startResolutionForResult(this, SIGN_IN_REQUEST_CODE);
                    resolvingError = true;
                }
                catch (IntentSender.SendIntentException e) {
                    Log.e("DEXTRLITE_GOOGLEPLUS", "Could not resolve ConnectionResult due to an exception .", e);
                    // If the resolution screen cannot be started, the flag is reset and a fresh
                    // connect is tried, which can fail again and lead back here.
                    resolvingError = false;
                    apiClient.connect();
                }
            }
            else {
                Log.e("DEXTRLITE_GOOGLEPLUS", "Could not resolve ConnectionResult." + result.getErrorCode());
                Toast.makeText(getApplicationContext(), R.string.share_googleplus_connection_failed_label, Toast.LENGTH_LONG).show();
                // A failure with no resolution ends the screen with a connection-failed toast.
                finish();
            }
        }
    }

    /**
     * Logs the loaded people and records a failed load as a failed share.
     */
    @Override
    public void onResult(final People.LoadPeopleResult loadPeopleMomentsResult) {
        // A status code of 0 means the load succeeded; any other code is logged and recorded as a
        // failed share.
        Status status = loadPeopleMomentsResult.getStatus();
        int statusCode = status.getStatusCode();
        if (statusCode == 0) {
            PersonBuffer personMomentBuffer = loadPeopleMomentsResult.getPersonBuffer();
            try {
                int count = personMomentBuffer.getCount();
                for (int i = 0; i < count; i++) {
                    Log.d("DEXTRLITE_GOOGLEPLUS", "Person "+ i + " name: " + personMomentBuffer.get(i).getDisplayName() +
                            " - id: " + personMomentBuffer.get(i).getId());
                 }

            } finally {
                // Released in finally so the buffer is freed even if reading a person throws.
                personMomentBuffer.release();
            }
        } else {

            TrackerManager.sendEvent("Dextr Share", "Google +", "Sharing Failed", (long) 0, getApplicationContext());

            Log.e("DEXTRLITE_GOOGLEPLUS", "Error Code: " + statusCode);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Must match the request code used when starting the resolution in onConnectionFailed, or
        // the sign-in result would not be recognised here.
        int SIGN_IN_REQUEST_CODE = 0;

        if (requestCode == SIGN_IN_REQUEST_CODE) {
            // Cancelling sign-in is treated as giving up: toast, "Sharing Failed" event, and the
            // screen closes.
            if (resultCode == RESULT_CANCELED) {
                Log.e("DEXTRLITE_GOOGLEPLUS", "Signing Request cancelled by user");
                Toast.makeText(getApplicationContext(), R.string.share_googleplus_login_failed, Toast.LENGTH_LONG).show();

                TrackerManager.sendEvent("Dextr Share", "Google +", "Sharing Failed", (long) 0, getApplicationContext());
                finish();
            }
            else {
                // On RESULT_OK connectionRequested stays true, so another failure can still open a
                // resolution. On any other result it is cleared, so the reconnect below is tried
                // once without reopening sign-in.
                if (resultCode != RESULT_OK) {
                    connectionRequested = false;
                }
                // The resolution screen is closed, so the flag is reset before reconnecting.
                resolvingError = false;
                apiClient.connect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googleplus);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_backspace_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();



        profileLabel = (TextView)findViewById(R.id.lblGooglePlusProfile);
        // Captured before onConnected changes the label, since onConnected builds the label from
        // this text.
        profileLabelText = profileLabel.getText().toString();
        connectionStatusLabel = (TextView)findViewById(R.id.lblGooglePlusConnectionStatus);
        updateButton = (Button)findViewById(R.id.btnUpdateGooglePlusStatus);
        // Both buttons stay disabled until onConnected confirms a profile, so neither can act
        // before sign-in.
        updateButton.setEnabled(false);
        logoutButton = (Button)findViewById(R.id.btnLogoutGooglePlus);
        logoutButton.setEnabled(false);
        statusInput = (EditText)findViewById(R.id.txtUpdateGooglePlusStatus);

        // Inside the anonymous listener "this" is the listener, so the builder gets the activity
        // through this reference.
        final GooglePlusShareActivity activity = this;

        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String status = statusInput.getText().toString();

                // A status made only of spaces counts as empty and only shows a toast.
                if (status.trim().length() > 0) {

                    int RC_SHARE = 0;

                    // Builds an intent for the Google+ share screen with the status as plain text
                    // plus the app's link.
                    Intent shareIntent = new PlusShare.Builder(activity)
                            .setType("text/plain")
                            .setText(status)
                            .setContentUrl(Uri.parse(getResources().getString(R.string.dextr_url)))
                            .getIntent();
                    // The event is sent when the share screen is started, before the user has
                    // posted anything.
                    TrackerManager.sendEvent("Dextr Share", "Google +", "Dextr Shared", (long) 0, getApplicationContext());
                    startActivityForResult(shareIntent, RC_SHARE);

                    // This screen closes right after starting the share screen, so it does not
                    // wait for that screen's result.
                    finish();
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.share_empty_status_label, Toast.LENGTH_SHORT).show();
                }

            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The saved account choice is cleared only while connected; when not connected,
                // logout just closes the screen.
                if (apiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(apiClient);
                    apiClient.disconnect();
                }

                Log.i("DEXTRLITE_GOOGLEPLUS", "Logout from GooglePlus");
                finish();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        GoogleApiAvailability gamesApiAvailability = GoogleApiAvailability.getInstance();
        int status = gamesApiAvailability.isGooglePlayServicesAvailable(this);
        // If Play services are missing or unusable, a dialog that cannot be cancelled is shown and
        // no connection is attempted, so the buttons stay disabled.
        if (status != ConnectionResult.SUCCESS) {
            Dialog errorDialog = gamesApiAvailability.getErrorDialog(this, status, 0);

            errorDialog.setCancelable(false);
            errorDialog.show();

        } else {
            // Set before connecting so that a failure from this attempt may open a resolution.
            connectionRequested = true;
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Withdrawn first so any failure reported after stopping is ignored rather than opening
        // sign-in on a stopped screen.
        connectionRequested = false;
        if (apiClient.isConnected()) {

            apiClient.disconnect();
        }

    }



}
