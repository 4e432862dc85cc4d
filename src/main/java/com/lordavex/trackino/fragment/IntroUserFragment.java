/*
 * Intro form for the user's sex, weight and birth date. onCreateView fills the bound inputs from
 * the stored user info. onSave reads them back and sends them through UserUtil.updateUser. Because
 * onSave reads the bound views, it must be called after onCreateView and before onDestroyView
 * unbinds them.
 */
package com.lordavex.trackino.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lordavex.android.util.StringUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.constant.Constants;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.util.UserUtil;
import com.lordavex.trackino.util.VoidCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class IntroUserFragment extends Fragment {

    @BindView(R.id.radio_sex_m)
    protected RadioButton radioSexM;

    @BindView(R.id.radio_sex_f)
    protected RadioButton radioSexF;

    @BindView(R.id.input_weight)
    protected TextInputEditText inputWeight;

    @BindView(R.id.input_birthdate)
    protected DatePicker inputBirthdate;

    private Unbinder unbinder;

    public static IntroUserFragment newInstance() {
        IntroUserFragment fragment = new IntroUserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_user_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);

        JSONObject user = AppContext.getInstance().getUserInfo();

        // Locale.US fixes the decimal separator as a dot, which Double.parseDouble in onSave
        // accepts. For example, a weight of 70 shows as "70.0".
        String weightText = String.format(Locale.US, "%.1f", UserUtil.getWeight(user));
        inputWeight.setText(weightText);

        // A missing "sex" defaults to M. A value other than M or F leaves both buttons unchecked.
        String sex = user.optString("sex", Constants.SEX_M);
        radioSexM.setChecked(sex.equals(Constants.SEX_M));
        radioSexF.setChecked(sex.equals(Constants.SEX_F));

        // A missing "birthDate" becomes 0 ms, the epoch 1 January 1970 UTC, shown as that moment
        // falls in the device time zone.
        Date birthDate = new Date(user.optLong("birthDate", 0));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthDate);
        inputBirthdate.updateDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void onSave() {
        // Empty or non-numeric weight text leaves weight null instead of throwing.
        Double weight = null;
        try {
            weight = Double.parseDouble(inputWeight.getText().toString());
        } catch (NumberFormatException e) {
            // NOP
        }
        // Sex stays null when neither button is checked, for example after an unknown stored
        // value.
        String sex = null;
        if (radioSexM.isChecked() || radioSexF.isChecked()) {
            if (radioSexM.isChecked()) {
                sex = Constants.SEX_M;
            } else {
                sex = Constants.SEX_F;
            }
        }
        Date birthDate = StringUtil.getDateFromDatePicker(inputBirthdate);
        // Null weight or sex is passed to UserUtil.updateUser as it is.
        UserUtil.updateUser(getContext(), weight, sex, birthDate).enqueue(new VoidCallback<>());
    }
}
