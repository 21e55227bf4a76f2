/*
 * Tests push registration and incoming push messages under Robolectric. A shadow answers the Play
 * services availability check, set to success before each test. A PushRegisterServer, started once
 * for the class, records each device that registration reports, and awaitDevice polls for those
 * records. The message tests broadcast a receive intent, run the intent service it starts and
 * inspect the notification posted. ISGA and ISUtility statics are reset first, because
 * registration and notifications use the activity ISUtility recorded.
 */
package com.zallavio.sdk.android_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zallavio.sdk.server.PushRegisterServer;

import org.cocos2dx.javascript.SecondActivity;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Map;

/**
 * Push registration reports to the server replacement, reached at the URL's own host through the
 * test's hosts file and trust store (see the pom's surefire argLine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ISGCMTest.ShadowPlayServices.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ISGCMTest {
    /** Plays the device's Play services, present unless a test says otherwise. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServices {
        /**
         * This is static because the shadowed method is static; a test lowers it to simulate
         * missing services.
         */
        static int availability;

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return availability;
        }
    }

    private static PushRegisterServer server;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class and its devices list is shared, so setUp clears
        // it before each test.
        server = new PushRegisterServer(443, "target/push.p12", "changeit".toCharArray());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        ISGATest.resetStatics();
        server.devices.clear();
        ShadowPlayServices.availability = ConnectionResult.SUCCESS;
        activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
        ISUtility.getIntance(activity);
    }

    private Map<String, String> awaitDevice(int count) throws InterruptedException {
        // Polls up to 200 times at 50 ms, idling the main looper so posted work runs, then returns
        // the latest device. The exact count catches both missing and extra reports.
        for (int wait = 0; wait < 200 && server.devices.size() < count; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(count, server.devices.size());
        return server.devices.get(count - 1);
    }

    @Test
    public void registerReportsANewIdAndReusesItUntilForcedOrTheVersionChanges() throws Exception {
        ISGCMRegistration registration = new ISGCMRegistration(activity);
        // The first Register obtains an id and reports it with an empty phone number until
        // READ_PHONE_STATE is granted. The second Register reuses the stored id without reporting,
        // which is why the forced call is the second device.
        registration.Register("1234567", false);
        Map<String, String> device = awaitDevice(1);
        String regId = registration.getRegistrationId(activity);
        assertFalse(regId.isEmpty());
        assertEquals("Android " + regId + " ", device.get("platform") + " " + device.get("push_id") + " " + device.get("phone_number"));

        registration.Register("1234567", false);
        assertEquals(regId, registration.returnRegistrationResult());

        // Granting the permission and setting a line number make the forced registration report
        // that number with a new id.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0912345678");
        registration.Register("1234567", true);
        device = awaitDevice(2);
        assertNotEquals(regId, device.get("push_id"));
        assertEquals("0912345678", device.get("phone_number"));

        // A higher versionCode makes even a new instance register again without forcing, and the
        // id it reports is the one now stored.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        new ISGCMRegistration(activity).Register("1234567", false);
        device = awaitDevice(3);
        assertEquals(registration.getRegistrationId(activity), device.get("push_id"));
    }

    @Test
    public void registerDoesNothingWithoutSenderPlayServicesOrCallbackNames() {
        ISGCMRegistration registration = new ISGCMRegistration(activity);
        // An empty sender id, missing Play services, or empty callback object and function names
        // each stop Register before it logs Start Registration, so no id is stored.
        registration.Register("", false);
        ShadowPlayServices.availability = ConnectionResult.SERVICE_MISSING;
        registration.Register("1234567", false);
        ShadowPlayServices.availability = ConnectionResult.SUCCESS;
        registration.sUnityCallBackObjectName = "";
        registration.sFnOnFinishRegName = "";
        registration.Register("1234567", false);
        assertTrue(ShadowLog.getLogsForTag("ISGCMRegistration").stream().noneMatch(item -> item.msg.startsWith("Start Registration")));
        assertEquals("", registration.getRegistrationId(activity));
    }

    /** Broadcasts a GCM message, runs the service that the receiver starts, and answers the notification shown. */
    private Notification receive(String messageType) {
        // message_content becomes the notification text; message_type is added only for the error
        // and deleted cases.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_content", "Your energy is full");
        if (messageType != null) {
            message.putExtra("message_type", messageType);
        }
        activity.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ISGCMIntentService.class.getName(), started.getComponent().getClassName());
        // The receiver holds a wake lock while it starts the service, and handling the intent
        // releases it; the two asserts check that pairing.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        Robolectric.buildIntentService(ISGCMIntentService.class, started).create().handleIntent();
        assertFalse(wakeLock.isHeld());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 1, so a message that posts nothing reads as null.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void aMessageShowsANotificationThatOpensTheRecordedActivity() {
        Notification notification = receive(null);
        assertEquals("Cocos Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // While an activity is recorded, the notification opens that activity's class with no
        // action.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SecondActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(null, open.getAction());

        // With curActivity cleared, the notification falls back to an ACTION_MAIN launch intent,
        // which here resolves to the same class.
        ISUtility.curActivity = null;
        open = shadowOf(receive(null).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertEquals(SecondActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void sendErrorAndDeletedMessagesShowNoNotification() {
        // The send_error and deleted_messages types still start the service but post no
        // notification.
        assertEquals(null, receive("send_error"));
        assertEquals(null, receive("deleted_messages"));
    }
}
