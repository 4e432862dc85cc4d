/*
 * Form validator that accepts a string only if it still holds a character after trimming
 * whitespace, and supplies the localized error message.
 */
package com.lordavex.trackino.ui.form.validator;

import android.content.Context;

import com.lordavex.trackino.R;

/**
 * Refuses an empty or blank string.
 * 
 */
public class Required implements ValidatorType {

    @Override
    public boolean validate(String string) {
        // Trimming makes "  " fail and " a" pass.
        return string.trim().length() > 0;
    }

    @Override
    public String getErrorMessage(Context context) {
        return context.getString(R.string.validator_required);
    }
}
