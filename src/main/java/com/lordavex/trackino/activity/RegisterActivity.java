/*
 * Collects an email, full name and password, creates an account through the API, then chains a
 * login and a user info fetch before opening the intro screen. The Validator watches the three
 * fields, and its change callback enables the register button only while every field passes. On
 * submit the button is hidden behind the progress bar; each failure branch restores them and shows
 * a dialog, while the success path ends by starting IntroActivity and finishing. Back and Up both
 * start LoginActivity and finish this screen.
 */
package com.lordavex.trackino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordavex.android.util.AccountUtil;
import com.lordavex.android.util.DialogUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.listener.CallbackListener;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.form.Validator;
import com.lordavex.trackino.ui.form.validator.Email;
import com.lordavex.trackino.ui.form.validator.Length;
import com.lordavex.trackino.ui.form.validator.Required;
import com.lordavex.trackino.util.Callback;

import java.io.IOException;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Register activity.
 * 
 */
public class RegisterActivity extends AppCompatActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        ButterKnife.bind(this);
        
        // Views are held in final locals rather than fields so that the listeners below can
        // capture them.
        final EditText txtEmail = findViewById(R.id.txtEmail);
        final EditText txtFullName = findViewById(R.id.txtFullName);
        final EditText txtPassword = findViewById(R.id.txtPassword);
        final Button btnRegister = findViewById(R.id.btnRegister);
        final View progressBar = findViewById(R.id.progressBar);
        final TextView txtTos = findViewById(R.id.txtTos);

        // Enable "Up" button
        if (getSupportActionBar() != null) {
            // The Up button arrives as android.R.id.home, which onOptionsItemSelected handles.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        // Form validator
        final Validator validator = new Validator(true);
        validator.addValidable(this, txtEmail, new Required(), new Email());
        validator.addValidable(this, txtFullName, new Required(), new Length(3, 100));
        validator.addValidable(this, txtPassword, new Required(), new Length(8, 50));
        // Runs whenever the validation state changes, so the register button is enabled only while
        // isValidated reports that the whole form passes.
        validator.setOnValidationChanged(new CallbackListener() {
            @Override
            public void onComplete() {
                btnRegister.setEnabled(validator.isValidated());
            }
        });
        
        // Display Terms of Services
        txtTos.setText(Html.fromHtml(getResources().getString(R.string.accept_tos)));
        // Without LinkMovementMethod, the links in the HTML terms text would render but not
        // respond to taps.
        txtTos.setMovementMethod(LinkMovementMethod.getInstance());
        
        // Get default account from Android
        txtEmail.setText(AccountUtil.getDefaultEmail(this));
        
        // Submit
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read at click time and kept final because the nested login callback
                // reuses email and password.
                final String email = txtEmail.getText().toString();
                final String fullName = txtFullName.getText().toString();
                final String password = txtPassword.getText().toString();
                
                // Hiding the button prevents a second submit while the request runs; each failure
                // branch shows it again.
                btnRegister.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                
                // Create the account
                AppContext.getInstance().getApi(RegisterActivity.this).user()
                        .register("APP_KEY_PLACEHOLDER", email, fullName, password, TimeZone.getDefault().getID())
                        .enqueue(new Callback<JSONObject>(RegisterActivity.this) {
                            // A successful registration leads straight into a login with the
                            // credentials just entered, sending true as the third login argument.
                            @Override
                            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                // Attempt a login
                                AppContext.getInstance().getApi(RegisterActivity.this).user()
                                        .login(email, password, true)
                                        .enqueue(new Callback<JSONObject>(RegisterActivity.this) {
                                            // Only the completion of the user info fetch opens
                                            // IntroActivity; nothing on this path restores the
                                            // button, so the progress bar stays until the screen
                                            // closes.
                                            @Override
                                            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                                // Get personal information
                                                AppContext.getInstance().fetchUserInfo(RegisterActivity.this, new CallbackListener() {
                                                    @Override
                                                    public void onComplete() {
                                                        // Enter the application
                                                        startActivity(new Intent(RegisterActivity.this, IntroActivity.class));
                                                        // Finishing removes the form, so Back from the intro
                                                        // screen does not return to it.
                                                        finish();
                                                    }
                                                });
                                            }
                                            
                                            // The account already exists at this point; only the
                                            // login step failed, so the form is restored and a
                                            // login failure dialog is shown instead of a
                                            // registration one.
                                            @Override
                                            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                                btnRegister.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);

                                                DialogUtil.showOkDialog(RegisterActivity.this, R.string.login_fail_title, R.string.login_fail);
                                            }
                                        });
                            }
                            
                            @Override
                            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                btnRegister.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                try {
                                    // When onFailure gets no response, body stays null and the
                                    // generic registration message is shown.
                                    String body = response == null ? null : response.errorBody().string();
                                    // The server error body is searched for this key to tell an
                                    // already used email apart from other failures. Any other
                                    // body, none, or one that cannot be read, gets the generic
                                    // message.
                                    if (body != null && body.contains("user_create_email_unique_error")) {
                                        // Email already registered
                                        DialogUtil.showOkDialog(RegisterActivity.this, R.string.register_fail_title, R.string.register_fail_already_email);
                                    } else {
                                        DialogUtil.showOkDialog(RegisterActivity.this, R.string.register_fail_title, R.string.register_fail);
                                    }
                                } catch (IOException e) {
                                    // Reading the error body can throw IOException; that case ends
                                    // in the same generic dialog.
                                    DialogUtil.showOkDialog(RegisterActivity.this, R.string.register_fail_title, R.string.register_fail);
                                }
                            }
                        });
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts LoginActivity explicitly and finishes, matching onBackPressed, instead
                // of relying on a parent activity.
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
                return true;
        }
        
        // Any other menu item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        // A new LoginActivity is started before this one finishes, so the login screen is shown
        // after Back whatever lies beneath this screen.
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
    }
}
