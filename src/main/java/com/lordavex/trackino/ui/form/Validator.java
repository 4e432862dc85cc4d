package com.lordavex.trackino.ui.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lordavex.trackino.listener.CallbackListener;
import com.lordavex.trackino.ui.form.validator.ValidatorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Form validator: checks fields against their validators each time their text changes.
 * 
 */
public class Validator {
    /**
     * Show the error of an invalid field on the field itself.
     */
    private boolean showErrors;
    
    /**
     * Fields to validate.
     */
    private List<Validable> validables = new ArrayList<Validable>();
    
    /**
     * Called after each validation.
     */
    private CallbackListener onValidationChanged;
    
    /**
     * Constructor.
     * 
     * @param showErrors True to show the errors on the fields
     */
    public Validator(boolean showErrors) {
        this.showErrors = showErrors;
    }
    
    /**
     * Add a field to validate.
     * 
     * @param context Context
     * @param editText Field
     * @param validatorTypes Validators, checked in this order
     */
    public void addValidable(final Context context, final EditText editText, final ValidatorType... validatorTypes) {
        final Validable validable = new Validable(editText, validatorTypes);
        // The current text is checked without showing an error
        validable.validate(context, false);
        validables.add(validable);
        
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validable.validate(context, showErrors);
                notifyValidationChanged();
            }
        });
    }
    
    /**
     * Set the validation listener, called at once and after each validation.
     * 
     * @param onValidationChanged Listener
     */
    public void setOnValidationChanged(CallbackListener onValidationChanged) {
        this.onValidationChanged = onValidationChanged;
        notifyValidationChanged();
    }
    
    /**
     * Returns true if every field is valid.
     * 
     * @return True if every field is valid
     */
    public boolean isValidated() {
        for (Validable validable : validables) {
            if (!validable.valid) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Call the validation listener.
     */
    private void notifyValidationChanged() {
        if (onValidationChanged != null) {
            onValidationChanged.onComplete();
        }
    }
    
    /**
     * Field and its validators.
     */
    private static class Validable {
        /**
         * Field.
         */
        private EditText editText;
        
        /**
         * Validators.
         */
        private ValidatorType[] validatorTypes;
        
        /**
         * Result of the last validation.
         */
        private boolean valid;
        
        /**
         * Constructor.
         * 
         * @param editText Field
         * @param validatorTypes Validators
         */
        private Validable(EditText editText, ValidatorType[] validatorTypes) {
            this.editText = editText;
            this.validatorTypes = validatorTypes;
        }
        
        /**
         * Check the field text; the first failing validator gives the error.
         * 
         * @param context Context
         * @param showError True to show the error on the field
         */
        private void validate(Context context, boolean showError) {
            String text = editText.getText().toString();
            valid = true;
            for (ValidatorType validatorType : validatorTypes) {
                if (!validatorType.validate(text)) {
                    valid = false;
                    if (showError) {
                        editText.setError(validatorType.getErrorMessage(context));
                    }
                    return;
                }
            }
            if (showError) {
                editText.setError(null);
            }
        }
    }
}
