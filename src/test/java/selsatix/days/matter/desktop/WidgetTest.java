package selsatix.days.matter.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatix.daycount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Map;

import selsatix.days.matter.Events;
import selsatix.days.matter.MainActivity;
import selsatix.days.matter.WidgetSettingActivity;
import selsatix.days.matter.settings.PreferenceKeys;
import selsatix.days.matter.utils.PreferenceReader;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void setUp() throws Exception {
        SQLiteDatabase db = Events.table(app);
        Events.add(db, "a", "生日", Events.inDays(12), 4, 0, 0, 0, 0, 0, null);
        Events.add(db, "b", "开学", Events.inDays(-3), 4, 0, 0, 0, 0, 0, null);
        Events.add(db, "c", "春节", "2020-01-25", 4, 1, 1, 1, 0, 0, null);
        Events.add(db, "d", "今天", Events.inDays(0), 4, 0, 0, 0, 0, 0, null);
        for (Class<?> provider : new Class<?>[]{SingleWidgetProvider.class, ListWidgetProvider.class}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, provider);
            widgets.addInstalledProvider(info);
        }
    }

    private void place(Class<? extends AppWidgetProvider> provider, int widgetId) {
        widgets.bindAppWidgetId(widgetId, new ComponentName(app, provider));
    }

    private void update(Class<? extends AppWidgetProvider> provider) throws InterruptedException {
        Events.settle(() -> app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return app.getColor(id);
    }

    private static int picture(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent clicked(View parent, int id) {
        parent.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void addingASingleWidgetPairsTheChosenEvent() throws Exception {
        place(SingleWidgetProvider.class, 7);
        Intent configure = new Intent(app, SingleWidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        ActivityController<SingleWidgetConfigActivity> controller = Robolectric.buildActivity(SingleWidgetConfigActivity.class, configure);
        Events.settle(controller::setup);
        SingleWidgetConfigActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("生日 还有", text(first, R.id.mark_content_tv));
        assertEquals("12天", text(first, R.id.target_time_tv));
        assertEquals("开学 已经", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.mark_content_tv));

        first.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
        assertEquals("a", PreferenceReader.getValue(app, PreferenceKeys.singleWidgetAppIdKey + 7, null));
        assertEquals("生日", text(widgets.getViewFor(7), R.id.app_name_tv));
    }

    @Test
    public void singleWidgetDrawsItsEventInItsTheme() throws Exception {
        place(SingleWidgetProvider.class, 7);
        place(SingleWidgetProvider.class, 8);
        place(SingleWidgetProvider.class, 9);
        PreferenceReader.put(app, PreferenceKeys.singleWidgetAppIdKey + 7, "a");
        PreferenceReader.put(app, PreferenceKeys.singleWidgetAppIdKey + 8, "c");
        PreferenceReader.put(app, PreferenceKeys.singleWidgetAppIdKey + 9, "d");
        PreferenceReader.put(app, 8 + PreferenceKeys.WidgetKeys.widgetThemeTypeKey, "white");
        PreferenceReader.put(app, 8 + PreferenceKeys.WidgetKeys.widgetProgressKey, 50);

        update(SingleWidgetProvider.class);

        View dark = widgets.getViewFor(7);
        assertEquals("生日", text(dark, R.id.app_name_tv));
        assertEquals(" 还有", text(dark, R.id.titleTv));
        assertEquals("12天", text(dark, R.id.contentTv));
        assertEquals("目标日期:" + Events.inDays(12), text(dark, R.id.targetTimeTv));
        assertEquals(color(R.color.widget_white_textColor), ((TextView) dark.findViewById(R.id.contentTv)).getCurrentTextColor());
        assertEquals(R.drawable.widget_dark_bg, picture(dark, R.id.widget_bg_iv));
        assertEquals(R.mipmap.icon_widget_white_setting, picture(dark, R.id.setting_iv));
        assertEquals(255, ((ImageView) dark.findViewById(R.id.widget_bg_iv)).getImageAlpha());
        assertEquals("a", clicked(dark, R.id.parent_fl).getStringExtra("modelId"));
        Intent settings = clicked(dark, R.id.setting_iv);
        assertEquals(WidgetSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(7, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        View white = widgets.getViewFor(8);
        assertEquals("目标日期:正月初一", text(white, R.id.targetTimeTv));
        assertEquals(color(R.color.widget_dark_textColor), ((TextView) white.findViewById(R.id.contentTv)).getCurrentTextColor());
        assertEquals(color(R.color.dark_56), ((TextView) white.findViewById(R.id.targetTimeTv)).getCurrentTextColor());
        assertEquals(R.drawable.widget_white_bg, picture(white, R.id.widget_bg_iv));
        assertEquals(R.mipmap.icon_widget_dark_setting, picture(white, R.id.setting_iv));
        assertEquals(127, ((ImageView) white.findViewById(R.id.widget_bg_iv)).getImageAlpha());

        assertEquals("今天", text(widgets.getViewFor(9), R.id.contentTv));
        assertEquals("", text(widgets.getViewFor(9), R.id.titleTv));
    }

    @Test
    public void listWidgetShowsARowPerEvent() throws Exception {
        place(ListWidgetProvider.class, 5);
        PreferenceReader.put(app, 5 + PreferenceKeys.WidgetKeys.widgetThemeTypeKey, "white");

        update(ListWidgetProvider.class);

        View widget = widgets.getViewFor(5);
        ListView list = widget.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("生日 还有", text(row, R.id.mark_content_tv));
        assertEquals("12天", text(row, R.id.target_time_tv));
        assertEquals(color(R.color.widget_dark_textColor), ((TextView) row.findViewById(R.id.mark_content_tv)).getCurrentTextColor());
        assertEquals("今天", text(list.getAdapter().getView(3, null, list), R.id.target_time_tv));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(ListWidgetRemoteService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
        rows.onDataSetChanged();
        RemoteViews first = rows.getViewAt(0);
        // As the launcher's list does: the row is marked a collection child, so its fill-in intent is
        // kept, and it stands in the list.
        RemoteViews.class.getMethod("addFlags", int.class).invoke(first, RemoteViews.class.getField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null));
        View tapped = first.apply(app, list);
        Method add = ViewGroup.class.getDeclaredMethod("addViewInLayout", View.class, int.class, ViewGroup.LayoutParams.class);
        add.setAccessible(true);
        add.invoke(list, tapped, 0, new AbsListView.LayoutParams(-1, -2));
        list.performItemClick(tapped, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("a", opened.getStringExtra("modelId"));

        assertEquals(R.drawable.widget_white_bg, picture(widget, R.id.widget_bg_iv));
        assertEquals(color(R.color.widget_dark_textColor), ((TextView) widget.findViewById(R.id.titleTv)).getCurrentTextColor());
        Intent settings = clicked(widget, R.id.setting_iv);
        assertEquals(WidgetSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(5, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void settingsShowEditAndSaveAWidgetsThemeAndOpacity() throws Exception {
        place(SingleWidgetProvider.class, 7);
        PreferenceReader.put(app, PreferenceKeys.singleWidgetAppIdKey + 7, "a");
        Intent open = new Intent(app, WidgetSettingActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra("WidgetType", "Single");
        WidgetSettingActivity activity = Robolectric.buildActivity(WidgetSettingActivity.class, open).setup().get();
        assertEquals("黑夜", text(activity.getWindow().getDecorView(), R.id.theme_name_tv));
        assertEquals("100%", text(activity.getWindow().getDecorView(), R.id.progress_tv));
        assertEquals(R.mipmap.icon_single_widget_preview, picture(activity.getWindow().getDecorView(), R.id.preview_iv));

        activity.findViewById(R.id.theme_item_rl).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.white_rb)).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(40);

        View screen = activity.getWindow().getDecorView();
        assertEquals("白色", text(screen, R.id.theme_name_tv));
        assertEquals(R.mipmap.icon_single_widget_white_preview, picture(screen, R.id.preview_iv));
        assertEquals("40%", text(screen, R.id.progress_tv));
        assertEquals(0.4f, screen.findViewById(R.id.preview_iv).getAlpha(), 0.001f);

        Events.settle(() -> activity.findViewById(R.id.save_iv).performClick());

        assertEquals("white", PreferenceReader.getValue(app, 7 + PreferenceKeys.WidgetKeys.widgetThemeTypeKey, null));
        assertEquals(40, PreferenceReader.getValue(app, 7 + PreferenceKeys.WidgetKeys.widgetProgressKey, null));
        assertTrue(activity.isFinishing());
        View widget = widgets.getViewFor(7);
        assertEquals(R.drawable.widget_white_bg, picture(widget, R.id.widget_bg_iv));
        assertEquals(102, ((ImageView) widget.findViewById(R.id.widget_bg_iv)).getImageAlpha());
    }

    @Test
    public void refreshOnTheWidgetChannelRedrawsOnlyPlacedWidgets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Map.of(), activity.getFlutterView().invokeMethod("flutter_method_channel_widget", "refresh", null));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        place(ListWidgetProvider.class, 5);
        assertEquals(Map.of(), activity.getFlutterView().invokeMethod("flutter_method_channel_widget", "refresh", null));
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aWidgetWithoutItsEventOrIdIsLeftAlone() throws Exception {
        place(SingleWidgetProvider.class, 8);
        update(SingleWidgetProvider.class);
        assertNull(widgets.getViewFor(8));

        SingleWidgetConfigActivity config = Robolectric.buildActivity(SingleWidgetConfigActivity.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        assertTrue(Robolectric.buildActivity(WidgetSettingActivity.class).setup().get().isFinishing());
    }
}
