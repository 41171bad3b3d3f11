/*
 * Static string names for stored preference keys, with the widget-specific keys grouped in the
 * nested WidgetKeys class.
 */
package selsatix.days.matter.settings;

public class PreferenceKeys {
    public static class WidgetKeys {
        public static String widgetProgressKey = "widgetProgressKey";
        public static String widgetThemeTypeKey = "widgetThemeTypeKey";
    }

    public static String singleWidgetAppIdKey = "singleWidgetAppIdKey";

    public static String dailyReminderTimeKey = "dailyReminderTimeKey";
}
