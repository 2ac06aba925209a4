/*
 * Posts a notification for a push message, and tapping it starts the launcher activity named in
 * init with the message's link. init stores the class name and the small icon in static fields, so
 * it must run before notify.
 */
package com.cydelor.common.push.pushCore;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/** Shows a push message as a notification that opens the launcher screen. */
public class PushManager {
    private static String launcherClassName;
    private static int iconRes;

    public static void init(Context context, String launcherClass, int icon) {
        launcherClassName = launcherClass;
        iconRes = icon;
    }

    /** The notification opens the launcher with the message's link as the "link" extra. */
    public static void notify(Context context, int id, String title, String text, String link) {
        Intent intent = new Intent().setClassName(context, launcherClassName)
                .putExtra("link", link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the notification id. With FLAG_UPDATE_CURRENT, a repeated id reuses
        // the same PendingIntent and swaps in the newer link.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the notification already shown.
        manager.notify(id, new NotificationCompat.Builder(context, "push")
                .setSmallIcon(iconRes).setContentTitle(title).setContentText(text)
                .setContentIntent(pending).setAutoCancel(true).build());
    }
}
