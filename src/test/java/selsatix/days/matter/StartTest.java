package selsatix.days.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

import selsatix.days.matter.db.alarm.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsWithAReminderAndMainActivityAnswersTheDetailId() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, DayMatterApplication.getInstance());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("modelId", "42");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Map<?, ?> reply = (Map<?, ?>) activity.getFlutterView().invokeMethod("flutter_method_channel_widget", "openDetailPage", null);
        assertEquals("42", reply.get("id"));
    }
}
