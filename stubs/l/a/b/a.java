// Stand-in for the Flutter embedding's Activity, which MainActivity extends under this name. The
// Flutter engine is not available here; c() hands out the messenger that carries this activity's
// channels, through which the Dart side's calls arrive.
package l.a.b;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;

public class a extends Activity {
    private final BinaryMessenger messenger = new BinaryMessenger();

    public BinaryMessenger c() {
        return messenger;
    }
}
