/*
 * A single static helper. It gets the system NotificationManager from any context and clears the
 * app's notifications with cancelAll.
 */
package yeah.deepsan.dhbvn.mApp.mNotification;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /**
     * Cancels every notification that the app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
