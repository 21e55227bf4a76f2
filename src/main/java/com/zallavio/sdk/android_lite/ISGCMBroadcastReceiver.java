/*
 * Receives GCM broadcasts and hands the same intent to ISGCMIntentService through
 * startWakefulService. This keeps the device awake until that service releases the wake lock with
 * completeWakefulIntent.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class ISGCMBroadcastReceiver extends WakefulBroadcastReceiver{
    private static final String TAG = ISGCMBroadcastReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // The registration_id extra is only logged here; the whole intent goes on to the service.
        String regId = intent.getExtras().getString("registration_id");
        Log.d(TAG, "onReceive start:" + regId);
        Log.d(TAG, "Receive Server Notification Messages.");
        // Explicitly specify that ISGCMIntentService will handle the intent,
        // and start it while keeping the device awake.
        ComponentName comp = new ComponentName(context.getPackageName(),
                ISGCMIntentService.class.getName());
        // setComponent redirects this same intent to the service, so its extras arrive there
        // unchanged.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
