// Stand-in for the Xpece preference library (not served): list preference.
package net.xpece.android.support.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List preference, shown by the support library's list dialog.
 */
public class ListPreference extends android.support.v7.preference.ListPreference {
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
