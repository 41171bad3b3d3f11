package selsatix.days.matter.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selsatix.daycount.R;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationHelper {
    private static final String CHANNEL_ID = "day_matter";
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private NotificationHelper() {
    }

    /**
     * A notification on the app's channel that opens intent when tapped.
     */
    public static Notification createNotification(Context context, String title, String content, int smallIcon, Intent intent) {
        int id = nextId.getAndIncrement();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    /**
     * Posts the notification under an id of its own, so each reminder stays.
     */
    public static void sendNotification(Context context, String title, String content, int smallIcon, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(nextId.getAndIncrement(), createNotification(context, title, content, smallIcon, intent));
    }
}
