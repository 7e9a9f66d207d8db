/*
 * Shows a single full-screen MoPub interstitial and closes itself once it is done. onCreate puts
 * up a non-cancelable progress dialog, builds the interstitial with keywords taken from the
 * launching intent's KEYWORD list, and starts the load. The listener then dismisses the dialog and
 * shows the ad when it has loaded, or finishes the activity when loading fails or the ad is
 * dismissed. onStop and onDestroy clean up the dialog and the interstitial.
 */
package com.rensatia.android.dextrlite.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rensatia.android.dextr.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.Locale;

public class InterstitialAdActivity extends Activity {

    private ProgressDialog progressDialog;
    private MoPubInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.progress_title));
        progressDialog.setMessage(getResources().getString(R.string.progress_message));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the spinner goes away only when the ad loads or the activity stops.
        progressDialog.setCancelable(false);
        progressDialog.show();

        interstitial = new MoPubInterstitial(this, getResources().getString(R.string.mopub_interstatial_ad_unit_id));
        interstitial.setInterstitialAdListener(new InterstitialListener());

        Intent intent = getIntent();
        // Precondition: the launching intent must carry extras. The KEYWORD list itself may be
        // absent, which means no keywords are set.
        Bundle extras = intent.getExtras();
        ArrayList<String> keywordList = extras.getStringArrayList("KEYWORD");
        Log.i("InterstitialAdActivity", "Keyword List: " + keywordList);
        if ( keywordList != null)
        {
            StringBuilder keywords = new StringBuilder();
            for(String key: keywordList)
            {
                if ( key != null)
                {
                    if (keywords.length() > 0) keywords.append(",");
                    // Example: the list Pizza, null, Taxi yields query:pizza,query:taxi. Null
                    // entries are skipped, and a comma goes only between entries.
                    keywords.append("query:").append(key.toLowerCase(Locale.getDefault()));
                    Log.i("InterstitialAdActivity", "Adding Keyword: " + key.toLowerCase(Locale.getDefault()));
                }
            }
            // Keywords are set only when at least one non-null entry was found.
            if (keywords.length() > 0) interstitial.setKeywords(keywords.toString());
        }
        Log.i("InterstitialAdActivity", "Loading FullScreen Ad From Network...");
        interstitial.load();
    }

    @Override
    protected void onDestroy() {
        if (interstitial != null) {
            interstitial.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Covers leaving the activity before the ad has loaded, when the listener has not yet
        // dismissed the spinner.
        progressDialog.dismiss();
    }

    /**
     * Drives the activity from ad events: a failed load or a dismissed ad ends the activity, and a
     * successful load swaps the spinner for the ad.
     */
    private class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitialAd) {
            Log.i("AdWatcher", "The interstitial has being dismissed.");
            finish();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitialAd, MoPubErrorCode errorCode) {
            Log.i("AdWatcher", "The interstitial has failed to load with error code: " + errorCode.toString());
            finish();
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitialAd) {
            Log.i("AdWatcher", "The interstitial has been cached and is ready to be shown.");
            // Removes the spinner first, then shows the cached ad.
            progressDialog.dismiss();
            interstitialAd.show();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitialAd) {
            Log.i("AdWatcher", "The interstitial has been shown.");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitialAd) {
            Log.i("AdWatcher", "The interstitial has being clicked.");
        }
    }
}
