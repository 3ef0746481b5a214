/*
 * For each incoming message, saves its title and body as one text row, then posts a system
 * notification whose id is that row's id.
 */
package in.renrazo.creditscorestudy.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.renrazo.creditscorestudy.Activity.Notification;
import in.renrazo.creditscorestudy.R;

/**
 * Stores each message received for the Notification screen and posts it on the channel that Home
 * creates. Tapping it opens the Notification screen.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        DataBaseNotification db = new DataBaseNotification(getApplicationContext());
        // Title and body are joined by a newline into one stored text, so the Notification list
        // shows them on two lines.
        long id = db.addNotification(title + "\n" + body);
        // The helper is closed right after the insert, because the row id is all that is needed
        // afterwards.
        db.close();

        Intent intent = new Intent(this, Notification.class);
        // Needed because the activity is started from a service context, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 for every message means all notifications share one PendingIntent,
        // updated in place; it carries no extras, so sharing it changes nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_01")
                .setSmallIcon(R.drawable.user)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the row id keeps each notification separate instead of replacing the previous one.
        manager.notify((int) id, builder.build());
    }
}
