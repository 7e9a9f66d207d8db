// Stand-in for Google Play Games' Games entry point (play-services-games is not served): its Api
// and scope for the real GoogleApiClient, and the leaderboard and achievement calls, which need a
// client connected to Games as the real ones do. The Api's client never connects (no sign-in
// service here), so every call throws, and no intent to an app that is not here is handed out.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.UnreachableServiceClient;

public final class Games {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Games.API",
            new UnreachableServiceClient.Builder(), new Api.ClientKey<UnreachableServiceClient>());
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    private static void requireConnected(GoogleApiClient client) {
        if (client == null || !client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            requireConnected(client);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            requireConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static void unlock(GoogleApiClient client, String achievementId) {
            requireConnected(client);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            requireConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
