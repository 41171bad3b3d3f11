/*
 * Hosts the list widget's row factory and gives each adapter intent its own ListWidgetFactory,
 * keyed by the widget id in the intent's extras. When the service is started directly on Android O
 * or later, it runs in the foreground with a notification.
 */
package selsatix.days.matter.desktop;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

import com.selsatix.daycount.R;

import selsatix.days.matter.MainActivity;
import selsatix.days.matter.utils.NotificationHelper;

public class ListWidgetRemoteService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Gives -1 when the id is absent, and the factory then reads modelCache under -1.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        return new ListWidgetFactory(this, widgetId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
         * 发送一个通知，将 service 置于前台运行
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper.createNotification(this, "示例应用",
                    "桌面插件正在后台运行",
                    R.mipmap.icon_app_logo,
                    new Intent(getApplicationContext(), MainActivity.class));

            startForeground(1000, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
