// Stand-in for Twitter Kit (sign-in is not rebuilt here): keeps the active session in memory until cleared.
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
