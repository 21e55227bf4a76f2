/*
 * Handles each GCM intent forwarded by ISGCMBroadcastReceiver on the IntentService worker thread.
 * It classifies the message type, and for ordinary messages posts a notification built from the
 * "message_content" extra, the app name and icons looked up by resource name. Any exception is
 * caught and logged, so the receiver's wake lock is released at the end of every intent.
 */
package com.zallavio.sdk.android_lite;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class ISGCMIntentService extends IntentService{
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private final int NOTIFICATION_ID = 1;
    private static final String TAG = ISGCMIntentService.class.getSimpleName();
    private NotificationManager mNotiManager;

    public ISGCMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        try{
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            // An intent with empty extras skips all handling and goes straight to releasing the
            // wake lock.
            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.d(TAG, "Send error: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.d(TAG, "Delete messages on server: " + extras.toString());
                    // If it's a regular GCM message, do some work.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.d(TAG, "Received: " + extras.toString());
                    sendNotification(extras);
                } else {
                    Log.d(TAG, "Else: " + extras.toString());
                }
            }
        }catch(Exception ec){
            // Exceptions from anywhere above, including a failure while building the notification,
            // end up here and are only logged.
            Log.d(TAG, ec.toString());
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        ISGCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private int AppIconId(){
        String package_name = this.getPackageName();
        // getIdentifier returns 0 when no drawable named "app_icon" exists, which triggers the
        // fallback to the manifest icon.
        int icon = this.getResources().getIdentifier("app_icon" , "drawable" , package_name);
        if (icon == 0){
            icon = getApplicationContext().getApplicationInfo().icon;
        }
        return icon;
    }

    private int AppActionBarIconId(){
        String package_name = this.getPackageName();
        int icon = this.getResources().getIdentifier("actionbar_icon" , "drawable" , package_name);
        // Below Lollipop, or when no "actionbar_icon" drawable exists, the small icon is the same
        // as the large app icon.
        if(icon == 0 || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
            icon = AppIconId();
        }
        return icon;
    }

    @SuppressLint("NewApi")
    private void sendNotification(Bundle bundle)
    {
        if (bundle != null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

            Resources r = getResources();
            // Needs a string resource named "app_name"; if none exists, getIdentifier gives 0,
            // getText throws, and the notification is abandoned in onHandleIntent's catch.
            String appname = r.getText(r.getIdentifier("app_name", "string", getApplicationInfo().packageName)).toString();
            mBuilder.setContentTitle(appname);

            mBuilder.setSmallIcon(AppActionBarIconId());
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), AppIconId()));

            try {
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            }catch (Exception e){
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            }

            // The big-text style shows the full message when expanded, while the content text
            // below is the collapsed line.
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bundle.getString("message_content")));
            mBuilder.setContentText(bundle.getString("message_content"));

            // If ISUtility holds a current activity, tapping reopens that activity's class;
            // otherwise it opens the package's launch activity.
            if(ISUtility.curActivity != null) {
                Intent intent = new Intent(ISUtility.curActivity, ISUtility.curActivity.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so
                // only the newest notification's intent stays live.
                PendingIntent pIntent = PendingIntent.getActivity(ISUtility.curActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(pIntent);
            }else {
                PackageManager pm = this.getPackageManager();
                // getLaunchIntentForPackage can return null; the resulting exception is caught in
                // onHandleIntent and no notification is shown.
                Intent launchIntent = pm.getLaunchIntentForPackage(this.getPackageName());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(this,0,launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(pIntent);
            }

            ////////////////////////////////////////////////////////////////////////////////
            //       Build The Notification
            ////////////////////////////////////////////////////////////////////////////////
            Notification noti = mBuilder.build();

            // Auto-cancel removes the notification once the user taps it.
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotiManager.notify(NOTIFICATION_ID, noti);
        }
    }
}
