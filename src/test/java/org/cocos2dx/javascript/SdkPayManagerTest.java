/*
 * Checks with Robolectric that SecondActivity is what the launcher opens, and how
 * SdkPayManager.PaySdkStartByType reports outcomes. Each test launches the app through the package
 * manager's launch intent. The shared listener appends "success …" or "fail …" to outcomes, which
 * the tests compare as one string. A Google Play failure arrives only after the main looper is
 * idled, while an unsupported type fails before the call returns.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkPayManagerTest {
    /**
     * JUnit makes a new test object for each test, so this list starts empty in every test.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final payListener listener = new payListener() {
        @Override
        public void onPaySuccess(String purchaseJson) {
            outcomes.add("success " + purchaseJson);
        }

        @Override
        public void onPayFail(String reason) {
            outcomes.add("fail " + reason);
        }
    };

    /** Opens the app as the launcher does. */
    private Activity launch() {
        // Resolved from the manifest's launcher entry, so the first test shows it names
        // SecondActivity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.cocos2dx.javascript");
        return Robolectric.buildActivity(SecondActivity.class, launcher).setup().get();
    }

    @Test
    public void secondActivityOpensAsTheLauncherActivity() {
        Activity activity = launch();
        assertEquals(SecondActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGooglePlayPaymentReportsTheBillingClientsAnswerAsAFailure() {
        SdkPayManager.getInstance().PaySdkStartByType(launch(), "gem_100", "order-1", SdkType.Google_Play, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail 3 Billing service unavailable on device.]", outcomes.toString());
    }

    @Test
    public void anotherTypeFailsAtOnce() {
        SdkPayManager.getInstance().PaySdkStartByType(launch(), "gem_100", "order-1", 1, listener);
        // No looper idle precedes this check, so the failure must be reported synchronously.
        assertEquals("[fail Unsupported payment type: 1]", outcomes.toString());
    }
}
