/*
 * Binds IntroUserFragment's four input fields to views in its inflated layout and clears them
 * again on unbind.
 */
package com.lordavex.trackino.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class IntroUserFragment_ViewBinding implements Unbinder {
  private IntroUserFragment target;

  @UiThread
  public IntroUserFragment_ViewBinding(IntroUserFragment target, View source) {
    this.target = target;

    target.radioSexM = Utils.findRequiredViewAsType(source, R.id.radio_sex_m, "field 'radioSexM'", RadioButton.class);
    target.radioSexF = Utils.findRequiredViewAsType(source, R.id.radio_sex_f, "field 'radioSexF'", RadioButton.class);
    target.inputWeight = Utils.findRequiredViewAsType(source, R.id.input_weight, "field 'inputWeight'", TextInputEditText.class);
    target.inputBirthdate = Utils.findRequiredViewAsType(source, R.id.input_birthdate, "field 'inputBirthdate'", DatePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroUserFragment target = this.target;
    // A second unbind throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields are set to null, which makes any later unbind call
    // fail at the check above.
    this.target = null;

    target.radioSexM = null;
    target.radioSexF = null;
    target.inputWeight = null;
    target.inputBirthdate = null;
  }
}
