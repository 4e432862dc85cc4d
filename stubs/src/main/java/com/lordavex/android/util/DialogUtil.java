// Replacement of the maker's utility library (not served): simple message dialogs.
package com.lordavex.android.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Utilities relative to dialogs.
 */
public class DialogUtil {
    /**
     * Show a dialog with a title, a message and an OK button closing it.
     *
     * @param context Activity context
     * @param titleRes Title string resource
     * @param messageRes Message string resource
     */
    public static void showOkDialog(Context context, int titleRes, int messageRes) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
