package selsatix.days.matter;

import android.os.Bundle;

import selsatix.days.matter.utils.FlutterChannels;

public final class MainActivity extends l.a.b.a {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l.a.d.a.b(this);
        // The modelId extra is null when the activity starts from an AlarmReceiver notification,
        // because that intent carries no extras.
        new FlutterChannels(this).setDetailId(getIntent().getStringExtra("modelId"));
    }
}
