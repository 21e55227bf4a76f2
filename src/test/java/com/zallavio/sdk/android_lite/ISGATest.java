/*
 * Checks what ISGA hands to Google Analytics by reading the hit lines the library logs under the
 * GAv4 tag, which setUp makes visible at verbose level. ISGA and ISUtility keep static state, so
 * setUp clears it by reflection and then creates both singletons from a fresh activity. Hits
 * arrive asynchronously, so tests wait for an exact count or end with a sentinel hit. A dropped
 * hit then shows up as a missing entry.
 */
package com.zallavio.sdk.android_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.util.Log;

import org.cocos2dx.javascript.SecondActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each test reads the hits that Google Analytics itself logs as requested for delivery. */
@RunWith(RobolectricTestRunner.class)
public class ISGATest {
    private Activity activity;
    private ISGA ga;

    /** A fresh process for each test: ISGA and ISUtility keep their state in static fields. */
    static void resetStatics() throws Exception {
        setStatic(ISGA.class, "instance", null);
        setStatic(ISGA.class, "launch", false);
        setStatic(ISGA.class, "mTrackers", new HashMap<>());
        setStatic(ISUtility.class, "instance", null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        resetStatics();
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
        ISUtility.getIntance(activity);
        ga = ISGA.getInstance(activity);
    }

    /** Waits for count hits and answers their fields, in the order sent. */
    private List<Map<String, String>> hits(int count) throws InterruptedException {
        List<Map<String, String>> hits = new ArrayList<>();
        // Rereads the whole log on every pass, up to 200 times at 50 ms, about ten seconds, and
        // stops once count hits are found. The final assert also fails when more hits arrived than
        // expected.
        for (int wait = 0; wait < 200 && hits.size() < count; wait++) {
            Thread.sleep(50);
            hits.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.startsWith("Hit delivery requested: ")) {
                    Map<String, String> hit = new HashMap<>();
                    // substring(24) skips the 24-character prefix, and the rest is comma-separated
                    // key=value fields. Splitting on the first = only keeps values that contain =,
                    // so a line ending in ec=shop, ea=buy maps ec to shop and ea to buy.
                    for (String field : item.msg.substring(24).split(", ")) {
                        String[] pair = field.split("=", 2);
                        hit.put(pair[0], pair[1]);
                    }
                    hits.add(hit);
                }
            }
        }
        assertEquals(count, hits.size());
        return hits;
    }

    @Test
    public void initialGASendsInstallOncePerStoreAndLaunchOncePerProcess() throws Exception {
        ga.initialGA("UA-1-1");
        ga.initialGA("UA-1-1");
        ga.sendTrackEvent("test", "sentinel", null, null, false, false, null, null);
        // Two initialGA calls yield one install and one launch, followed by the sentinel; a
        // repeated install or launch would show up as an extra hit here.
        List<Map<String, String>> hits = hits(3);
        assertEquals("app install UA-1-1", hits.get(0).get("ec") + " " + hits.get(0).get("ea") + " " + hits.get(0).get("tid"));
        assertEquals("app launch", hits.get(1).get("ec") + " " + hits.get(1).get("ea"));
        assertEquals("sentinel", hits.get(2).get("ea"));

        setStatic(ISGA.class, "launch", false); // the next process, same preferences
        ga.initialGA("UA-1-1");
        // Resetting launch while keeping the stored preferences makes the next initialGA send a
        // launch but no install, so the fourth hit is a launch.
        assertEquals("launch", hits(4).get(3).get("ea"));
    }

    @Test
    public void sendsCarryTheGivenFieldsAndOptionalOnesOnlyWhenGiven() throws Exception {
        ga.setDefaultTrackingCode("UA-1-1");
        // Here the label, the value and the two true flags become el=sword, ev=5, ni=1 and
        // sc=start. In the next call, an empty label and a null value leave el and ev out, and
        // false flags give ni=0 with no sc.
        ga.sendTrackEvent("shop", "buy", "sword", 5L, true, true, 1800000L, null);
        ga.sendTrackEvent("shop", "open", "", null, false, false, null, "");
        // A screen hit carries its name as cd. A timing hit carries category, variable, time and
        // label as utc, utv, utt and utl, and an exception hit carries its description as exd and
        // the true fatal flag as exf=1.
        ga.sendTrackScreen("menu", false, 60000L, null);
        ga.sendTimeEvent("load", "assets", 30L, "level1", false, false, null, null);
        ga.sendException(true, "boom", false, null, null);
        List<Map<String, String>> hits = hits(5);
        Map<String, String> full = hits.get(0);
        assertEquals("event shop buy sword 5 1 start", full.get("t") + " " + full.get("ec") + " " + full.get("ea") + " "
                + full.get("el") + " " + full.get("ev") + " " + full.get("ni") + " " + full.get("sc"));
        Map<String, String> plain = hits.get(1);
        assertEquals("open 0", plain.get("ea") + " " + plain.get("ni"));
        assertFalse(plain.containsKey("el") || plain.containsKey("ev") || plain.containsKey("sc"));
        assertEquals("screenview menu", hits.get(2).get("t") + " " + hits.get(2).get("cd"));
        Map<String, String> timing = hits.get(3);
        assertEquals("timing load assets 30 level1", timing.get("t") + " " + timing.get("utc") + " " + timing.get("utv") + " "
                + timing.get("utt") + " " + timing.get("utl"));
        assertEquals("exception boom 1", hits.get(4).get("t") + " " + hits.get(4).get("exd") + " " + hits.get(4).get("exf"));
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.analytics") // a new sandbox: GA follows this test's application
    public void theSessionTimeoutIsTakenInMilliseconds() throws Exception {
        ga.setDefaultTrackingCode("UA-1-1");
        ga.sendTrackEvent("test", "first", null, null, false, false, 60000L, null);
        ActivityController<SecondActivity> game = Robolectric.buildActivity(SecondActivity.class).setup().pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        game.restart().start().resume();
        ga.sendTrackEvent("test", "back", null, null, false, false, null, null);
        Map<String, String> back = hits(2).get(1);
        assertEquals("back start", back.get("ea") + " " + back.get("sc"));
    }

    @Test
    public void aMissingRequiredFieldDropsTheHitWithAWarning() throws Exception {
        ga.setDefaultTrackingCode("UA-1-1");
        // A null category, an empty screen name and a timing without a time are each dropped with
        // one ISGA warning, so only the sentinel arrives.
        ga.sendTrackEvent(null, "buy", null, null, false, false, null, null);
        ga.sendTrackScreen("", false, null, null);
        ga.sendTimeEvent("load", "assets", null, null, false, false, null, null);
        ga.sendTrackEvent("test", "sentinel", null, null, false, false, null, null);
        assertEquals("sentinel", hits(1).get(0).get("ea"));
        assertEquals(3, ShadowLog.getLogsForTag("ISGA").stream().filter(item -> item.type == Log.WARN).count());
    }

    @Test
    public void aSecondTrackingCodeReceivesTheHitsNamedForIt() throws Exception {
        ga.setDefaultTrackingCode("UA-1-1");
        ga.addTrackingCode("UA-2-2");
        ga.sendTrackEvent("test", "second", null, null, false, false, null, "UA-2-2");
        // A hit that names an unregistered tracking code sends nothing, while a null code uses the
        // default.
        ga.sendTrackEvent("test", "unknown", null, null, false, false, null, "UA-9-9");
        ga.sendTrackEvent("test", "sentinel", null, null, false, false, null, null);
        List<Map<String, String>> hits = hits(2);
        assertEquals("second UA-2-2", hits.get(0).get("ea") + " " + hits.get(0).get("tid"));
        assertEquals("sentinel UA-1-1", hits.get(1).get("ea") + " " + hits.get(1).get("tid"));
    }

    @Test
    public void theGameUidTagsHitsFollowsAChangeAndIsNeverCleared() throws Exception {
        ga.setDefaultTrackingCode("UA-1-1");
        ga.sendTrackEvent("test", "anonymous", null, null, false, false, null, null);
        ISUtility.getIntance(activity).setGameUid("player1");
        ga.sendTrackEvent("test", "first", null, null, false, false, null, null);
        ISUtility.getIntance(activity).setGameUid("player2");
        ga.sendTrackEvent("test", "changed", null, null, false, false, null, null);
        ISUtility.getIntance(activity).setGameUid(null);
        ga.sendTrackEvent("test", "cleared", null, null, false, false, null, null);
        List<Map<String, String>> hits = hits(4);
        // The uid appears once it is set and follows each change, but setting null leaves the
        // previous uid on later hits.
        assertFalse(hits.get(0).containsKey("uid"));
        assertEquals("player1 player2 player2", hits.get(1).get("uid") + " " + hits.get(2).get("uid") + " " + hits.get(3).get("uid"));
    }
}
