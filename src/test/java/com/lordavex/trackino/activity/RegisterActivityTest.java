/*
 * Covers account creation. Field validators gate the register button, an address already in use is
 * refused with a dialog, and a fresh address ends up signed in and sent to the intro screen. An
 * account is created and signed out first, so one address is already taken on the server.
 */
package com.lordavex.trackino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Creating an account.
 */
public class RegisterActivityTest extends AppTestBase {

    @Test
    public void register() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn("taken@example.com", "Taken User", "password1");
        signOut();

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText email = register.findViewById(R.id.txtEmail);
        EditText fullName = register.findViewById(R.id.txtFullName);
        EditText password = register.findViewById(R.id.txtPassword);
        View button = register.findViewById(R.id.btnRegister);

        // Each field is checked by its validators
        email.setText("taken@example");
        // Every field is made invalid at once. "Al" has 2 characters, below the full name's 3..100
        // range, and "short" has 5, below the password's 8..50 range. Each error message therefore
        // carries its own bounds.
        fullName.setText("Al");
        password.setText("short");
        assertFalse(button.isEnabled());
        assertEquals(context.getString(R.string.validator_email), email.getError().toString());
        assertEquals(context.getString(R.string.validator_length, 3, 100), fullName.getError().toString());
        assertEquals(context.getString(R.string.validator_length, 8, 50), password.getError().toString());
        email.setText("taken@example.com");
        fullName.setText("New User");
        // With two fields fixed the button is still disabled, which shows every validator must
        // pass before it enables.
        assertFalse(button.isEnabled());
        password.setText("password2");
        // A fixed field's error goes back to null, not to an empty message.
        assertNull(email.getError());
        assertTrue(button.isEnabled());

        // An e-mail already used
        button.performClick();
        // Holds the test until the asynchronous registration answers with a dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.register_fail_already_email),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The button stays visible after the refusal, so the same form can be sent again.
        assertEquals(View.VISIBLE, button.getVisibility());

        // A new account is logged in
        email.setText("new@example.com");
        button.performClick();
        // A successful registration finishes the screen, and that is the signal the test polls
        // for.
        waitFor(register::isFinishing);
        assertEquals(IntroActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The stored user info now belongs to the new account, so it is the one signed in.
        assertEquals("New User", AppContext.getInstance().getUserInfo().optString("fullName"));
        assertEquals("new@example.com", AppContext.getInstance().getUserInfo().optString("email"));
    }
}
