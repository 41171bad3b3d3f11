package selsatix.days.matter.utils;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import selsatix.days.matter.settings.PreferenceKeys;

public final class DateFormatter {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] LUNAR_DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private DateFormatter() {
    }

    /**
     * Returns null for null, empty or unreadable text.
     */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * Today's date, at the start of the day.
     */
    public static Date getNowDate() {
        return parseDate(formatDate(new Date()));
    }

    /**
     * The date in the Chinese lunar calendar, e.g. 正月初一 or 闰四月廿三.
     */
    public static String formatLunarDate(String markDate) {
        Date date = parseDate(markDate);
        if (date == null) {
            return markDate;
        }
        ChineseCalendar lunar = new ChineseCalendar(date);
        int month = lunar.get(ChineseCalendar.MONTH);
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        String dayText = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
                : LUNAR_DAY_TENS[day / 10] + LUNAR_DIGITS[day % 10];
        return leap + LUNAR_MONTHS[month] + "月" + dayText;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * [hour, minute] of the daily reminder, stored as HH:mm; 09:00 when nothing is stored.
     */
    public static int[] getReminderTime(Context context) {
        String time = (String) PreferenceReader.getValue(context, PreferenceKeys.dailyReminderTimeKey, "09:00");
        String[] parts = time.split(":");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }
}
