package ru.evdadex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ru.evdadex.models.UserInfo;

/**
 * Session and cache stamps, kept in one SharedPreferences file.
 */
public final class PreferencesHelper {

    private static final String PREFS_NAME = "ru.evdadex.prefs";
    /**
     * The stored user, as the JSON of its @Expose fields.
     */
    private static final String KEY_USER_INFO = "user_info";

    private static final Gson sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static final class Data {
        public static final String TOKEN = "token";
        public static final String TOKEN_EXPIRES = "token_expires";
        /**
         * When the admin filters were last loaded, in milliseconds.
         */
        public static final String TIME_FILTER_ADM = "time_filter_adm";
        /**
         * When the advertiser filters were last loaded, in milliseconds.
         */
        public static final String TIME_FILTER_ADV = "time_filter_adv";

        private Data() {}
    }

    private PreferencesHelper() {}

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Logged in means a non-empty token is stored.
     */
    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getString(context, Data.TOKEN));
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        putString(context, KEY_USER_INFO, sGson.toJson(userInfo));
    }

    /**
     * Returns null when no user is stored.
     */
    public static UserInfo loadUserInfo(Context context) {
        String json = getString(context, KEY_USER_INFO);
        return TextUtils.isEmpty(json) ? null : sGson.fromJson(json, UserInfo.class);
    }

    /**
     * Ends the session: token, its expiry and the stored user are removed, so isLoggedIn turns
     * false.
     */
    public static void clearUserInfo(Context context) {
        getPrefs(context).edit()
                .remove(Data.TOKEN)
                .remove(Data.TOKEN_EXPIRES)
                .remove(KEY_USER_INFO)
                .apply();
    }
}
