package selsatix.days.matter.db.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import selsatix.days.matter.Events;
import selsatix.days.matter.MainActivity;
import selsatix.days.matter.settings.PreferenceKeys;
import selsatix.days.matter.utils.CalendarUtils;
import selsatix.days.matter.utils.DateFormatter;
import selsatix.days.matter.utils.PreferenceReader;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final int SOLAR = 0, LUNAR = 1;
    private static final int NO_REPEAT = 0, YEAR = 1, MONTH = 2, WEEK = 3, DAY = 4;
    private static final int NONE = 0, DAILY = 1, BEFORE = 2;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        db = Events.table(app);
    }

    private void add(String id, String date, int reminderType, int reminderDay, String lastReminder) {
        Events.add(db, id, "事件" + id, date, 4, NO_REPEAT, 0, SOLAR, reminderType, reminderDay, lastReminder);
    }

    private List<Notification> runReminders() throws InterruptedException {
        Events.settle(() -> new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class)));
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static List<String> titles(List<Notification> notifications) {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications) {
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        Collections.sort(titles);
        return titles;
    }

    private String lastReminder(String id) {
        try (Cursor cursor = db.rawQuery("SELECT last_reminder_date FROM days_matter_tb WHERE id = ?", new String[]{id})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void dueEventsAreNotifiedAndMarkedAndTheNextAlarmIsSet() throws Exception {
        add("1", Events.inDays(3), DAILY, 1, null);
        add("2", Events.inDays(2), BEFORE, 2, null);
        add("3", Events.inDays(1), NONE, 0, null);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }

        List<Notification> posted = runReminders();

        assertEquals(List.of("事件1", "事件2"), titles(posted));
        Notification first = posted.get(titles(posted.subList(0, 1)).equals(List.of("事件1")) ? 0 : 1);
        assertEquals("距离" + Events.inDays(3) + "还有3天", String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(MainActivity.class.getName(),
                shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Events.inDays(0), lastReminder("1"));
        assertEquals(Events.inDays(0), lastReminder("2"));
        assertNull(lastReminder("3"));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dailyReminderFollowsItsIntervalWhileTheDayIsAhead() throws Exception {
        add("recent", Events.inDays(5), DAILY, 2, Events.inDays(-1));
        add("due", Events.inDays(5), DAILY, 2, Events.inDays(-2));
        add("onTheDay", Events.inDays(0), DAILY, 1, null);
        add("past", Events.inDays(-1), DAILY, 1, null);
        add("unreadable", "soon", DAILY, 1, null);

        assertEquals(List.of("事件due", "事件onTheDay"), titles(runReminders()));
        assertEquals(Events.inDays(-1), lastReminder("recent"));
    }

    @Test
    public void beforeReminderFiresOnlyOnItsExactDay() throws Exception {
        add("early", Events.inDays(3), BEFORE, 2, null);
        add("exact", Events.inDays(2), BEFORE, 2, null);
        add("late", Events.inDays(1), BEFORE, 2, null);

        assertEquals(List.of("事件exact"), titles(runReminders()));
    }

    private static Calendar repeated(LocalDate date, int calendarType, int repeatType, int repeatCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateFormatter.parseDate(date.toString()));
        CalendarUtils.adjustTargetDate(calendar, calendarType, repeatType, repeatCount);
        return calendar;
    }

    private static long daysFromNow(LocalDate date, int calendarType, int repeatType, int repeatCount) {
        return CalendarUtils.getDaysFromNow(repeated(date, calendarType, repeatType, repeatCount));
    }

    @Test
    public void repeatingEventsAreCountedToTheirNextOccurrence() {
        LocalDate today = LocalDate.now();
        LocalDate nextFirst = today.withDayOfMonth(1).plusMonths(1);
        LocalDate monthly = today.getDayOfMonth() == 1 ? today : nextFirst;

        assertEquals(-ChronoUnit.DAYS.between(today, nextFirst), daysFromNow(nextFirst.minusYears(3), SOLAR, YEAR, 1));
        assertEquals(-ChronoUnit.DAYS.between(today, monthly), daysFromNow(nextFirst.minusMonths(7), SOLAR, MONTH, 1));
        assertEquals(-4, daysFromNow(today.minusDays(10), SOLAR, WEEK, 2));
        assertEquals(-2, daysFromNow(today.minusDays(10), SOLAR, DAY, 3));
        assertEquals(3, daysFromNow(today.minusDays(3), SOLAR, NO_REPEAT, 1));
        assertEquals(-1, daysFromNow(today.plusDays(1), SOLAR, DAY, 1));
        assertEquals(0, daysFromNow(today, SOLAR, YEAR, 1));

        // 2020-01-25 is the first day of the lunar year: it comes back on each lunar new year.
        Calendar lunarYear = repeated(LocalDate.of(2020, 1, 25), LUNAR, YEAR, 1);
        long lunarDays = CalendarUtils.getDaysFromNow(lunarYear);
        assertEquals("正月初一", DateFormatter.formatLunarDate(DateFormatter.formatDate(lunarYear.getTime())));
        assertTrue(lunarDays <= 0 && lunarDays > -385);
        Calendar lunarMonth = repeated(LocalDate.of(2020, 1, 25), LUNAR, MONTH, 1);
        long monthDays = CalendarUtils.getDaysFromNow(lunarMonth);
        assertTrue(DateFormatter.formatLunarDate(DateFormatter.formatDate(lunarMonth.getTime())).endsWith("月初一"));
        assertTrue(monthDays <= 0 && monthDays > -31);
    }

    private long scheduledMinute() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0).triggerAtTime / 60000;
    }

    private static long nextMinute(int hour, int minute) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = now.toLocalDate().atTime(hour, minute);
        if (!next.isAfter(now)) {
            next = next.plusDays(1);
        }
        return next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 60000;
    }

    @Test
    public void theAlarmIsSetForTheNextReminderTime() {
        assertEquals(nextMinute(9, 0), scheduledMinute());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int minutes : new int[]{2, -2}) {
            LocalDateTime time = LocalDateTime.now().plusMinutes(minutes);
            PreferenceReader.put(app, PreferenceKeys.dailyReminderTimeKey,
                    String.format("%02d:%02d", time.getHour(), time.getMinute()));
            assertEquals(0, activity.getFlutterView().invokeMethod("flutter_method_channel_refresh_alarm", "refresh", null));
            assertEquals(nextMinute(time.getHour(), time.getMinute()), scheduledMinute());
        }
    }
}
