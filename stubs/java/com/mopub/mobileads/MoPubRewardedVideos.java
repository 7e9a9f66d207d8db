// Stand-in for the MoPub SDK's MoPubRewardedVideos: there is no ad server here, so every load fails with no fill and no video is ever available.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.Set;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;

    public static void initializeRewardedVideo(Activity activity) {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId, MoPubRewardedVideoManager.RequestParameters parameters) {
        report(adUnitId, false);
    }

    /**
     * Always empty here, where MoPub returns the ad unit's rewards.
     */
    public static Set<MoPubReward> getAvailableRewards(String adUnitId) {
        return Collections.emptySet();
    }

    public static void selectReward(String adUnitId, MoPubReward reward) {
    }

    public static void showRewardedVideo(String adUnitId) {
        // Plays nothing: the listener gets VIDEO_NOT_AVAILABLE as a playback error and is never
        // told of a start, close or completion.
        report(adUnitId, true);
    }

    private static void report(final String adUnitId, final boolean playback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (playback)
                    listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                else
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }
}
