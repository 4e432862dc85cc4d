/*
 * Helpers for the signed-in user. The profile accessors read a user JSON object with defaults. The
 * update methods each load the cached profile through UserDto, replace the fields they change and
 * build an API call that resends every field. The legacy token helpers read and wipe a hex-encoded
 * serialized cookie from an older shared preferences store.
 */
package com.lordavex.trackino.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.SerializableCookie;
import com.lordavex.android.util.StringUtil;
import com.lordavex.trackino.model.application.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Helpers about the user.
 * 
 */
public class UserUtil {
    /**
     * Return true if the user is a male. 
     * 
     * @return True if the user is a male
     */
    public static boolean isMale(JSONObject userInfo) {
        // Counts as male unless sex is exactly "F"; a null object, a missing key or any other
        // value gives true.
        return userInfo == null || !"F".equals(userInfo.optString("sex", "M"));
    }

    /**
     * Return the user weight.
     *
     * @param userInfo User JSON object
     * @return User weight
     */
    public static double getWeight(JSONObject userInfo) {
        final double malePopulationAvgWeight = 75;
        final double femalePopulationAvgWeight = 60;
        // Starts at the male average so that a null userInfo can fall through to the sex-based
        // default.
        double weight = malePopulationAvgWeight;
        if (userInfo != null) {
            // optDouble returns NaN for a missing or non-numeric weight, and that triggers the
            // fallback below; with no weight and sex "F" the result is 60.
            weight = userInfo.optDouble("lastWeight");
            if (!Double.isNaN(weight)) {
                return weight;
            }
        }
        if (isMale(userInfo)) { weight = malePopulationAvgWeight; } else { weight = femalePopulationAvgWeight; }
        return weight;
    }

    /**
     * Update the user description.
     *
     * @param description User description
     * @return Call
     */
    public static Call<JSONObject> updateDescription(Context context, String description) {
        // Every unchanged field is copied from the cache, and password stays null unless
        // updatePassword sets it.
        UserDto user = UserDto.get();
        user.description = description;
        return update(context, user);
    }

    public static Call<JSONObject> updateFullName(Context context, String fullName) {
        UserDto user = UserDto.get();
        user.fullName = fullName;
        return update(context, user);
    }

    public static Call<JSONObject> updatePassword(Context context, String password) {
        UserDto user = UserDto.get();
        user.password = password;
        return update(context, user);
    }

    public static Call<JSONObject> updateUser(Context context, Double weight, String sex, Date birthDate) {
        UserDto user = UserDto.get();
        user.weight = weight;
        user.sex = sex;
        user.birthDate = StringUtil.toIsoDate(birthDate);
        return update(context, user);
    }

    private static Call<JSONObject> update(Context context, UserDto user) {
        // The cached profile is changed before the request is run and whether or not it succeeds;
        // only fullName is written back here.
        JSONObject userInfo = AppContext.getInstance().getUserInfo();
        try {
            // Keep the full name in the cached user info
            userInfo.putOpt("fullName", user.fullName);
        } catch (JSONException e) {}

        // The Call is returned unexecuted, so the caller must enqueue or execute it, for example
        // with the Callback class.
        return AppContext.getInstance().getApi(context).user().update(
                user.password,
                user.fullName,
                user.email,
                user.sex,
                user.weight,
                user.description,
                user.homePage,
                user.birthDate,
                user.localeName,
                user.timeZoneName,
                user.unitSystemName
        );
    }

    public static String getLegacyToken(Context context) {
        String token = null;

        // Any decoding or cast failure is swallowed, and the result is then null, as it is when no
        // cookie is stored.
        SharedPreferences prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        String encodedCookie = prefs.getString("cookie_auth_token", null);
        if (encodedCookie != null) {
            byte[] bytes = hexStringToByteArray(encodedCookie);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(inputStream);
                SerializableCookie serializableCookie = (SerializableCookie) ois.readObject();
                token = serializableCookie.getCookie().getValue();
            } catch (Exception e) {}
        }

        return token;
    }

    public static void clearLegacyToken(Context context) {
        // Remove cookie store
        SharedPreferences cookiePrefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        // Clears every entry in that preferences file, not just the token; apply writes in the
        // background.
        cookiePrefs.edit().clear().apply();
    }

    /**
     * Expects an even-length hex string and reads two characters per byte, high nibble first: "a3"
     * gives 10*16+3=163, stored as byte -93.
     */
    private static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i+=2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
}
