// Stand-in for Flutter's generated plugin registrant, called under this name by MainActivity. The
// app uses no Flutter plugins, so there is nothing to register.
package l.a.d;

import android.app.Activity;

public final class a {
    private a() {
    }

    public static void b(Activity activity) {
    }
}
