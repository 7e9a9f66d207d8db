// Stand-in for the Uber SDK's Preconditions: argument and state checks.
package com.uber.sdk.android.core.utils;

public class Preconditions {

    public static <T> T checkNotNull(T value, String message) {
        if (value == null)
            throw new NullPointerException(message);
        return value;
    }

    public static void checkState(boolean state, String message) {
        if (!state)
            throw new IllegalStateException(message);
    }
}
