// Stand-in for Twitter Kit (sign-in is not rebuilt here): receives the outcome of a call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
