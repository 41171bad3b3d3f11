/*
 * Setup screen shown when a single-item widget is added: it reads the new widget id from the
 * intent, lists the available models and, on a tap, draws the chosen one into the widget. onCreate
 * sets RESULT_CANCELED first, so backing out reports a cancelled setup; only updateWidget replaces
 * it with RESULT_OK and the widget id. The chosen model's id is stored under a key ending in the
 * widget id, linking that widget to its item.
 */
package selsatix.days.matter.desktop

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsatix.daycount.R
import selsatix.days.matter.DayMatterApplication
import selsatix.days.matter.MainActivity
import selsatix.days.matter.WidgetSettingActivity
import selsatix.days.matter.settings.PreferenceKeys
import selsatix.days.matter.settings.WidgetMode
import selsatix.days.matter.utils.PreferenceReader

// 添加新桌面小组件activity
class SingleWidgetConfigActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: WidgetModelAdapter

    private var widgetId = 0

    /**
     * The widget id is the request code, so each widget keeps its own PendingIntent and
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing one; the settings intent uses the
     * same code but a different activity, so the two stay distinct.
     */
    private fun createMainPendingIntent(appWidgetId: Int, markerId: String): PendingIntent {
        val intent = Intent(DayMatterApplication.getInstance(), MainActivity::class.java)
        intent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("WidgetType", WidgetMode.Single.name)
        intent.putExtra("modelId", markerId)
        return PendingIntent.getActivity(DayMatterApplication.getInstance(), appWidgetId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun updateWidget(widgetModel: ListWidgetModel) {

        val remoteViews = RemoteViews(packageName, R.layout.single_widget_info_layout)
        remoteViews.setTextViewText(R.id.app_name_tv, widgetModel.dayMatterModel.markContent)
        remoteViews.setTextViewText(R.id.titleTv, widgetModel.dayStatus)
        remoteViews.setTextViewText(R.id.contentTv, widgetModel.formatString)
        remoteViews.setTextViewText(R.id.targetTimeTv, widgetModel.dayMatterModel.markDate)
        // Tapping the body opens MainActivity with this item's id; the settings icon opens
        // WidgetSettingActivity for this widget.
        remoteViews.setOnClickPendingIntent(R.id.parent_fl, createMainPendingIntent(widgetId, widgetModel.dayMatterModel.id))
        remoteViews.setOnClickPendingIntent(R.id.setting_iv, createSettingPendingIntent(widgetId))

        val appWidgetManager = AppWidgetManager.getInstance(this)

        // 更新 widget
        appWidgetManager.updateAppWidget(widgetId, remoteViews)

        // 保存 widgetId

        PreferenceReader.put(this, PreferenceKeys.singleWidgetAppIdKey + widgetId, widgetModel.dayMatterModel.id)

        // Reached after the widget is drawn and the model id saved; RESULT_OK with the id tells
        // the widget host the setup succeeded.
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        setResult(RESULT_OK, resultValue)
        finish()

    }

    private fun handleIntent(intent: Intent?): Int {
        // Returns 0 when a valid id was found and loading has started, and -1 after finishing for
        // a missing or invalid id.
        if (intent?.extras != null) {
            // Find the widget id from the intent.
            val extras = intent.extras
            widgetId = extras!!.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID)
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                loadWidgetModels()
                return 0
            }
        }
        finish()
        return -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_widget_config_layout)
        setResult(RESULT_CANCELED)

        // The adapter must exist before handleIntent, since the load callback fills it.
        setupRecyclerView()
        handleIntent(intent)
    }

    private fun createSettingPendingIntent(appWidgetId: Int): PendingIntent {
        val intent = Intent(DayMatterApplication.getInstance(), WidgetSettingActivity::class.java)
        intent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("WidgetType", WidgetMode.Single.name)
        return PendingIntent.getActivity(DayMatterApplication.getInstance(), appWidgetId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun loadWidgetModels() {
        WidgetUtils.loadWidgets(this, object : WidgetUtils.WidgetCallback<List<ListWidgetModel>> {
            override fun onResult(result: List<ListWidgetModel>?) {
                if (result != null) {
                    // A null result leaves the list empty; the cast expects the list to be an
                    // ArrayList.
                    adapter.setItems(result as ArrayList)
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.mRecyclerView)
        adapter = WidgetModelAdapter()
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

        adapter.setOnItemClickListener(object : WidgetModelAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, data: ListWidgetModel) {
                updateWidget(data)
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // A new intent goes through the same path and overwrites widgetId.
        handleIntent(intent)
    }

}
