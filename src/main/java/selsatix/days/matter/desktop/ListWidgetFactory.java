/*
 * Supplies the rows of the list widget's collection view for one widget instance. The constructor
 * and onDataSetChanged both read the row list from ListWidgetProvider's static modelCache under
 * this factory's widget id, so rows appear only after the provider has stored them. Each row is a
 * RemoteViews item whose click extras are merged into the template intent the provider sets on the
 * list.
 */
package selsatix.days.matter.desktop;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.selsatix.daycount.R;

import java.util.ArrayList;
import java.util.List;

import selsatix.days.matter.DayMatterApplication;
import selsatix.days.matter.MainActivity;
import selsatix.days.matter.settings.PreferenceKeys;
import selsatix.days.matter.settings.ThemeType;
import selsatix.days.matter.settings.WidgetMode;
import selsatix.days.matter.utils.PreferenceReader;

public class ListWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Becomes null when modelCache has no entry for the widget id, and getCount treats that as an
     * empty list.
     */
    private List<ListWidgetModel> models = new ArrayList<>();
    private Context context;
    private int widgetId = -1;

    public ListWidgetFactory(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
        models = ListWidgetProvider.modelCache.get(widgetId);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Runs after the provider calls notifyAppWidgetViewDataChanged, so it picks up the list
        // the provider has just stored; the cache write must come first.
        models = ListWidgetProvider.modelCache.get(widgetId);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        if(models==null) {
            return 0;
        }else {
            return models.size();
        }
    }


    @Override
    public long getItemId(int position) {
        // Ids are just positions and hasStableIds returns false, so the host cannot follow a row
        // across a refresh that reorders the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), R.layout.list_widget_info_layout);
    }


    @Override
    public RemoteViews getViewAt(int position) {
        // The host asks only for positions below getCount, which is 0 when models is null, so the
        // list is non-null here.
        ListWidgetModel model = models.get(position);
        //绑定Item
        RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.list_widget_item_layout);


        final Intent fillInIntent = createFillInIntent(widgetId, model.getDayMatterModel().getId());
        item.setOnClickFillInIntent(R.id.item_view, fillInIntent);
        String tipTitle = model.getDayStatus();
        // The theme is stored per widget, with the widget id put in front of the key; when nothing
        // is saved it falls back to the dark theme.
        String type = (String) PreferenceReader.getValue(context, widgetId + PreferenceKeys.WidgetKeys.widgetThemeTypeKey, ThemeType.dark.name());
        int textColorId = 0;
        // The text colour is the opposite of the background: a white theme gets the dark text
        // colour, and any other value, including the dark default, gets the white one.
        if (ThemeType.white.name().equals(type)) {
            textColorId = R.color.widget_dark_textColor;
        } else {
            textColorId = R.color.widget_white_textColor;
        }
        item.setTextColor(R.id.mark_content_tv, context.getResources().getColor(textColorId));
        item.setTextColor(R.id.target_time_tv, context.getResources().getColor(textColorId));
        item.setTextViewText(R.id.mark_content_tv, model.getDayMatterModel().getMarkContent()+tipTitle);
        item.setTextViewText(R.id.target_time_tv, model.getFormatString());

        return item;
    }


    /**
     * Only the extras count here: the fill-in intent is merged into ListWidgetProvider's list
     * template, adding modelId so MainActivity can tell which row was tapped.
     */
    private Intent createFillInIntent(int appWidgetId, String modelId) {
        Context context = DayMatterApplication.getInstance();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WidgetType", WidgetMode.List.name());

        intent.putExtra("modelId", modelId);
        return intent;
    }
}
