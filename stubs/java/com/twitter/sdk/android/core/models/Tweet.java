// Stand-in for Twitter Kit's Tweet model: the posted status.
package com.twitter.sdk.android.core.models;

public class Tweet {
}
