package com.lordavex.trackino.ui.form.validator;

import android.content.Context;

import com.lordavex.trackino.R;

/**
 * Accepts a string whose length lies between a minimum and a maximum (both included).
 * 
 */
public class Length implements ValidatorType {
    /**
     * Minimum length.
     */
    private int minLength;
    
    /**
     * Maximum length.
     */
    private int maxLength;
    
    /**
     * Constructor.
     * 
     * @param minLength Minimum length
     * @param maxLength Maximum length
     */
    public Length(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public boolean validate(String string) {
        return string.length() >= minLength && string.length() <= maxLength;
    }

    @Override
    public String getErrorMessage(Context context) {
        return context.getString(R.string.validator_length, minLength, maxLength);
    }
}
