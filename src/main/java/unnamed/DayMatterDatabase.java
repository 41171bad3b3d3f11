/*
 * Reads and updates rows of the days_matter_tb table in the app's days_matter.db SQLite file
 * through one shared instance. All three public methods are synchronized on that instance and go
 * through openDatabase, which lazily opens one static handle and keeps it. The two queries skip
 * rows flagged in is_delete and map each remaining row into a DayMatterModel, while
 * updateLastReminderDate writes one column back by id.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import selsatix.days.matter.model.DayMatterModel;
import selsatix.days.matter.utils.DayMatterLogger;

public final class DayMatterDatabase {
  public static final DayMatterDatabase INSTANCE = new DayMatterDatabase();
  /**
   * Static and never closed or reset, so once opened it is reused no matter which Context later
   * calls pass.
   */
  private static SQLiteDatabase database;

  private DayMatterDatabase() {
  }

  // Opens the database on first use and reuses it afterwards.
  private final SQLiteDatabase openDatabase(Context context) {
    if (database == null) {
      synchronized (DayMatterDatabase.class) {
        // Checked again under the class lock so two threads that both saw null do not each open
        // the file.
        if (database == null) {
          File dbPath = context.getDatabasePath("days_matter.db");
          // Creates the file if it does not exist; a null factory means default cursors.
          database = SQLiteDatabase.openOrCreateDatabase(dbPath.getPath(), null);
        }
      }
    }

    return database;
  }

  public final synchronized List<DayMatterModel> queryAll(Context context) {
    List<DayMatterModel> result = new ArrayList<>();

    try {
      SQLiteDatabase db = this.openDatabase(context);
      // Only rows whose is_delete is 0 are returned, so soft-deleted entries never reach callers.
      Cursor cursor = db != null ? db.rawQuery("SELECT * FROM days_matter_tb  where is_delete = 0", new String[0]) : null;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          DayMatterModel model = new DayMatterModel();
          // If a column is missing, getColumnIndex gives -1 and the read fails, so the catch below
          // returns only the rows gathered before it.
          model.setId(cursor.getString(cursor.getColumnIndex("id")));
          model.setCreator(cursor.getInt(cursor.getColumnIndex("creator")));
          model.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
          model.setMarkContent(cursor.getString(cursor.getColumnIndex("mark_content")));
          model.setMarkDate(cursor.getString(cursor.getColumnIndex("mark_date")));
          model.setFormatType(cursor.getInt(cursor.getColumnIndex("format_type")));
          model.setRepeatType(cursor.getInt(cursor.getColumnIndex("repeat_type")));
          model.setRepeatCount(cursor.getInt(cursor.getColumnIndex("repeat_count")));
          model.setCalendarType(cursor.getInt(cursor.getColumnIndex("calendar_type")));
          model.setReminderType(cursor.getInt(cursor.getColumnIndex("reminder_type")));
          model.setReminderDay(cursor.getInt(cursor.getColumnIndex("reminder_day")));
          model.setLastReminderDate(cursor.getString(cursor.getColumnIndex("last_reminder_date")));
          result.add(model);
        }
        cursor.close();
      }
    } catch (Exception e) {
      // Errors are swallowed, so callers get a partial or empty list rather than an exception.
      e.printStackTrace();
    }

    return result;
  }

  public final synchronized DayMatterModel queryById(Context context, String id) {
    DayMatterLogger.log("Zemlo", "----queryDayMatterModelById " + id + "---");

    DayMatterModel result = null;
    try {
      SQLiteDatabase db = this.openDatabase(context);
      // The id is bound as a parameter, not spliced into the SQL text.
      Cursor cursor = db != null ? db.rawQuery("SELECT * FROM days_matter_tb  where is_delete = 0 and id = ?", new String[]{id}) : null;

      // Only the first matching row is read; with no match the method returns null.
      if (cursor != null && cursor.moveToNext()) {
        result = new DayMatterModel();
        result.setId(cursor.getString(cursor.getColumnIndex("id")));
        result.setCreator(cursor.getInt(cursor.getColumnIndex("creator")));
        result.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        result.setMarkContent(cursor.getString(cursor.getColumnIndex("mark_content")));
        result.setMarkDate(cursor.getString(cursor.getColumnIndex("mark_date")));
        result.setFormatType(cursor.getInt(cursor.getColumnIndex("format_type")));
        result.setRepeatType(cursor.getInt(cursor.getColumnIndex("repeat_type")));
        result.setRepeatCount(cursor.getInt(cursor.getColumnIndex("repeat_count")));
        result.setCalendarType(cursor.getInt(cursor.getColumnIndex("calendar_type")));
        result.setReminderType(cursor.getInt(cursor.getColumnIndex("reminder_type")));
        result.setReminderDay(cursor.getInt(cursor.getColumnIndex("reminder_day")));
        result.setLastReminderDate(cursor.getString(cursor.getColumnIndex("last_reminder_date")));
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  public final synchronized void updateLastReminderDate(Context context, DayMatterModel model) {
    String sql = "UPDATE 'days_matter_tb' SET  last_reminder_date=?  WHERE id=?";
    SQLiteDatabase database = this.openDatabase(context);
    if (database != null) {
      // String.valueOf turns a null date or id into the text "null". Unlike the queries, SQL
      // errors here are not caught and reach the caller.
      database.execSQL(sql, new Object[]{String.valueOf(model.getLastReminderDate()), String.valueOf(model.getId())});
    }

  }
}
