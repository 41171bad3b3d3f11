package selsatix.days.matter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import unnamed.DayMatterDatabase;

/** The events table as the Dart screens make and fill it, and waits for the app's worker threads. */
public final class Events {
    private Events() {
    }

    /** A new table in this test's days_matter.db; the app's shared connection is opened anew. */
    public static SQLiteDatabase table(Context context) throws Exception {
        Field open = DayMatterDatabase.class.getDeclaredField("database");
        open.setAccessible(true);
        open.set(null, null);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("days_matter.db"), null);
        db.execSQL("CREATE TABLE days_matter_tb (id TEXT PRIMARY KEY, creator INTEGER, uuid TEXT, mark_content TEXT,"
                + " mark_date TEXT, format_type INTEGER, repeat_type INTEGER, repeat_count INTEGER,"
                + " calendar_type INTEGER, reminder_type INTEGER, reminder_day INTEGER,"
                + " last_reminder_date TEXT, is_delete INTEGER)");
        return db;
    }

    /** An undeleted event; types are ordinals. */
    public static void add(SQLiteDatabase db, String id, String content, String date, int formatType, int repeatType,
                           int repeatCount, int calendarType, int reminderType, int reminderDay, String lastReminder) {
        db.execSQL("INSERT INTO days_matter_tb VALUES (?, 1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)", new Object[]{
                id, "uuid-" + id, content, date, formatType, repeatType, repeatCount, calendarType, reminderType,
                reminderDay, lastReminder});
    }

    public static String inDays(int days) {
        return LocalDate.now().plusDays(days).toString();
    }

    /** Runs the action, waits for the threads it started, then runs what they posted to the main looper. */
    public static void settle(Runnable action) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
