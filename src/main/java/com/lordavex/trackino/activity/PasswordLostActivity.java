/*
 * Lets a user ask the server for a password reset e-mail. A validator keeps the send button
 * enabled only while the e-mail field is filled with a valid address, and a click sends that
 * address with the app key through the user API. While the request runs, the button is swapped for
 * a progress bar. Either outcome restores the button and shows a dialog, so the user can send
 * again.
 */
package com.lordavex.trackino.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordavex.android.util.DialogUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.constant.Constants;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.form.Validator;
import com.lordavex.trackino.ui.form.validator.Email;
import com.lordavex.trackino.ui.form.validator.Required;
import com.lordavex.trackino.util.Callback;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Password lost activity: asks the server to send a password reset e-mail.
 */
public class PasswordLostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_lost_activity);
        setTitle(R.string.password_lost_title);

        final EditText txtEmail = findViewById(R.id.txtEmail);
        final Button btnSend = findViewById(R.id.btnSend);
        final View progressBar = findViewById(R.id.progressBar);

        // Enable "Up" button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Form validator
        final Validator validator = new Validator(true);
        validator.addValidable(this, txtEmail, new Required(), new Email());
        // Runs on every validation change, so the button state follows each edit of the field.
        validator.setOnValidationChanged(() -> btnSend.setEnabled(validator.isValidated()));

        // Submit
        btnSend.setOnClickListener(view -> {
            // Hiding the button while the request is pending keeps repeated taps from sending more
            // requests.
            btnSend.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            AppContext.getInstance().getApi(this).user()
                    .passwordLost(Constants.APP_KEY, txtEmail.getText().toString())
                    .enqueue(new Callback<JSONObject>(this) {
                        @Override
                        public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                            // The screen stays open after success, so the dialog can be read and
                            // the login screen is reached with Up.
                            btnSend.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            DialogUtil.showOkDialog(PasswordLostActivity.this,
                                    R.string.password_lost_sent_title,
                                    R.string.password_lost_sent);
                        }

                        @Override
                        public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                            // Any failure reported to this callback gets the same dialog, whatever
                            // its cause, and the address stays in the field for another try.
                            btnSend.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            DialogUtil.showOkDialog(PasswordLostActivity.this,
                                    R.string.password_lost_fail_title,
                                    R.string.password_lost_fail);
                        }
                    });
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back to the login screen, which stays below this one
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
