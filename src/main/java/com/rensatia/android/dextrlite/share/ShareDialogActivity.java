/*
 * Lets the user pick Facebook, Twitter or Google+ and opens that network's share screen, closing
 * itself as it goes. A click on Facebook or Twitter first checks for an existing login. With one,
 * it opens the share screen at once. Without one, it starts that network's login, and the result
 * comes back through onActivityResult to the helper created in onCreate. The callback registered
 * there then opens the same share screen on success or shows a toast otherwise. onCreate must run
 * before any click or result, since both use the helpers it sets up.
 */
package com.rensatia.android.dextrlite.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.rensatia.android.dextr.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * The "tell a friend" screen opened from settings. It offers Facebook, Twitter and Google+. The
 * Facebook and Twitter share screens need a login, so it is done here first; Google+ signs in on
 * its own screen.
 */
public class ShareDialogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate and fed by onActivityResult; it routes the Facebook login result to the
     * callback registered on LoginManager.
     */
    private CallbackManager callbackManager;
    /**
     * Found in the layout; it is used both to start the Twitter login by a simulated click and to
     * receive that login's activity result.
     */
    private TwitterLoginButton twitterLoginButton;

    private void openShareScreen(Class<?> screen) {
        startActivity(new Intent(this, screen));
        // Closes this chooser, so Back from the share screen does not return to it.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_share_facebook:
                if (AccessToken.getCurrentAccessToken() != null) {
                    openShareScreen(FacebookShareActivity.class);
                } else {
                    LoginManager.getInstance().logInWithPublishPermissions(this, null);
                }
                break;
            case R.id.bt_share_twitter:
                if (TwitterCore.getInstance().getSessionManager().getActiveSession() != null) {
                    openShareScreen(TwitterTweetActivity.class);
                } else {
                    // Clicking the layout's login button starts the Twitter login; its result
                    // arrives in onActivityResult.
                    twitterLoginButton.callOnClick();
                }
                break;
            case R.id.bt_share_googleplus:
                openShareScreen(GooglePlusShareActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to both login helpers, and each reacts to the login it started;
        // dropping either call would leave that network's login callback uncalled.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dialog);
        setTitle(R.string.share_dialog_title);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                openShareScreen(FacebookShareActivity.class);
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), R.string.share_facebook_login_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getApplicationContext(), R.string.share_facebook_login_failed, Toast.LENGTH_LONG).show();
            }
        });

        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.login_button);
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                openShareScreen(TwitterTweetActivity.class);
            }

            @Override
            public void failure(TwitterException exception) {
                Toast.makeText(getApplicationContext(), R.string.share_twitter_login_failed, Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.bt_share_facebook).setOnClickListener(this);
        findViewById(R.id.bt_share_twitter).setOnClickListener(this);
        findViewById(R.id.bt_share_googleplus).setOnClickListener(this);
    }
}
