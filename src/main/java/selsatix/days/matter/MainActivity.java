/*
 * Flutter activity that registers the generated plugins, then hands the launching intent's
 * "modelId" extra, which may be null, to a FlutterChannels object built for this activity.
 */
package selsatix.days.matter;

import android.os.Bundle;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

import selsatix.days.matter.utils.FlutterChannels;

public final class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);
        new FlutterChannels(this).setDetailId(getIntent().getStringExtra("modelId"));
    }
}
