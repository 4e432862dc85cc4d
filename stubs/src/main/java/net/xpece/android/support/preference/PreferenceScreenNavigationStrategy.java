// Stand-in for the Xpece preference library (not served): opens nested preference screens as new fragments.
package net.xpece.android.support.preference;

import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

/**
 * Ways of showing nested preference screens.
 */
public class PreferenceScreenNavigationStrategy {
    /**
     * Each nested screen replaces the current fragment with a fragment showing only that screen;
     * back returns to the previous one.
     */
    public static class ReplaceFragment {
        /**
         * Host of the preference fragments.
         */
        public interface Callbacks {
            /**
             * Build a preference fragment showing the given screen.
             *
             * @param rootPreferenceKey Key of the screen
             * @return New fragment
             */
            PreferenceFragmentCompat onBuildPreferenceFragment(String rootPreferenceKey);
        }

        private final Callbacks callbacks;

        public ReplaceFragment(Callbacks callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * Show the nested screen in place of the calling fragment.
         *
         * @param fragmentManager Fragment manager holding the caller
         * @param caller Fragment showing the clicked screen
         * @param preferenceScreen Clicked screen
         */
        public void onPreferenceStartScreen(FragmentManager fragmentManager, PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
            String key = preferenceScreen.getKey();
            PreferenceFragmentCompat fragment = callbacks.onBuildPreferenceFragment(key);
            fragmentManager.beginTransaction()
                    .replace(caller.getId(), fragment, key)
                    .addToBackStack(key)
                    .commit();
        }

        /**
         * Once a fragment holds its whole preference tree, show only the screen of the given key.
         *
         * @param fragment Preference fragment
         * @param rootKey Key of the screen, or null to keep the whole tree
         */
        public static void onCreatePreferences(PreferenceFragmentCompat fragment, String rootKey) {
            if (rootKey == null) {
                return;
            }
            Preference screen = fragment.findPreference(rootKey);
            if (!(screen instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
            fragment.setPreferenceScreen((PreferenceScreen) screen);
        }
    }
}
