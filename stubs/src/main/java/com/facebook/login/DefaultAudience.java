// Stand-in for the Facebook SDK (sign-in is not rebuilt here): who sees what the app posts.
package com.facebook.login;

public enum DefaultAudience {
    EVERYONE
}
