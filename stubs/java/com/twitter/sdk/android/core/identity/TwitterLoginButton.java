// Stand-in for Twitter Kit's TwitterLoginButton. There is no Twitter sign-in here: a click hands
// the callback the active session if one exists, and otherwise reports that the user is not signed
// in. No sign-in screen is started, so there is no activity result to take.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Twitter");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                if (callback == null) {
                    return;
                }
                if (session != null) {
                    callback.success(new Result<TwitterSession>(session, null));
                } else {
                    callback.failure(new TwitterException("Authorize failed: not signed in to Twitter"));
                }
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing was started for a result.
    }
}
