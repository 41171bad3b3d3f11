/*
 * Application subclass that records itself as the static instance only in the main process. It
 * then turns on Crashlytics collection and schedules the alarm through AlarmScheduler in every
 * process that creates it.
 */
package selsatix.days.matter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.flutter.app.FlutterApplication;

import selsatix.days.matter.db.alarm.AlarmScheduler;
import selsatix.days.matter.utils.ProcessUtils;

public class DayMatterApplication extends FlutterApplication {
    private static DayMatterApplication instance;

    /**
     * Returns null until onCreate has run, and stays null in any process that is not the main one.
     */
    public static DayMatterApplication getInstance() {
        return instance;
    }

    private void initServices() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        AlarmScheduler.Companion.schedule(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ProcessUtils.isMainProcess(this, android.os.Process.myPid())) {
            instance = this;
        }
        initServices();
    }
}
