/*
 * Answers the Flutter share channel. For shareImage, it requests the storage permission group at
 * runtime through AndPermission. When the permission is granted, it runs ShareUtils.shareImage on
 * a new thread. The reply 0 is sent immediately for every call, so Dart learns nothing about the
 * permission outcome or the share result.
 */
package selsatix.days.matter.utils

import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selsatix.days.matter.share.ShareUtils

internal class ShareChannelHandler(private val channels: FlutterChannels) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        // Arguments are cast to a map before the method name is checked, so every call on this
        // channel is expected to carry a map.
        val args = methodCall.arguments as Map<String, Any?>
        val filePath = args["filePath"] as String?
        val fileTitle = args["fileName"] as String?
        val method = methodCall.method
        if ("shareImage" == method) {
            AndPermission.with(channels.activity).runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(ShareGrantedCallback(filePath, fileTitle))
                .onDenied(ShareDeniedCallback)
                .start()
        }
        // Replies before the asynchronous permission request finishes, and also for methods other
        // than shareImage.
        result.success(0)
    }

    /**
     * Declared inner so that the nested runnable can reach channels.activity. It keeps the path
     * and title captured when the call arrived.
     */
    private inner class ShareGrantedCallback(private val filePath: String?, private val fileTitle: String?) : Action<List<String>> {
        override fun onAction(permissions: List<String>) {
            // Starts a separate thread for the share, so it runs outside the permission callback.
            Thread(ShareRunnable()).start()
        }

        private inner class ShareRunnable : Runnable {
            override fun run() {
                ShareUtils.shareImage(channels.activity, filePath, fileTitle)
            }
        }
    }

    private object ShareDeniedCallback : Action<List<String>> {
        // Nothing is shared when the permission is denied.
        override fun onAction(permissions: List<String>) {

        }
    }
}
