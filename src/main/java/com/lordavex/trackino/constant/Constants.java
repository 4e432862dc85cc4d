/*
 * Shared constants for the app: the database name, network-type and activity names, Intent extra
 * keys, activity request codes, a one-decimal number format and the two sex codes stored on a
 * user.
 */
package com.lordavex.trackino.constant;

import java.text.DecimalFormat;

public class Constants {
    public final static String DATABASE_NAME = "TRACKINODB";

    public final static String NETWORK_TYPE_ALL = "ALL_NETWORK";
    public final static String NETWORK_TYPE_WIFI_ONLY = "WIFI_ONLY";

    public final static String API_MIN_VERSION = "2.1";

    public final static String APP_KEY = "YOUR_APP_KEY";

    /**
     * Each extra key is prefixed with the app package, so values this app puts into an Intent do
     * not clash with extras from other sources.
     */
    public final static String EXTRA_TITLE = "com.lordavex.trackino.title";
    public final static String EXTRA_DESCRIPTION = "com.lordavex.trackino.description";
    public final static String EXTRA_ACTIVITY = "com.lordavex.trackino.activity";
    public final static String EXTRA_ACTIVITY_TITLE = "com.lordavex.trackino.activityTitle";
    public final static String EXTRA_TRACK_TITLE = "com.lordavex.trackino.trackTitle";
    public final static String EXTRA_TRACK_MOOD = "com.lordavex.trackino.trackMood";
    public final static String EXTRA_FACEBOOK_SHARE = "com.lordavex.trackino.facebookShare";
    public final static String EXTRA_TWITTER_SHARE = "com.lordavex.trackino.twitterShare";
    public final static String EXTRA_PATH = "com.lordavex.trackino.path";
    public final static String EXTRA_MEDIA_JSON = "com.lordavex.trackino.mediaJson";
    public final static String EXTRA_MEDIA = "com.lordavex.trackino.media";
    public final static String EXTRA_TRACK_ID = "com.lordavex.trackino.trackId";
    public final static String EXTRA_USER_ID = "com.lordavex.trackino.userId";
    public final static String EXTRA_TRACK_JSON = "com.lordavex.trackino.trackJson";
    public final static String EXTRA_SELECTED_IMAGES = "com.lordavex.trackino.selectedImages";

    public final static String DEFAULT_ACTIVITY = "OTHER";

    /**
     * The request codes are distinct (0 to 3), so a single onActivityResult can tell which started
     * activity is returning.
     */
    public final static int REQUEST_CODE_SELECT_ACTIVITY = 0;
    public final static int REQUEST_CODE_TRACK_UPLOAD = 1;
    public final static int REQUEST_CODE_PICK_PHOTO = 2;
    public final static int REQUEST_CODE_EDIT_TRACK = 3;

    /**
     * Pattern "0.0" always prints one integer digit and exactly one decimal, for example 12.34
     * gives "12.3" and 0.5 gives "0.5".
     */
    public final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");

    /**
     * IntroUserFragment compares the user's "sex" field with SEX_M and SEX_F to choose which radio
     * button starts checked.
     */
    public static final String SEX_M = "M";

    public static final String SEX_F = "F";
}
