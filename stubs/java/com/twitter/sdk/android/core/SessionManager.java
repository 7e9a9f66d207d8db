// Stand-in for Twitter Kit's SessionManager: holds the active session. There is no Twitter sign-in
// here, so a session exists only once something sets one.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
