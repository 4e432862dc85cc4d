// Stand-in for the Xpece preference library (not served): switch preference.
package net.xpece.android.support.preference;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

/**
 * Switch preference, drawn by the support library's switch.
 */
public class SwitchPreference extends SwitchPreferenceCompat {
    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
