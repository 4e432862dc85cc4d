/*
 * Builds a full editable copy of the cached user profile from AppContext. UserUtil changes one or
 * more fields and sends the whole set back, so fields that were not edited keep their current
 * values on the server.
 */
package com.lordavex.trackino.util;

import com.lordavex.android.util.StringUtil;
import com.lordavex.trackino.model.application.AppContext;

import org.json.JSONObject;

class UserDto {
    String fullName;
    String email;
    String password;
    String sex;
    Double weight;
    String description;
    String homePage;
    String birthDate;
    String localeName;
    String timeZoneName;
    String unitSystemName;

    private UserDto() {
    }

    static UserDto get() {
        UserDto user = new UserDto();

        JSONObject userInfo = AppContext.getInstance().getUserInfo();
        // isNull covers both a missing key and JSON null; either one becomes an empty string
        // rather than the literal "null" that optString would give for JSON null.
        if (!userInfo.isNull("fullName")) {
            user.fullName = userInfo.optString("fullName");
        } else {
            user.fullName = "";
        }
        user.email = userInfo.optString("email");
        user.sex = userInfo.optString("sex");
        // A missing weight becomes NaN, not null.
        user.weight = userInfo.optDouble("lastWeight");
        if (!userInfo.isNull("homePage")) {
            user.homePage = userInfo.optString("homePage");
        } else {
            user.homePage = "";
        }
        if (!userInfo.isNull("description")) {
            user.description = userInfo.optString("description");
        } else {
            user.description = "";
        }
        // A missing birth date reads as 0 and is formatted from that.
        user.birthDate = StringUtil.toIsoDate(userInfo.optLong("birthDate"));
        // Expects locale, timeZone and unitSystem to be present as nested objects, each carrying a
        // name.
        user.localeName = userInfo.optJSONObject("locale").optString("name");
        user.timeZoneName = userInfo.optJSONObject("timeZone").optString("name");
        user.unitSystemName = userInfo.optJSONObject("unitSystem").optString("name");

        return user;
    }
}
