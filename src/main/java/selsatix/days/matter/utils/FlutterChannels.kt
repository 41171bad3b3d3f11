/*
 * Bridges Dart code to native Android features through five MethodChannels on the activity's
 * Flutter view. All five are registered once, when an instance is constructed. The channels cover
 * opening a web view, rescheduling alarms, sharing, refreshing widgets, and utility calls such as
 * dark-mode checks, store links, email and analytics. The share channel is delegated to
 * ShareChannelHandler, which receives this instance to reach the activity. The only shared state
 * is detailId, which the widget channel hands back to Dart.
 */
package selsatix.days.matter.utils

import io.flutter.plugin.common.MethodChannel
import selsatix.days.matter.MainActivity
import selsatix.days.matter.analytics.AnalyticsKt.logEvent
import selsatix.days.matter.db.alarm.AlarmScheduler
import selsatix.days.matter.desktop.WidgetUtils
import selsatix.days.matter.web.WebViewActivity

class FlutterChannels(internal val activity: MainActivity) {

    /**
     * A public mutable field. This class only reads it, when returning openDetailPage results.
     */
    var detailId: String? = null

    /**
     * Registration happens in init, so every handler is in place as soon as the object exists.
     */
    init {
        registerChannels()
    }

    private fun registerChannels() {
        MethodChannel(activity.flutterView, "flutter_method_channel_native_webview")
            .setMethodCallHandler { methodCall, result ->
                val method = methodCall.method
                // Only openWebView is answered; other method names on this channel get no reply
                // here.
                if ("openWebView" == method) {
                    val params = methodCall.arguments as Map<String, Any>
                    // A missing or null argument becomes an empty string before WebViewActivity is
                    // started.
                    val postData = params["postData"] as String? ?: ""
                    val url = params["url"] as String? ?: ""
                    val title = params["title"] as String? ?: ""
                    WebViewActivity.start(activity, url, postData, title)
                    result.success(0)
                }
            }


        MethodChannel(activity.flutterView, "flutter_method_channel_refresh_alarm")
            .setMethodCallHandler { methodCall, result ->
                val METHOD_REFRESH = "refresh"

                val method = methodCall.method
                if (METHOD_REFRESH == method) {
                    // Re-runs alarm scheduling for the activity's context and then replies 0.
                    AlarmScheduler.schedule(activity)
                    result.success(0)
                }
            }


        MethodChannel(activity.flutterView, "flutter_method_channel_share")
        .setMethodCallHandler(ShareChannelHandler(this))

        // Always replies with a map. The map is empty for refresh or unknown methods, and for
        // openDetailPage it holds the key "id", whose value may be null.
        MethodChannel(activity.flutterView, "flutter_method_channel_widget")
            .setMethodCallHandler { methodCall, result ->
                val map = mutableMapOf<String, Any?>()

                val method = methodCall.method
                if ("refresh" == method) {
                    // Refresh failures are printed and swallowed, so Dart still receives its
                    // reply.
                    try {
                        WidgetUtils.refreshWidgets(activity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else if ("openDetailPage" == method) {
                    map["id"] = detailId
                }
                result.success(map)
            }


        MethodChannel(activity.flutterView, "flutter_method_channel_utils")
        .setMethodCallHandler { methodCall, result ->
            val METHOD_IS_IN_DARK_MODE = "isInDarkMode"
            val METHOD_GO_APP_STORE = "goAppStore"
            val METHOD_SEND_EMAIL = "sendEmail"
            val METHOD_LOG_EVENT = "analyticsEvent"

            val map = mutableMapOf<String, Any?>()

            val method = methodCall.method
            // Only isInDarkMode puts a value in the map. Every other branch, and any unknown
            // method, replies with an empty map.
            if (method !=null) {
                 when(method) {
                    METHOD_IS_IN_DARK_MODE -> {
                        map["isDark"] = isInDarkMode(activity)
                    }
                    METHOD_GO_APP_STORE -> {
                        goAppStore(activity)
                    }
                    METHOD_SEND_EMAIL -> {
                        val args = methodCall.arguments as Map<String, Any?>
                        val email = args["email"] as String?
                        sendEmail(activity, email)
                    }
                    METHOD_LOG_EVENT -> {
                        val args = methodCall.arguments as Map<String, Any?>
                        // The event map may be absent and is passed on as null, but the event name
                        // is cast as a non-null String.
                        val eventName = args["eventName"] as String
                        val eventMap = args["eventMap"] as MutableMap<String, String>?
                        logEvent(activity, eventName, eventMap)
                    }
                }
            }

            result.success(map)
        }
    }

}
