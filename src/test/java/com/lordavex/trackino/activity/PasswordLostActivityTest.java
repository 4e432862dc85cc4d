/*
 * Drives the password recovery screen from end to end. An account is created and signed out, and
 * the screen is reached through the button on the login screen. The test then checks three things
 * through the dialog each request shows: the e-mail field's validation, an accepted request and a
 * refused one. Requests answer asynchronously, so each step polls with waitFor before it asserts.
 */
package com.lordavex.trackino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Asking for a new password.
 */
public class PasswordLostActivityTest extends AppTestBase {

    @Test
    public void passwordLost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers an account so a later request names an address the server knows, then signs
        // out so the recovery flow runs as a visitor.
        signIn("lost@example.com", "Lost User", "password1");
        signOut();
        PreferenceUtil.setChangelogSeen(context);

        // Opened from the login screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnPasswordLost).performClick();
        // The recovery screen is built from the intent the button click queued on the login
        // activity, so whatever the login screen puts in that intent reaches the screen.
        PasswordLostActivity activity = Robolectric.buildActivity(PasswordLostActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText email = activity.findViewById(R.id.txtEmail);
        View send = activity.findViewById(R.id.btnSend);

        // An address with no dot after the @ fails the e-mail validator, so the button is disabled
        // and the field carries the validator's message.
        email.setText("lost@example");
        assertFalse(send.isEnabled());
        assertEquals(context.getString(R.string.validator_email), email.getError().toString());

        email.setText("lost@example.com");
        assertTrue(send.isEnabled());
        send.performClick();
        // The request runs asynchronously; the wait ends once the first dialog exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.password_lost_sent), shadowOf(sent).getMessage());

        // The server knows no such account
        email.setText("nobody@example.com");
        send.performClick();
        // The new dialog is recognised by identity, because getLatestAlertDialog keeps returning
        // the earlier success dialog until another one is shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sent);
        assertEquals(context.getString(R.string.password_lost_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // After the refusal the send button is still visible, so the request can be sent again.
        assertEquals(View.VISIBLE, send.getVisibility());
    }
}
