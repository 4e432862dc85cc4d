// Stand-in for Twitter Kit (sign-in is not rebuilt here): the value a successful call gives.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
