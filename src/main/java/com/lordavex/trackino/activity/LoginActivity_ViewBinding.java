package com.lordavex.trackino.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

/**
 * Binds the login form fields and buttons of LoginActivity, and clears them again on unbind.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Views are looked up in the window's decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the layout or the view has another
    // type.
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.btnConnect = Utils.findRequiredViewAsType(source, R.id.btnConnect, "field 'btnConnect'", Button.class);
    target.btnConnectFacebook = Utils.findRequiredViewAsType(source, R.id.btnConnectFacebook, "field 'btnConnectFacebook'", Button.class);
    target.btnOffline = Utils.findRequiredViewAsType(source, R.id.btnOffline, "field 'btnOffline'", Button.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
    target.btnPasswordLost = Utils.findRequiredViewAsType(source, R.id.btnPasswordLost, "field 'btnPasswordLost'", Button.class);
    target.loginForm = Utils.findRequiredView(source, R.id.loginForm, "field 'loginForm'");
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtEmail = null;
    target.txtPassword = null;
    target.btnConnect = null;
    target.btnConnectFacebook = null;
    target.btnOffline = null;
    target.btnRegister = null;
    target.btnPasswordLost = null;
    target.loginForm = null;
    target.progressBar = null;
  }
}
