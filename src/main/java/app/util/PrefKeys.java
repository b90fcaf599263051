package app.util;

/**
 * Names of the preference file and of the key the signed-in user's profile is stored under.
 * Login writes the profile under one pair of names and the screens read it under others,
 * so every file name holds one value and every profile key holds one value.
 */
public final class PrefKeys {

    public static final String PREF_NAME = "examfriend_prefs";
    public static final String PREFS_NAME = PREF_NAME;
    public static final String PREF_FILE = PREF_NAME;
    public static final String USER_PREFS = PREF_NAME;

    public static final String USER_DETAILS = "user_profile";
    public static final String USER_PROFILE = USER_DETAILS;
    public static final String KEY_USER = USER_DETAILS;
    public static final String USER_DATA = USER_DETAILS;
    public static final String USER_KEY = USER_DETAILS;
    public static final String USER_INFO = USER_DETAILS;
    public static final String KEY_USER_PROFILE = USER_DETAILS;
    public static final String USER_PROFILE_KEY = USER_DETAILS;

    private PrefKeys() {
    }
}
