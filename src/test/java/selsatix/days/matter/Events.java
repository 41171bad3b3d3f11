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
    private static SQLiteDatabase last;

    private Events() {
    }

    /** A new table in this test's days_matter.db; the app's shared connection is opened anew. */
    public static SQLiteDatabase table(Context context) throws Exception {
        Field open = DayMatterDatabase.class.getDeclaredField("database");
        open.setAccessible(true);
        if (open.get(null) != null) {
            ((SQLiteDatabase) open.get(null)).close();
            open.set(null, null);
        }
        if (last != null) {
            last.close();
        }
        SQLiteDatabase db = last = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("days_matter.db"), null);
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

    /**
     * Runs the action, then runs the main looper and waits for the worker threads started on the way,
     * until no new one starts.
     */
    public static void settle(Runnable action) throws InterruptedException {
        Set<Thread> seen = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        boolean started = true;
        while (started) {
            shadowOf(Looper.getMainLooper()).idle();
            started = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (seen.add(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(10000);
                    started = true;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
