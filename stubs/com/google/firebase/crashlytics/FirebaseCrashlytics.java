// Stand-in for Firebase Crashlytics, which is not served here: it writes what it is given to the
// Android log and sends nothing anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Only logs, unlike Crashlytics, which saves and applies the setting.
        Log.i("FirebaseCrashlytics", "collection enabled: " + enabled);
    }
}
