package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yeah.deepsan.dhbvn.mApp.mActivity.MainActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.mApp.mNotification.MyFirebaseMessagingService;

/** The push service, called as Firebase's push service would call it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static Notification posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void newTokenIsKeptAsDeviceId() {
        service.onNewToken("token-123");
        assertEquals("token-123", PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getDeviceId());
    }

    @Test
    public void messagePostsNotificationOpeningMainScreen() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Your bill is ready");
        message.putString("AnotherActivity", "bill");
        service.onMessageReceived(new RemoteMessage(message));
        Notification notification = posted();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Your bill is ready", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("bill", opens.getStringExtra("AnotherActivity"));
    }

    @Test
    public void dataOnlyMessageStillPostsOne() {
        Bundle message = new Bundle();
        message.putString("AnotherActivity", "receipt");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals("receipt", shadowOf(posted().contentIntent).getSavedIntent().getStringExtra("AnotherActivity"));
    }
}
