// Stand-in for Twitter Kit's DefaultLogger: the lowest level of the Kit's messages that are logged.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
