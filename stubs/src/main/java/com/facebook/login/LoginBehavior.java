// Stand-in for the Facebook SDK (sign-in is not rebuilt here): how the log-in dialog is shown (the stand-in shows none).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
