package com.lordavex.trackino.ui.form.validator;

import android.content.Context;

import com.lordavex.trackino.R;

import java.util.regex.Pattern;

/**
 * Accepts only an e-mail address: a local part, "@" and a domain with a dot.
 * 
 */
public class Email implements ValidatorType {
    /**
     * E-mail address pattern.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    @Override
    public boolean validate(String string) {
        return EMAIL_PATTERN.matcher(string.trim()).matches();
    }

    @Override
    public String getErrorMessage(Context context) {
        return context.getString(R.string.validator_email);
    }
}
