/*
 * Checks the form validators on edge cases: blank and whitespace-only input for Required,
 * malformed addresses for Email, and the exact bounds for Length.
 */
package com.lordavex.trackino.ui.form.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests of the form validators.
 */
public class ValidatorTypeTest {

    @Test
    public void requiredRefusesBlank() {
        Required required = new Required();
        assertTrue(required.validate("a"));
        assertFalse(required.validate(""));
        // Whitespace alone counts as blank and is refused.
        assertFalse(required.validate("   "));
    }

    @Test
    public void emailNeedsAnAddress() {
        Email email = new Email();
        assertTrue(email.validate("jane.doe+run@example.co.uk"));
        assertFalse(email.validate("jane.doe"));
        // A domain without a dot, or an address without a local part, is refused.
        assertFalse(email.validate("jane@example"));
        assertFalse(email.validate("@example.com"));
        assertFalse(email.validate("jane doe@example.com"));
        assertFalse(email.validate(""));
    }

    @Test
    public void lengthIncludesItsBounds() {
        // Both bounds are inclusive: 8 and 50 characters pass, while 7 and 51 fail.
        Length length = new Length(8, 50);
        assertFalse(length.validate("1234567"));
        assertTrue(length.validate("12345678"));
        // A char array of 50 NUL characters becomes 50 'x' characters after the replace.
        assertTrue(length.validate(new String(new char[50]).replace('\0', 'x')));
        assertFalse(length.validate(new String(new char[51]).replace('\0', 'x')));
    }
}
