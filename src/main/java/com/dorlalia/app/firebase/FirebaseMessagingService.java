/*
 * Handles Firebase Cloud Messaging callbacks. Every incoming message triggers a local
 * receiveNotification broadcast, and a message with a notification payload is also posted as a
 * system notification whose tap opens SplashActivity with the data field redirect_to as an extra.
 * SplashActivity and WelcomeActivity copy their extras onward, so that value can reach
 * MainActivity. A refreshed token is handed to UserSession.registerDevice.
 */
package com.dorlalia.app.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.dorlalia.app.R;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.SplashActivity;

import java.util.Date;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    /**
     * Extra key under which the redirect target is put on the SplashActivity intent;
     * onMessageReceived reads the data payload with the same literal string.
     */
    public static String redirectKey = "redirect_to";

    /**
     * Any exception while building or posting is printed and no notification appears; a null
     * NotificationManager also shows nothing.
     */
    private void showNotification(String title, String body, String sound, String color, String redirectTo) {
        try {

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // Notification channels exist only on API 26 and later; the id here must match the
                // one given to the builder below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final String id = "WEWOW_CHANNEL";
                    NotificationChannel channel = new NotificationChannel(id, "schedule", NotificationManager.IMPORTANCE_HIGH);

                    channel.setVibrationPattern(new long[]{1000, 1000});
                    channel.enableVibration(true);
                    nm.createNotificationChannel(channel);
                }
                Intent notifyIntent = new Intent(this, SplashActivity.class);
                notifyIntent.putExtra(redirectKey, redirectTo);

                // addParentStack puts whatever parent activities the manifest declares for
                // SplashActivity beneath it, so back navigation after a tap follows that chain.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(SplashActivity.class);
                stackBuilder.addNextIntent(notifyIntent);

                // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same
                // PendingIntent and replaces its extras with this message's redirect value.
                PendingIntent notifyPendingIntent =
                        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder;
                // Before API 26 the channel-less constructor is used and the priority drives how
                // prominently it shows; on newer versions the channel's IMPORTANCE_HIGH does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(this, "WEWOW_CHANNEL");
                    builder.setPriority(Notification.PRIORITY_MAX);
                } else {
                    builder = new NotificationCompat.Builder(this);
                    builder.setPriority(Notification.PRIORITY_MAX);
                }

                // A malformed color makes parseColor throw. The catch below then drops the
                // whole notification.
                builder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.mipmap.ic_wewow_notification)
                        .setContentIntent(notifyPendingIntent)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setWhen(System.currentTimeMillis())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                if (color != null) {
                    builder.setColor(Color.parseColor(color));
                }
                // The id is whole seconds since the epoch, so getTime() of 5,000,999 ms gives id
                // 5000; notifications posted within the same second share an id and the later
                // replaces the earlier.
                nm.notify((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE), builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeToken(String token) {
        UserSession.registerDevice(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        Log.d(TAG, "onMessageReceived: " + data);
        // Only messages carrying a notification payload are posted here; data-only messages still
        // reach the broadcast below.
        if (notification != null) {
            Log.d(TAG, "onMessageReceived: getBody= " + notification.getBody());
            Log.d(TAG, "onMessageReceived: getTitle= " + notification.getTitle());
            Log.d(TAG, "onMessageReceived: getSound= " + notification.getSound());
            Log.d(TAG, "onMessageReceived: getColor= " + notification.getColor());

            showNotification(notification.getTitle(), notification.getBody(), notification.getSound(), notification.getColor(), data.get("redirect_to"));
        }
        // Sent for every received message, posted or not, so in-app screens listening for
        // receiveNotification can react; failures are only printed.
        try {

            AppBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction(AppBroadcastManager.receiveNotification));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNewToken(String token) {
        // storeToken passes each refreshed token to UserSession.registerDevice.
        super.onNewToken(token);

        storeToken(token);
    }
}
