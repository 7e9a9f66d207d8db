// Stand-in for Twitter Kit's ComposerActivity. It posts the text through the statuses service
// and broadcasts the outcome with the Kit's UPLOAD_SUCCESS or UPLOAD_FAILURE action; without a
// network (or a real Twitter session) the post fails.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

public class ComposerActivity extends Activity {
    private static final String EXTRA_TEXT = "EXTRA_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posts at once with no compose screen, where the Kit lets the user edit and send the text
        // first.
        TwitterCore.getInstance().getApiClient().getStatusesService()
                .update(getIntent().getStringExtra(EXTRA_TEXT), null, null, null, null, null, null, null, null)
                .enqueue(new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        finishWith("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        finishWith("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
                    }
                });
    }

    private void finishWith(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            for (String hashtag : hashtags) {
                text += " " + hashtag;
            }
            return this;
        }

        /**
         * Neither checks nor carries the session, where the Kit throws IllegalStateException if
         * none was set.
         */
        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class).putExtra(EXTRA_TEXT, text);
        }
    }
}
