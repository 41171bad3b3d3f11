// Stand-in for Flutter's generated plugin registrant, called by MainActivity. The app uses no
// Flutter plugins, so there is nothing to register.
package io.flutter.plugins;

import android.app.Activity;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(Activity activity) {
    }
}
