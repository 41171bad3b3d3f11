package selsatix.days.matter.utils;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import selsatix.days.matter.model.CalendarType;
import selsatix.days.matter.model.DayMatterModel;
import selsatix.days.matter.model.FormatType;
import selsatix.days.matter.model.RepeatType;
import unnamed.DayMatterDatabase;

public final class CalendarUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private CalendarUtils() {
    }

    public static List<DayMatterModel> getDayMatters(Context context) {
        return DayMatterDatabase.INSTANCE.queryAll(context);
    }

    /**
     * Moves a repeating event whose date is past forward, by repeatCount units of its repeat type,
     * to the first occurrence on or after today. Lunar events repeat by lunar years and months.
     */
    public static void adjustTargetDate(Calendar calendar, int calendarType, int repeatType, int repeatCount) {
        if (repeatType == RepeatType.none.ordinal() || repeatCount <= 0) {
            return;
        }
        int field;
        if (repeatType == RepeatType.year.ordinal()) {
            field = Calendar.YEAR;
        } else if (repeatType == RepeatType.month.ordinal()) {
            field = Calendar.MONTH;
        } else if (repeatType == RepeatType.week.ordinal()) {
            field = Calendar.WEEK_OF_YEAR;
        } else {
            field = Calendar.DAY_OF_MONTH;
        }
        boolean lunar = calendarType == CalendarType.lunar.ordinal()
                && (field == Calendar.YEAR || field == Calendar.MONTH);
        Date start = calendar.getTime();
        long today = dayNumber(Calendar.getInstance());
        // Each step counts from the first date, so a day of month that a short month cuts off
        // comes back in the next long one.
        for (int step = repeatCount; dayNumber(calendar) < today; step += repeatCount) {
            if (lunar) {
                ChineseCalendar lunarCalendar = new ChineseCalendar(start);
                lunarCalendar.add(field == Calendar.YEAR ? ChineseCalendar.EXTENDED_YEAR : ChineseCalendar.MONTH, step);
                calendar.setTimeInMillis(lunarCalendar.getTimeInMillis());
            } else {
                calendar.setTime(start);
                calendar.add(field, step);
            }
        }
    }

    /**
     * Whole calendar days from that day to today: negative while it is ahead, 0 on the day.
     */
    public static long getDaysFromNow(Calendar calendar) {
        return dayNumber(Calendar.getInstance()) - dayNumber(calendar);
    }

    private static long dayNumber(Calendar calendar) {
        long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return Math.floorDiv(local, DAY_MILLIS);
    }

    private static Calendar targetCalendar(DayMatterModel model) {
        Date date = DateFormatter.parseDate(model.getMarkDate());
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        adjustTargetDate(calendar, model.getCalendarType(), model.getRepeatType(), model.getRepeatCount());
        return calendar;
    }

    /**
     * Days from the event's next date to today; 0 for an unreadable date.
     */
    public static long calculateDays(DayMatterModel model) {
        Calendar calendar = targetCalendar(model);
        return calendar == null ? 0 : getDaysFromNow(calendar);
    }

    /**
     * The span between the event's next date and today, in the event's format, e.g. 12天.
     */
    public static String formatDays(DayMatterModel model) {
        Calendar target = targetCalendar(model);
        long days = target == null ? 0 : Math.abs(getDaysFromNow(target));
        FormatType[] types = FormatType.values();
        FormatType type = model.getFormatType() >= 0 && model.getFormatType() < types.length
                ? types[model.getFormatType()] : FormatType.formatTypeDay;
        switch (type) {
            case formatTypeSecond:
                return days * 24 * 60 * 60 + "秒";
            case formatTypeMin:
                return days * 24 * 60 + "分钟";
            case formatTypeHour:
                return days * 24 + "小时";
            case formatTypeHourMinSecond:
                return days * 24 + "时0分0秒";
            case formatTypeDayHourMinSecond:
                return days + "天0时0分0秒";
            case formatTypeWeek:
                return days / 7 + "周" + days % 7 + "天";
            case formatTypeYear:
                return target == null ? days + "天" : formatYearMonthDay(target);
            default:
                return days + "天";
        }
    }

    private static String formatYearMonthDay(Calendar target) {
        Calendar today = Calendar.getInstance();
        today.setTime(DateFormatter.getNowDate());
        Calendar from = target.before(today) ? target : today;
        Calendar to = from == target ? today : target;
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        if (to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        Calendar middle = (Calendar) from.clone();
        middle.add(Calendar.MONTH, months);
        return months / 12 + "年" + months % 12 + "月" + (dayNumber(to) - dayNumber(middle)) + "天";
    }
}
