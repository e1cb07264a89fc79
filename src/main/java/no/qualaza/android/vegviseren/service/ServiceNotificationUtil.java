/*
 * Builds and posts the ongoing notification for VegViserenService under one fixed ID and channel.
 * startNotification creates the channel before the first post, which API 26 and later need. Later
 * calls to the active or inactive text methods rebuild the notification and replace the shown one,
 * since they post under the same ID. Tapping it sends an explicit intent to the service carrying
 * the action DUMMY or STOP_SERVICE. getNotification returns the last built notification, null
 * before any post.
 */
package no.qualaza.android.vegviseren.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.util.VersionCheck;

class ServiceNotificationUtil {

    /**
     * Shared by notify, cancel and getNotificationId, so each post replaces the previous
     * notification and stopNotification removes it.
     */
    private final int NOTIFICATION_ID = 1;

    private final String CHANNEL_ID = "my_channel_01";
    private final CharSequence CHANNEL_NAME = "VegViseren aktivert";
    private final String CHANNEL_DESCRIPTION = "Viser at VegViseren er aktivert og kjører i bakgrunnen.";

    private NotificationManager notificationManager;
    private Context context;
    private Notification notification;

    ServiceNotificationUtil(NotificationManager notificationManager, Context context) {
        this.notificationManager = notificationManager;
        this.context = context;
    }

    Notification getNotification() {
        return notification;
    }

    void startNotification() {
        createNotificationChannel();
        setActiveNotificationText();
    }

    void stopNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    void setActiveNotificationText() {
        PendingIntent pendingIntent = createPendingIntent("DUMMY");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Ongoing, so the user cannot swipe the notification away.
        builder.setOngoing(true);
        builder.setContentTitle(context.getString(R.string.service_notification_active));
        builder.setCategory("notification");
        builder.setContentInfo(context.getString(R.string.service_notification_active));
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(pendingIntent);
        notification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void createNotificationChannel() {
        Log.i("ServiceNotificationUtil", "in createNotificationChannel()");
        // Channels exist only from API 26; on older versions the channel ID given to the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("ServiceNotificationUtil", "in createNotificationChannel() and SDK_INT > 26");
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        else {
            Log.i("ServiceNotificationUtil", "in createNotificationChannel() and SDK_INT < 26");
        }
    }

    void setInactiveNotificationText() {
        PendingIntent pendingIntent = createPendingIntent("STOP_SERVICE");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setOngoing(true);
        builder.setContentTitle(context.getString(R.string.service_notification_inactive));
        builder.setCategory("notification");
        builder.setContentInfo(context.getString(R.string.service_notification_inactive));
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(pendingIntent);
        notification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private PendingIntent createPendingIntent(String action) {
        // FLAG_IMMUTABLE is used only when VersionCheck reports the build above the M limit;
        // otherwise no flags are passed.
        int flag = VersionCheck.isBuildVersionAboveLimit(Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Request code 0 is shared, but the two actions make the intents differ, so the active and
        // inactive notifications get separate PendingIntents.
        return PendingIntent.getService(context, 0, createIntent(action), flag);
    }

    private Intent createIntent(String action) {
        Intent intent = new Intent(context, VegViserenService.class);
        intent.setAction(action);
        return intent;
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
