/*
 * Runs when an alarm set by PlatformGame.addLocalNotification fires, and turns the intent's extras
 * into a notification. On Android O and later the notification goes into a channel named after the
 * app. The notification id is the alarm's request code, so a notification scheduled for the same
 * minute replaces an earlier one. Tapping opens the app's launch activity and dismisses the
 * notification.
 */
package com.obvanix.sdk.game.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a local notification that PlatformGame.addLocalNotification scheduled; tapping it opens
 * the game.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * These keys are package-private so that PlatformGame writes its extras under the same names
     * this class reads.
     */
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "Title";
    static final String EXTRA_CONTENT = "Content";
    private static final String CHANNEL_ID = "pd_local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from Android O, and builders there must name one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so doing this on
            // every alarm is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // An app without an icon has 0 here and gets the system info icon instead.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true);
        // This is null when the package has no launcher activity. The notification then opens
        // nothing and is only dismissed by the tap.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Newer Android versions require PendingIntents to declare mutability.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // If the extra is missing, the id is 0.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
