package selsatix.days.matter.model;

/**
 * AlarmReceiver matches these ordinals. none skips reminders, and reordering changes which events
 * get notified.
 */
public enum ReminderType {
    none,//无提醒
    daily,//每天提醒
    before//提前提醒
}
