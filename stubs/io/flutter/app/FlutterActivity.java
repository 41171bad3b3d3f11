// Stand-in for the Flutter embedding's Activity, which MainActivity extends. The Flutter engine is
// not available here; getFlutterView() hands out the messenger that carries this activity's
// channels (in the embedding, the view is that messenger), through which the Dart side's calls
// arrive.
package io.flutter.app;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Starts no engine or view on create, unlike Flutter's activity.
 */
public class FlutterActivity extends Activity {
    private final BinaryMessenger messenger = new BinaryMessenger();

    public BinaryMessenger getFlutterView() {
        return messenger;
    }
}
