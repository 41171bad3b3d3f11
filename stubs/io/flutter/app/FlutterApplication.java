// Stand-in for the Flutter embedding's Application, which the app extends. The Flutter engine is
// not available here; this is a plain Application.
package io.flutter.app;

import android.app.Application;

/**
 * Skips Flutter's startup initialization in onCreate.
 */
public class FlutterApplication extends Application {
}
