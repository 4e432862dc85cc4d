// Stand-in for the Xpece preference library (not served): edit text preference telling when its EditText is created.
package net.xpece.android.support.preference;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Edit text preference whose listener may set up the dialog's EditText (e.g. its input type).
 */
public class EditTextPreference extends android.support.v7.preference.EditTextPreference {
    /**
     * Listener called with the EditText of the preference dialog.
     */
    public interface OnEditTextCreatedListener {
        void onEditTextCreated(EditText editText);
    }

    private OnEditTextCreatedListener onEditTextCreatedListener;

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the listener called each time the dialog's EditText is shown.
     *
     * @param listener Listener
     */
    public void setOnEditTextCreatedListener(OnEditTextCreatedListener listener) {
        onEditTextCreatedListener = listener;
    }

    /**
     * Dialog of this preference, handing its EditText to the listener.
     */
    public static class DialogFragment extends EditTextPreferenceDialogFragmentCompat {
        /**
         * Create the dialog for a preference.
         *
         * @param key Preference key
         * @return New dialog fragment
         */
        public static DialogFragment newInstance(String key) {
            DialogFragment fragment = new DialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_KEY, key);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            OnEditTextCreatedListener listener = ((EditTextPreference) getPreference()).onEditTextCreatedListener;
            EditText editText = view.findViewById(android.R.id.edit);
            if (listener != null && editText != null) {
                listener.onEditTextCreated(editText);
            }
        }
    }
}
