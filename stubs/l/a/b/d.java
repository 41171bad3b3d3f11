// Stand-in for the Flutter embedding's Application, which the app extends under this name. The
// Flutter engine is not available here; this is a plain Application.
package l.a.b;

import android.app.Application;

public class d extends Application {
}
