package com.lanravo.push.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravo.R;

/**
 * Shows the reminder of an unfinished game when its alarm goes off. Lanravo cancels that alarm
 * whenever the player comes back.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final int NOTIFICATION_ID = 7;

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(context.getString(R.string.skz_app_name))
                .setContentText(context.getString(R.string.skz_unfinished_game))
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
