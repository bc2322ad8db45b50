/*
 * Stores any object as JSON under a key in the private "user_info_cache" preferences file and
 * reads it back as a given type, with Gson doing both directions.
 */
package common.cache.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.study.privatestudy.App;

/** Objects kept as Gson JSON in the app's SharedPreferences, by key. */
public final class UserInfoCache {
    /**
     * A Gson instance keeps no state between calls, so one is shared.
     */
    private static final Gson GSON = new Gson();

    private UserInfoCache() {
    }

    private static SharedPreferences prefs() {
        return App.sContext.getSharedPreferences("user_info_cache", Context.MODE_PRIVATE);
    }

    public static void save(Object obj, String key) {
        // apply writes in the background, but a later get sees the value at once.
        prefs().edit().putString(key, GSON.toJson(obj)).apply();
    }

    /** The object stored under key, or null when there is none or it cannot be read. */
    public static <T> T get(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        try {
            return json == null ? null : GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
