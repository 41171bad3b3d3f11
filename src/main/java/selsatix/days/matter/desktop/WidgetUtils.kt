/*
 * Sends update broadcasts to the app's list and single home-screen widget providers, and loads the
 * data their views show. Loading runs in the background. loadWidget and loadWidgets each start a
 * new thread with a task that reads day-matter records. For each record the task builds a
 * ListWidgetModel holding the day count and its display text. The task packs the result into a
 * Bundle under one key and posts it as a Message to a Handler. That Handler was created on the
 * caller's thread, and it unpacks the Bundle and hands the result to the caller's WidgetCallback.
 * getWidgetIds looks up the placed instance ids for one provider class name.
 */
package selsatix.days.matter.desktop

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import selsatix.days.matter.settings.PreferenceKeys
import selsatix.days.matter.utils.CalendarUtils
import selsatix.days.matter.utils.PreferenceReader
import unnamed.DayMatterDatabase

object WidgetUtils {

    /**
     * Broadcasts only when at least one instance of either provider is placed, so nothing is sent
     * when there are no widgets.
     */
    fun refreshWidgets(context: Context) {
        val WIDGET_CLASS_LIST = ListWidgetProvider::class.java.name
        val WIDGET_CLASS_SINGLE = SingleWidgetProvider::class.java.name

        val widgetManager = AppWidgetManager.getInstance(context)
        var hasWidget : Boolean = false

        // Scans all installed providers and matches them by class name. The loop stops at the
        // first matching provider that has one or more ids.
        for (info in widgetManager.installedProviders) {
            val className = info.provider.className
            if ((WIDGET_CLASS_LIST == className || WIDGET_CLASS_SINGLE == className)) {
                val ids = widgetManager.getAppWidgetIds(info.provider)
                if (ids != null && ids.isNotEmpty()){
                    hasWidget = true
                    break
                }
            }
        }

        // Both providers get an update broadcast, even when only one of them has placed instances.
        if (hasWidget) {
            val singleWidgetIntent = Intent(context, SingleWidgetProvider::class.java)
            singleWidgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            context.sendBroadcast(singleWidgetIntent)

            val listWidgetIntent = Intent(context, ListWidgetProvider::class.java)
            listWidgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            context.sendBroadcast(listWidgetIntent)
        }
    }


    /**
     * The SingleLoadHandler is built here, on the caller's thread. So onResult runs on that
     * thread's Looper, which must exist, while the load itself runs on the new thread.
     */
    fun loadWidget(context: Context, appWidgetId: Int, callback: WidgetCallback<ListWidgetModel>?) = Thread(
            SingleLoadTask(
                    context, appWidgetId,
                    SingleLoadHandler(callback)
            )
    ).start()

    /**
     * The contravariant `in` lets a callback written for a supertype of T be passed where a
     * callback for T is expected.
     */
    interface WidgetCallback<in T> {
        fun onResult(data: T?)
    }

    fun loadWidgets(context: Context, callback: WidgetCallback<List<ListWidgetModel>>) = Thread(
            ListLoadTask(context, ListLoadHandler(callback))
    ).start()

    /**
     * Reacts only to messages with `what` 18, the code SingleLoadTask sends. Any other message, or
     * a null callback, drops the result.
     */
    private class SingleLoadHandler internal constructor(private val callback: WidgetCallback<ListWidgetModel>?) : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 18 && callback != null) {
                val data = msg.data
                if (data != null) {
                    val model = data.getParcelable<ListWidgetModel>("ListWidgetDataKey")
                    callback.onResult(model)
                }
            }
        }
    }

    /**
     * Pairs with ListLoadTask through the message code 17. A null callback means the loaded list
     * is discarded.
     */
    private class ListLoadHandler internal constructor(private val callback: WidgetCallback<List<ListWidgetModel>>?) : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 17 && callback != null) {
                val data = msg.data
                if (data != null) {
                    val result = data.getParcelableArrayList<ListWidgetModel>("ListWidgetDataKey")
                    callback.onResult(result)
                }
            }
        }
    }

    private class SingleLoadTask internal constructor(private val context: Context,
                                               private val appWidgetId: Int,
                                               private val handler: Handler) : Runnable {
        override fun run() {
            try {
                // The key is a fixed prefix plus the widget id, so each widget instance maps to
                // its own stored countdown id. A missing entry yields the empty-string default.
                val key = PreferenceKeys.singleWidgetAppIdKey + appWidgetId
                val countDownId = PreferenceReader.getValue(context, key, "") as String
                val model = DayMatterDatabase.INSTANCE.queryById(context, countDownId)

                val appModel = ListWidgetModel()
                // If no record is found, the callback still receives a new ListWidgetModel. None
                // of its fields are set here.
                if (model != null) {
                    appModel.dayMatterModel = model
                    appModel.days = CalendarUtils.calculateDays(model)
                    // A count of 0 shows a fixed label instead of the text from formatDays.
                    appModel.formatString = if (appModel.days == 0L) "今天" else CalendarUtils.formatDays(model)
                }

                val message = Message()
                message.what = 18
                val bundle = Bundle()
                bundle.putParcelable("ListWidgetDataKey", appModel)
                message.data = bundle
                handler.sendMessage(message)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private class ListLoadTask internal constructor(private val context: Context,
                                             private val handler: Handler) : Runnable {
        override fun run() {
            try {
                // Builds one model per returned record, in the same order. With no records, an
                // empty list is delivered.
                val models = CalendarUtils.getDayMatters(context)
                val data = ArrayList<ListWidgetModel>()
                for (model in models) {
                    val appModel = ListWidgetModel()
                    appModel.dayMatterModel = model
                    appModel.days = CalendarUtils.calculateDays(model)
                    appModel.formatString = if (appModel.days == 0L) "今天" else CalendarUtils.formatDays(model)
                    data.add(appModel)
                }

                val message = Message()
                message.what = 17
                val bundle = Bundle()
                bundle.putParcelableArrayList("ListWidgetDataKey", data)
                message.data = bundle
                handler.sendMessage(message)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns the ids of the first provider whose class name equals name exactly and that has at
     * least one instance. Returns null rather than an empty array when there is none.
     */
    fun getWidgetIds(context: Context, name: String): IntArray? {
        val widgetManager = AppWidgetManager.getInstance(context)
        for (info in widgetManager.installedProviders) {
            val className = info.provider.className
            if (name == className) {
                val ids = widgetManager.getAppWidgetIds(info.provider)
                if (ids != null && ids.isNotEmpty()) {
                    return ids
                }
            }
        }
        return null
    }
}
