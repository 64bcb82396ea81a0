/*
 * Handles Firebase's callbacks. onNewToken stores the token and the registration flag through
 * ExApplication. onMessageReceived turns a message's notification part into a system notification
 * that opens HomeActivity. A message with no notification part, or one that arrives while
 * notifications are turned off, is dropped without showing anything.
 */
package ph.talrolor.instasave.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ph.talrolor.instasave.ExApplication;
import ph.talrolor.instasave.HomeActivity;
import ph.talrolor.instasave.R;

/**
 * Receives Firebase Cloud Messaging's tokens and push messages. A new token is stored with the
 * update flag set, so Home registers it; a message is shown while notifications are on.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        ExApplication.saveTokenId(token);
        ExApplication.saveUpdateFlag(true);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        RemoteMessage.Notification content = message.getNotification();
        if (!ExApplication.isNotificationEnabled() || content == null) {
            return;
        }
        // On API 26+ a notification shows only in a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The platform allows creating a channel whose id already exists, so this can run on
            // every message. The same "push_id" is passed to the builder below.
            NotificationChannel channel = new NotificationChannel("push_id", "Messages", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity forward and finishes the activities above it,
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "push_id")
                .setContentTitle(content.getTitle())
                .setContentText(content.getBody())
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent);
        // The id comes from the current time, so each message gets its own notification instead of
        // replacing the last one. The cast keeps only the low 32 bits of the milliseconds.
        NotificationManagerCompat.from(this).notify((int) System.currentTimeMillis(), builder.build());
    }
}
