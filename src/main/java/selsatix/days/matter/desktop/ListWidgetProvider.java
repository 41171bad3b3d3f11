/*
 * Drives the list-style home screen widget, and every broadcast it receives refreshes all of its
 * placed instances. For each id, updateWidget asks WidgetUtils for the entries and stores them in
 * the shared modelCache. It then builds the header, theme and background, binds the list to
 * ListWidgetRemoteService, and tells the manager the list data changed so ListWidgetFactory
 * rereads the cache. Tapping the settings icon opens WidgetSettingActivity, and tapping the frame
 * or a row opens MainActivity; each intent carries the widget id and list mode.
 */
package selsatix.days.matter.desktop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.selsatix.daycount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import selsatix.days.matter.DayMatterApplication;
import selsatix.days.matter.MainActivity;
import selsatix.days.matter.WidgetSettingActivity;
import selsatix.days.matter.settings.PreferenceKeys;
import selsatix.days.matter.settings.ThemeType;
import selsatix.days.matter.settings.WidgetMode;
import selsatix.days.matter.utils.PreferenceReader;

public class ListWidgetProvider extends AppWidgetProvider {

    // 每个小部件 id 对应的列表数据，供 ListWidgetFactory 读取
    public static Map<Integer, ArrayList<ListWidgetModel>> modelCache = new HashMap<>();

    private PendingIntent createSettingIntent(int appWidgetId) {
        Context context = DayMatterApplication.getInstance();
        Intent intent = new Intent(context, WidgetSettingActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WidgetType", WidgetMode.List.name());

        // Using the widget id as the request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT replaces its extras on every refresh.
        return PendingIntent.getActivity(context, appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createMainActivityIntent(int appWidgetId) {
        Context context = DayMatterApplication.getInstance();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WidgetType", WidgetMode.List.name());

        return PendingIntent.getActivity(context, appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        WidgetUtils.INSTANCE.loadWidgets(context, (models) -> {
            // Stored before the views are built, so the factory finds the new rows when it is
            // notified below.
            modelCache.put(appWidgetId, (ArrayList<ListWidgetModel>) models);
            RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.list_widget_info_layout);
            String type = (String) PreferenceReader.getValue(context, appWidgetId + PreferenceKeys.WidgetKeys.widgetThemeTypeKey, ThemeType.dark.name());
            int progress = (Integer) PreferenceReader.getValue(context, appWidgetId + PreferenceKeys.WidgetKeys.widgetProgressKey, 100);
            //绑定listView
            Intent serviceIntent = new Intent(context, ListWidgetRemoteService.class);
            serviceIntent.setExtrasClassLoader(ListWidgetModel.class.getClassLoader());
            // Intent equality ignores extras, so without the data URI below every widget's adapter
            // intent would match and share one factory, and the widget id would travel only in the
            // extras.
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            /*
             * 必须要设置这个，这样相同的id用来传递的数据不会混乱
             */
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            widget.setRemoteAdapter(R.id.listView, serviceIntent);
            widget.setOnClickPendingIntent(R.id.setting_iv, createSettingIntent(appWidgetId));
            widget.setOnClickPendingIntent(R.id.parent_fl, createMainActivityIntent(appWidgetId));
            // Rows get no PendingIntent of their own; each row's fill-in intent, which adds
            // modelId, completes this template.
            widget.setPendingIntentTemplate(R.id.listView, createMainActivityIntent(appWidgetId));

            int bgId = 0;
            if (ThemeType.white.name().equals(type)) {
                widget.setTextColor(R.id.app_name_tv, context.getResources().getColor(R.color.widget_dark_textColor));
                widget.setTextColor(R.id.titleTv, context.getResources().getColor(R.color.widget_dark_textColor));
                widget.setImageViewResource(R.id.line_fl, R.drawable.widget_white_line_bg);
                widget.setImageViewResource(R.id.setting_iv, R.mipmap.icon_widget_dark_setting);
                bgId = R.drawable.widget_white_bg;
            } else {
                widget.setTextColor(R.id.app_name_tv, context.getResources().getColor(R.color.widget_white_textColor));
                widget.setTextColor(R.id.titleTv, context.getResources().getColor(R.color.widget_white_textColor));
                widget.setImageViewResource(R.id.line_fl, R.drawable.widget_dark_line_bg);
                widget.setImageViewResource(R.id.setting_iv, R.mipmap.icon_widget_white_setting);
                bgId = R.drawable.widget_dark_bg;
            }
            widget.setImageViewResource(R.id.widget_bg_iv, bgId);
            // Maps the stored 0–100 opacity to 0–255; for example, 60 gives 153, and the default
            // of 100 gives a fully opaque 255.
            widget.setInt(R.id.widget_bg_iv, "setAlpha", (int) (progress * 255.0f / 100.0f));


            // Notifying before updateAppWidget makes the factory's onDataSetChanged reread the
            // cache entry written above.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
            appWidgetManager.updateAppWidget(appWidgetId, widget);

        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Runs for any broadcast after the default handling; a null id array means nothing is
        // refreshed.
        int[] ids = WidgetUtils.INSTANCE.getWidgetIds(context, ListWidgetProvider.class.getName());
        if (ids!=null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, ids);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
