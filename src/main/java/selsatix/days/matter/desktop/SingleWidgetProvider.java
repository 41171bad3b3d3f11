/*
 * Drives the single-entry home screen widget, and every broadcast it receives refreshes all of its
 * placed instances. For each id, updateWidget asks WidgetUtils for that widget's entry. The
 * callback fills in the name, status label, formatted day count and target date, applies the
 * per-widget theme and background opacity, and pushes the views. Tapping the settings icon opens
 * WidgetSettingActivity, and tapping the frame opens MainActivity with the entry's modelId; both
 * intents carry the widget id and single mode.
 */
package selsatix.days.matter.desktop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selsatix.daycount.R;

import selsatix.days.matter.DayMatterApplication;
import selsatix.days.matter.MainActivity;
import selsatix.days.matter.WidgetSettingActivity;
import selsatix.days.matter.model.CalendarType;
import selsatix.days.matter.settings.PreferenceKeys;
import selsatix.days.matter.settings.ThemeType;
import selsatix.days.matter.settings.WidgetMode;
import selsatix.days.matter.utils.DateFormatter;
import selsatix.days.matter.utils.PreferenceReader;

public class SingleWidgetProvider extends AppWidgetProvider {

    private PendingIntent createSettingIntent(int appWidgetId) {
        Context context = DayMatterApplication.getInstance();
        Intent intent = new Intent(context, WidgetSettingActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WidgetType", WidgetMode.Single.name());

        // The request code is the widget id, yet the settings and main intents stay separate
        // because they target different activities.
        return PendingIntent.getActivity(context, appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createMainActivityIntent(int appWidgetId, String modelId) {
        Context context = DayMatterApplication.getInstance();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WidgetType", WidgetMode.Single.name());
        // FLAG_UPDATE_CURRENT below lets a later refresh overwrite this modelId, so a tap follows
        // whichever entry was drawn last.
        intent.putExtra("modelId", modelId);

        return PendingIntent.getActivity(context, appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        WidgetUtils.INSTANCE.loadWidget(context, appWidgetId, (model) -> {
            RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.single_widget_info_layout);
            // With no entry, the callback returns before updateAppWidget, so the widget keeps the
            // views it last showed.
            if (model==null || model.getDayMatterModel() == null) {
                return;
            }
            // Unlike the list rows, the status label goes into its own text view instead of after
            // the mark content.
            String tipTitle = model.getDayStatus();
            // Theme and opacity are read per widget; with nothing saved they fall back to the dark
            // theme and 100 percent opacity.
            String type = (String) PreferenceReader.getValue(context, appWidgetId + PreferenceKeys.WidgetKeys.widgetThemeTypeKey, ThemeType.dark.name());
            int progress = (Integer) PreferenceReader.getValue(context, appWidgetId + PreferenceKeys.WidgetKeys.widgetProgressKey, 100);

            widget.setTextViewText(R.id.app_name_tv, model.getDayMatterModel().getMarkContent());
            widget.setTextViewText(R.id.titleTv, tipTitle);
            widget.setTextViewText(R.id.contentTv, model.getFormatString());
            String activityTime = model.getDayMatterModel().getMarkDate();

            // Lunar entries are matched by the enum's ordinal and have their mark date reformatted
            // by DateFormatter; every other entry shows the raw mark date after the label.
            widget.setTextViewText(R.id.targetTimeTv, "目标日期:"+ (model.getDayMatterModel().getCalendarType() == CalendarType.lunar.ordinal()?DateFormatter.formatLunarDate(model.getDayMatterModel().getMarkDate()):activityTime));
            widget.setOnClickPendingIntent(R.id.setting_iv, createSettingIntent(appWidgetId));
            widget.setOnClickPendingIntent(R.id.parent_fl, createMainActivityIntent(appWidgetId, model.getDayMatterModel().getId()));

            int bgId = 0;
            // The white theme pairs with dark text; the target date uses the 56 variant of the
            // colour, while the other texts use the main widget colour.
            if (ThemeType.white.name().equals(type)) {
                widget.setTextColor(R.id.app_name_tv, context.getResources().getColor(R.color.widget_dark_textColor));
                widget.setTextColor(R.id.titleTv, context.getResources().getColor(R.color.widget_dark_textColor));
                widget.setTextColor(R.id.contentTv, context.getResources().getColor(R.color.widget_dark_textColor));
                widget.setTextColor(R.id.targetTimeTv, context.getResources().getColor(R.color.dark_56));
                widget.setImageViewResource(R.id.line_fl, R.drawable.widget_white_line_bg);
                widget.setImageViewResource(R.id.setting_iv, R.mipmap.icon_widget_dark_setting);
                bgId = R.drawable.widget_white_bg;
            } else {
                widget.setTextColor(R.id.app_name_tv, context.getResources().getColor(R.color.widget_white_textColor));
                widget.setTextColor(R.id.titleTv, context.getResources().getColor(R.color.widget_white_textColor));
                widget.setTextColor(R.id.contentTv, context.getResources().getColor(R.color.widget_white_textColor));
                widget.setTextColor(R.id.targetTimeTv, context.getResources().getColor(R.color.white_56));
                widget.setImageViewResource(R.id.line_fl, R.drawable.widget_dark_line_bg);
                widget.setImageViewResource(R.id.setting_iv, R.mipmap.icon_widget_white_setting);
                bgId = R.drawable.widget_dark_bg;
            }
            widget.setImageViewResource(R.id.widget_bg_iv, bgId);
            // Uses the same opacity mapping as the list widget; for example, progress 40 gives 102
            // out of 255.
            widget.setInt(R.id.widget_bg_iv, "setAlpha", (int) (progress * 255.0f / 100.0f));
            appWidgetManager.updateAppWidget(appWidgetId, widget);

        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // After the default handling, any broadcast refreshes every instance found; a null id
        // array skips the refresh.
        int[] ids = WidgetUtils.INSTANCE.getWidgetIds(context, SingleWidgetProvider.class.getName());
        if (ids!=null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, ids);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id loads and draws on its own, so a widget with no entry does not stop the others.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
