/*
 * Static helper that copies a string map into a Bundle and logs it as a Firebase Analytics event.
 * A null map logs the event with an empty bundle.
 */
package selsatix.days.matter.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public final class AnalyticsKt {
    private AnalyticsKt() {
    }

    public static final void logEvent(
            Context context,
            String event,
            Map<String, String> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (String key : params.keySet()) {
                bundle.putString(key, params.get(key));
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
