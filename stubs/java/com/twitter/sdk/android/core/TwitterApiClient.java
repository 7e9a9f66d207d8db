// Stand-in for Twitter Kit's TwitterApiClient: the REST services over Retrofit. Requests go out
// unsigned (no Twitter sign-in here), so without a network, or without a real session, a post
// fails.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApiClient {
    private final Retrofit retrofit;

    public TwitterApiClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.twitter.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public StatusesService getStatusesService() {
        return retrofit.create(StatusesService.class);
    }
}
