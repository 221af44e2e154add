/*
 * Receives push messages and device tokens from Firebase Cloud Messaging. onNewToken stores each
 * new token in preferences as the device id, which the payment request sends as its deviceid
 * parameter. onMessageReceived logs the message and takes its notification body and its
 * AnotherActivity data value. It hands both to sendNotification, which builds a notification that
 * opens MainActivity with that value as an extra. getBitmapfromUrl downloads and decodes an image
 * on the calling thread.
 */
package yeah.deepsan.dhbvn.mApp.mNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mActivity.MainActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    // From Android 8.0 (API 26) a notification without a channel is dropped.
    private static final String CHANNEL_ID = "messages";
    Bitmap bitmap;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this when a token is issued or replaced; the stored value is overwritten
        // each time, so only the latest token is kept.
        Log.e("Refreshed token:", token);
        PreferenceUtil.getInstance(this).setDeviceId(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Data-only messages have no notification part, so the body is null and the notification
        // is shown without a title.
        String notificationBody= remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        // Null when the data payload lacks this key; the extra is then put with a null value.
        String AnotherActivity =remoteMessage.getData().get("AnotherActivity");
        sendNotification(notificationBody,bitmap,AnotherActivity);
    }

    private void sendNotification(String notificationBody, Bitmap bitmap,String AnotherActivity) {

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity",AnotherActivity);
        // FLAG_ONE_SHOT lets the tap fire the intent only once, and FLAG_IMMUTABLE keeps the
        // receiver from changing it; from Android 12 a mutability flag must be given.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notificationBody)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists changes nothing, so repeating the call for every
        // message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // With a fixed ID, each new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Opens a blocking HTTP connection, so it must run off the main thread. Any failure, such as a
     * malformed URL or a network error, logs the trace and returns null. Null also comes back when
     * the data cannot be decoded as an image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
