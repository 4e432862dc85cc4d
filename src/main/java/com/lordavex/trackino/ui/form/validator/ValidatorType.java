/*
 * Contract for a form validator: a string check paired with a localized error message.
 */
package com.lordavex.trackino.ui.form.validator;

import android.content.Context;

/**
 * Validator interface.
 * 
 */
public interface ValidatorType {
    public boolean validate(String string);
    public String getErrorMessage(Context context);
}
