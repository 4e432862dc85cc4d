// Stand-in for Twitter Kit (sign-in is not rebuilt here): the token and secret of an authorization, made by the stand-in.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
