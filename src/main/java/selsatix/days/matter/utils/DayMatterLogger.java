package selsatix.days.matter.utils;

import android.util.Log;

public final class DayMatterLogger {
    private DayMatterLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
