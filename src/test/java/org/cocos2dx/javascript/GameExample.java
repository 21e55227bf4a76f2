/*
 * Runs the SDK end to end inside Robolectric and prints what each part answers: analytics, push
 * registration, Facebook login and a Google Play payment, in that order, all from one
 * SecondActivity. Parts that answer later are awaited by waitFor, which idles the main looper
 * between polls. Push registration needs the local HTTPS PushRegisterServer listening before
 * Register and stopped afterwards. The Facebook login needs the graph file's system property set,
 * and the test finishes it by hand by building each started activity and feeding it the login
 * screen's result.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.zallavio.sdk.android_lite.ISFB;
import com.zallavio.sdk.android_lite.ISFBActivity;
import com.zallavio.sdk.android_lite.ISFBLoginCallback;
import com.zallavio.sdk.android_lite.ISGA;
import com.zallavio.sdk.android_lite.ISGCMRegistration;
import com.zallavio.sdk.android_lite.ISGCMTest;
import com.zallavio.sdk.android_lite.ISUtility;
import com.zallavio.sdk.server.PushRegisterServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example start (README): a game's activity using the SDK under Robolectric, printing what
 * comes back from each part. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ISGCMTest.ShadowPlayServices.class) // this device has Play services
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameExample {
    /**
     * Polls up to 200 times, 50 ms apart (about ten seconds at most), idling the main looper first
     * so posted work runs; on timeout it returns without error, so the caller prints whatever has
     * arrived.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 200 && !done.getAsBoolean(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(SecondActivity.class).setup().get();
        ISUtility.getIntance(game).setGameUid("player-1");

        // Makes Log.isLoggable true for GAv4 at verbose level, so code that checks it before
        // logging writes the lines awaited below.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        ISGA.getInstance(game).initialGA("UA-00000000-1");
        ISGA.getInstance(game).sendTrackEvent("level", "clear", "1-1", 300L, false, false, null, null);
        // Stops waiting once three "Hit delivery requested" lines are recorded or the wait runs
        // out.
        waitFor(() -> ShadowLog.getLogsForTag("GAv4").stream().filter(item -> item.msg.startsWith("Hit delivery requested")).count() >= 3);
        ShadowLog.getLogsForTag("GAv4").stream().filter(item -> item.msg.startsWith("Hit delivery requested"))
                .forEach(item -> System.out.println("GA: " + item.msg));

        // The constructor loads target/push.p12 and starts listening, so it must come before
        // Register posts the device report; a missing key store throws here.
        PushRegisterServer server = new PushRegisterServer(443, "target/push.p12", "changeit".toCharArray());
        new ISGCMRegistration(game).Register("1234567890", false);
        // devices is filled on the server's own thread, so this polls it while the looper idles.
        waitFor(() -> !server.devices.isEmpty());
        System.out.println("Push: the SDK's server got " + server.devices);
        server.stop();

        Path graph = Files.createTempFile("graph", ".json");
        Files.writeString(graph, "{\"me\":{\"id\":\"1\",\"name\":\"Ann\"}}");
        System.setProperty("facebook.graph", graph.toString());
        ISFB.Login(game, new ISFBLoginCallback() {
            public void onSuccess(String token) { System.out.println("Facebook: logged in with token " + token); }
            public void onCancel() { System.out.println("Facebook: login cancelled"); }
            public void onError(String message) { System.out.println("Facebook: login failed: " + message); }
        });
        // Robolectric does not launch started activities, so the test builds ISFBActivity from the
        // intent that ISFB.Login started.
        Intent started = shadowOf(game).getNextStartedActivity();
        Activity fb = Robolectric.buildActivity(ISFBActivity.class, started).setup().get();
        ShadowActivity.IntentForResult loginScreen = shadowOf(fb).getNextStartedActivityForResult();
        System.out.println("Facebook's login screen asks for " + loginScreen.intent.getStringArrayListExtra("permissions"));
        // Delivers the login screen's answer, RESULT_OK with an access_token extra, to
        // ISFBActivity under that screen's request code.
        shadowOf(fb).receiveResult(loginScreen.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "token-of-ann"));

        SdkPayManager.getInstance().PaySdkStartByType(game, "gem_100", "order-1", SdkType.Google_Play, new payListener() {
            public void onPaySuccess(String purchaseJson) { System.out.println("Pay: purchased " + purchaseJson); }
            public void onPayFail(String reason) { System.out.println("Pay: failed: " + reason); }
        });
        // Lets the billing client's answer reach the listener; under Robolectric it is a failure,
        // as SdkPayManagerTest checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
