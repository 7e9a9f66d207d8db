// Stand-in for Google+'s Plus entry point (play-services-plus is not served): its Api and scope for
// the real GoogleApiClient, and the People and Account APIs, which need a client connected to Plus
// as the real ones do. The Api's client never connects (there is no Google sign-in here), so
// every call throws.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.UnreachableServiceClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Plus.API",
            new UnreachableServiceClient.Builder(), new Api.ClientKey<UnreachableServiceClient>());
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            requireConnected(client);
            return null;
        }

        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            requireConnected(client);
            return null;
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            requireConnected(client);
        }
    };

    private Plus() {
    }

    private static void requireConnected(GoogleApiClient client) {
        if (client == null || !client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
