/*
 * Schedules one daily reminder that sends a broadcast to AlarmReceiver at the next occurrence of
 * the configured reminder time. scheduleAlarm computes that time, cancels any alarm under the same
 * id, then registers the new one with the API the device supports. The companion's schedule uses
 * one fixed id, so repeated calls replace the alarm rather than add more.
 */
package selsatix.days.matter.db.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.Calendar
import java.util.Date
import selsatix.days.matter.MainActivity
import selsatix.days.matter.utils.DateFormatter

class AlarmScheduler(private val context: Context, private val alarmId: Int) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun cancelAlarm() {
        alarmManager.cancel(createAlarmIntent())
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val alarmChanged = Intent("android.intent.action.ALARM_CHANGED")
            alarmChanged.putExtra("alarmSet", false)
            context.sendBroadcast(alarmChanged)
        }
    }

    /**
     * cancel only matches an alarm set with the same request code and intent, so both paths build
     * it here from alarmId.
     */
    private fun createAlarmIntent(): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("ALARM", alarmId)
        return PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun computeNextAlarmMillis(): Long {
        val c: Calendar = Calendar.getInstance()
        c.time = Date()
        val hourOfDay = c.get(Calendar.HOUR_OF_DAY)
        val minute = c.get(Calendar.MINUTE)

        val hourMinute = DateFormatter.getReminderTime(context)
        // Moves to tomorrow once today's time is reached: with a 09:00 reminder, 08:59 gives today
        // 09:00, while 09:00 or 21:30 give tomorrow 09:00.
        if (hourOfDay > hourMinute[0] ||
            hourOfDay == hourMinute[0] &&
            minute >= hourMinute[1]) {
            c.add(Calendar.DAY_OF_MONTH, 1)
        }
        c.set(Calendar.HOUR_OF_DAY, hourMinute[0])
        c.set(Calendar.MINUTE, hourMinute[1])
        c.set(Calendar.SECOND, 0)

        return c.timeInMillis
    }

    fun scheduleAlarm() {
        val alarmTime = computeNextAlarmMillis()

        cancelAlarm()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val showIntent = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), 0)
            // On Lollipop and later it is registered as an alarm clock, with showIntent opening
            // MainActivity when the user taps the alarm info.
            val alarmClockInfo = AlarmManager.AlarmClockInfo(alarmTime, showIntent)
            alarmManager.setAlarmClock(alarmClockInfo, createAlarmIntent())
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, createAlarmIntent())
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, createAlarmIntent())
            }
            // Before Lollipop the system's alarm indicator is updated by this broadcast, true here
            // and false in cancelAlarm.
            val alarmChanged = Intent("android.intent.action.ALARM_CHANGED")
            alarmChanged.putExtra("alarmSet", true)
            context.sendBroadcast(alarmChanged)
        }
    }

    companion object {
        private const val ALARM_ID = 1000

        fun schedule(context: Context) {
            AlarmScheduler(context, ALARM_ID).scheduleAlarm()
        }
    }
}
