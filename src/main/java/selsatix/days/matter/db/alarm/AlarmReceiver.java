/*
 * Broadcast receiver that, on each alarm, loads every stored model on a background thread and
 * decides per model whether to post a reminder notification, then asks AlarmScheduler to schedule
 * the next alarm. Only the daily and before reminder types are checked. For both, the mark date is
 * adjusted through CalendarUtils using the calendar and repeat settings, and nothing fires unless
 * the resulting day count from now is zero or less. When a reminder fires, today's date is stored
 * as the model's last reminder date, both in the model and in the database.
 */
package selsatix.days.matter.db.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selsatix.daycount.R;

import java.util.Calendar;
import java.util.Date;

import selsatix.days.matter.MainActivity;
import selsatix.days.matter.model.DayMatterModel;
import selsatix.days.matter.model.ReminderType;
import unnamed.DayMatterDatabase;
import selsatix.days.matter.utils.CalendarUtils;
import selsatix.days.matter.utils.DateFormatter;
import selsatix.days.matter.utils.NotificationHelper;

public final class AlarmReceiver extends BroadcastReceiver {
    /**
     * Runs the query and the per-model checks off the main thread, where onReceive is called. The
     * thread is not joined, so onReceive returns before this work finishes.
     */
    private final void scheduleAll(final Context context) {
        new Thread(new Runnable() {

            @Override
            public final void run() {
                for (DayMatterModel it : DayMatterDatabase.INSTANCE.queryAll(context)) {
                    handleModel(context, it);
                }
            }
        }).start();
    }

    /**
     * Reminder types are compared with enum ordinals, so stored ints must follow ReminderType's
     * declaration order: none 0, daily 1, before 2.
     */
    private final void handleModel(Context context, DayMatterModel model) {
        if (model.getReminderType() == ReminderType.daily.ordinal() ||
                model.getReminderType() == ReminderType.before.ordinal()) {
            Date date = DateFormatter.parseDate(model.getMarkDate());
            // A mark date that does not parse skips the model without a notification.
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                CalendarUtils
                        .adjustTargetDate(calendar, model.getCalendarType(), model.getRepeatType(), model.getRepeatCount());
                long remainDays = CalendarUtils.getDaysFromNow(calendar);
                // Only a day count of zero or below reaches either reminder branch; a positive
                // count posts nothing for this model.
                if (remainDays <= 0) {
                    if (model.getReminderType() == ReminderType.daily.ordinal()) {
                        // -1 marks "never reminded". Integer division turns it into 0 days, so the
                        // elapsed == -1 test is what forces the first reminder.
                        long elapsed = -1L;
                        if (!TextUtils.isEmpty(model.getLastReminderDate())) {
                            Date lastDate = DateFormatter.parseDate(model.getLastReminderDate());
                            if (lastDate != null) {
                                elapsed = DateFormatter.getNowDate().getTime() - lastDate.getTime();
                            }

                        }
                        // Example: a last reminder 50 hours ago gives an elapsed time of
                        // 180,000,000 ms, which yields 2 days, so a reminderDay of 2 fires again.
                        long days = elapsed / (24 * 60 * 60 * 1000);


                        //判断今天提醒过没
                        if (days >= model.getReminderDay() || elapsed == -1) {
                            // The date is stored before notifying, so the next alarm measures
                            // elapsed time from this run.
                            model.setLastReminderDate(DateFormatter.formatDate(DateFormatter.getNowDate()));
                            DayMatterDatabase.INSTANCE.updateLastReminderDate(context, model);
                            showNotification(context, model.getMarkContent(), "距离" +
                                    model.getMarkDate() + "还有" +
                                    Math.abs(remainDays) + '天');
                        }

                    } else if (model.getReminderType() == ReminderType.before.ordinal()) {
                        long targetTime = calendar.getTimeInMillis();
                        long nowTime = DateFormatter.getNowDate().getTime();
                        // Whole days are truncated toward zero: a target 36 hours ahead gives 1,
                        // and one 12 hours past gives 0, so only an exact match with reminderDay
                        // fires.
                        long interval = (targetTime - nowTime) / 24 / 60 / 60 / 1000;
                        if (interval == model.getReminderDay()) {
                            model.setLastReminderDate(DateFormatter.formatDate(DateFormatter.getNowDate()));
                            DayMatterDatabase.INSTANCE.updateLastReminderDate(context, model);
                            showNotification(context, model.getMarkContent(), "距离" +
                                    model.getMarkDate() + "还有" +
                                    Math.abs(remainDays) + '天');
                        }

                    }
                }
            }

        }
    }

    private final void showNotification(Context context, String title, String content) {
        // The intent carries no extras, so MainActivity opened from here reads a null modelId.
        Intent intent = new Intent(context, MainActivity.class);
        NotificationHelper.sendNotification(context, title, content, R.mipmap.icon_app_logo, intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null context, neither the scan nor the rescheduling happens.
        if (context != null) {
            this.scheduleAll(context);
            // Rescheduling runs right after the thread starts, without waiting for the scan to
            // finish.
            AlarmScheduler.Companion.schedule(context);
        }
    }

}
