// Stand-in for Twitter Kit (sign-in is not rebuilt here): a failed Twitter call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
