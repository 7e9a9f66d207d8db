/*
 * Loads and plays one MoPub rewarded video, and lets the user pick a reward first when several are
 * offered. onCreate shows a blocking progress dialog, initializes the rewarded video SDK,
 * registers a listener and requests a video with keywords from the intent's KEYWORD list. On load,
 * the listener either shows the video directly or fills the static rewards map and opens
 * RewardSelectDialog. That dialog's Select button calls playReward, which chooses the reward and
 * shows the video. The activity finishes when loading or playback fails, or when the video
 * completes or is closed, and it forwards each lifecycle event to MoPub.
 */
package com.rensatia.android.dextrlite.ad;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.rensatia.android.dextr.R;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RewardVideoAdActivity extends FragmentActivity {

    private MoPubRewardedVideoListener listener;
    /**
     * Static so that the static playReward and the nested dialog can reach these fields without an
     * activity reference. onCreate replaces the map and the ad unit id each time an instance is
     * created, so the most recently created instance determines their values.
     */
    private static Map<String, MoPubReward> rewards;
    private static String adUnitId;
    private static MoPubReward selectedReward;
    private ProgressDialog progressDialog;

    /**
     * Selects the reward stored under the given key and shows the video.
     */
    public static void playReward(final String key) {
        // Precondition: onCreate has run, so rewards and adUnitId are set. A key that is not in
        // the map yields a null reward, which is passed on to selectReward unchanged.
        selectedReward = rewards.get(key);
        MoPubRewardedVideos.selectReward(adUnitId, selectedReward);
        MoPubRewardedVideos.showRewardedVideo(adUnitId);
    }

    /**
     * Lets the user select one of the rewards offered with the video.
     */
    public static class RewardSelectDialog extends DialogFragment {
        /**
         * The reward labels shown as choices; they must be supplied through setItems before the
         * dialog is created.
         */
        private String[] items;
        /**
         * The label the user last tapped; it stays null until a tap, so Select does nothing before
         * then.
         */
        private String selectedItem;

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("Select a reward")
                    .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedItem = items[which];

                        }
                    })
                    .setPositiveButton("Select", null);

            final AlertDialog dialog = builder.create();

            // The positive button can be reached only once the dialog is shown, so its click
            // listener is replaced here. This bypasses AlertDialog's automatic dismiss, so
            // pressing Select with nothing chosen leaves the dialog open.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedItem != null) {
                                playReward(selectedItem);
                                dismiss();
                            }
                        }
                    });
                }
            });

            return dialog;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MoPub.onBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.progress_title));
        progressDialog.setMessage(getResources().getString(R.string.progress_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Initializes the SDK and reports creation to it before the listener is registered and the
        // load is requested below.
        MoPubRewardedVideos.initializeRewardedVideo(this);
        MoPub.onCreate(this);

        // Writes the static fields through this; every instance shares these values.
        this.rewards = new HashMap<>();
        this.adUnitId = getResources().getString(R.string.mopub_rewardedvideo_ad_unit_id);
        this.listener = new MoPubRewardedVideoListener() {

            /**
             * Offers a choice when more than one reward is available, otherwise shows the video.
             */
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                Log.d("RewardVideoAdActivity", "Reward Video Loaded");
                Set<MoPubReward> availableRewards = MoPubRewardedVideos.getAvailableRewards(adUnitId);
                // With more than one reward, the map and the previous selection are cleared first,
                // so choices from an earlier load cannot be picked. Keys join amount and label, so
                // 10 and coins give "10 coins". Two rewards with the same amount and label share
                // one key, and the later one overwrites the earlier.
                if (availableRewards.size() > 1) {
                    RewardSelectDialog dialogFragment = new RewardSelectDialog();
                    // Not cancelable, so choosing a reward is the only way to close the dialog.
                    dialogFragment.setCancelable(false);
                    rewards.clear();
                    selectedReward = null;
                    for (MoPubReward reward : availableRewards) {
                        rewards.put(reward.getAmount() + " " + reward.getLabel(), reward);
                    }
                    // The items come from the HashMap key set, so they appear in the map's
                    // iteration order rather than the order MoPub returned them in.
                    dialogFragment.setItems(rewards.keySet().toArray(new String[rewards.size()]));
                    progressDialog.dismiss();
                    dialogFragment.show(getSupportFragmentManager(), "selectReward");
                } else {
                    // With zero or one reward, the video plays at once without an explicit
                    // selectReward call.
                    progressDialog.dismiss();
                    MoPubRewardedVideos.showRewardedVideo(RewardVideoAdActivity.adUnitId);
                }
            }

            /**
             * This is called when there is an error loading your video
             */
            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                Log.d("RewardVideoAdActivity", "Reward Video Failed to Loaded: " + errorCode);
                // Finishing leads to onStop, which dismisses the spinner that the user cannot
                // cancel.
                finish();
            }

            /**
             * This is called when the video fails to play.
             */
            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                Log.d("RewardVideoAdActivity", "Reward Video PlaybackError: " + errorCode);
                finish();
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                Log.d("RewardVideoAdActivity", "Reward Video Started");
            }

            /**
             * This is called when the video completes and provides the reward that the user has earned
             */
            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                // Locale.US keeps the number format in this log line fixed, whatever the device
                // locale.
                Log.d("RewardVideoAdActivity", String.format(Locale.US, "Rewarded video completed with reward  \"%d %s\"",
                        reward.getAmount(),
                        reward.getLabel()));
                finish();
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                Log.d("RewardVideoAdActivity", "Reward Video Closed");
                finish();
            }

            @Override
            public void onRewardedVideoClicked(String s) {
                Log.d("RewardVideoAdActivity", "Reward Video Clicked");
            }
        };

        MoPubRewardedVideos.setRewardedVideoListener(this.listener);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Precondition: the intent must carry extras. A missing KEYWORD list just means no
        // keywords are sent.
        ArrayList<String> keywordList = extras.getStringArrayList("KEYWORD");
        Log.i("RewardVideoAdActivity", "Keyword List: " + keywordList);

        String keywordString = null;
        if ( keywordList != null)
        {
            StringBuffer kwBuf = null;
            for(String key: keywordList)
            {
                if ( key != null)
                {
                    if ( kwBuf == null)
                    {
                        kwBuf  = new StringBuffer();
                    }
                    // Entries are joined with semicolons: the list Pizza, Taxi builds
                    // query:pizza;query:taxi; and the trailing separator is trimmed below.
                    kwBuf.append("query:" + key.toLowerCase(Locale.getDefault()));
                    kwBuf.append(";");
                    Log.i("RewardVideoAdActivity", "Adding Keyword: " + key.toLowerCase(Locale.getDefault()));
                }
            }
            // kwBuf stays null when the list is empty or holds only nulls, so a null keyword
            // string is sent.
            if ( kwBuf == null)
            {
                keywordString = null;
            }
            else {
                keywordString = kwBuf.toString();
            }
            if ( keywordString != null && keywordString.endsWith(";"))
            {
                // Drops the single trailing separator, so query:pizza;query:taxi; becomes
                // query:pizza;query:taxi.
                keywordString = keywordString.substring(0, keywordString.lastIndexOf(";"));
            }
        }

        // keywordString may be null here, and the other two request parameters are passed as null.
        MoPubRewardedVideos.loadRewardedVideo(this.adUnitId, new MoPubRewardedVideoManager.RequestParameters(keywordString, null, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MoPub.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MoPub.onPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        MoPub.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MoPub.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        MoPub.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MoPub.onStop(this);
        // Dismisses the spinner in case the activity stops while the video is still loading.
        progressDialog.dismiss();
    }
}
