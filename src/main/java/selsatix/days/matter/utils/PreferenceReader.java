package selsatix.days.matter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All of the app's settings live in one SharedPreferences file.
 */
public final class PreferenceReader {
    private static final String FILE_NAME = "day_matter_preferences";

    private PreferenceReader() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns the stored value, or defaultValue when none is stored under the key.
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        Object value = preferences(context).getAll().get(key);
        return value == null ? defaultValue : value;
    }
}
