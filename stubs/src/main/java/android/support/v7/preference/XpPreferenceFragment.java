// Stand-in for the Xpece preference library (not served): PreferenceFragmentCompat base of its preferences.
package android.support.v7.preference;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.xpece.android.support.preference.EditTextPreference;

/**
 * Preference fragment showing the library's edit text preferences with their own dialog.
 * Subclasses build their preferences in {@link #onCreatePreferences2(Bundle, String)}.
 */
public abstract class XpPreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Tag of the preference dialog fragment.
     */
    private static final String DIALOG_FRAGMENT_TAG = "net.xpece.android.support.preference.XpPreferenceFragment.DIALOG";

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferences2(savedInstanceState, rootKey);
    }

    /**
     * Inflates the preferences with short tag names resolved to this library's classes first.
     */
    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceManager manager = getPreferenceManager();
        PreferenceInflater inflater = new PreferenceInflater(manager.getContext(), manager);
        inflater.setDefaultPackages(new String[] {"net.xpece.android.support.preference.", "android.support.v7.preference."});
        PreferenceScreen screen = (PreferenceScreen) inflater.inflate(preferencesResId, getPreferenceScreen());
        screen.onAttachedToHierarchy(manager);
        setPreferenceScreen(screen);
    }

    /**
     * Build the preferences.
     *
     * @param savedInstanceState Saved state
     * @param rootKey Key of the preference screen to show, or null for the whole tree
     */
    public abstract void onCreatePreferences2(Bundle savedInstanceState, String rootKey);

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof EditTextPreference) {
            if (getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
                return;
            }
            DialogFragment dialog = EditTextPreference.DialogFragment.newInstance(preference.getKey());
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
