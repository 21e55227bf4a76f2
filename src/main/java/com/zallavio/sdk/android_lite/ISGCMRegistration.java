/*
 * Gets a GCM registration id for a sender id and caches it in private SharedPreferences together
 * with the app's versionCode. The cached id is reused unless it is empty, the versionCode has
 * changed, or the caller asks for a new registration. A new registration runs on an AsyncTask: the
 * background step registers and stores the id, and the main-thread step posts the platform, the
 * push id and the device's line number to a device-info endpoint through HttpReqTask. The
 * constructor must obtain a GoogleCloudMessaging instance first; if that fails, Register does
 * nothing.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class ISGCMRegistration {
    private static final String TAG = ISGCMRegistration.class.getSimpleName();
    /**
     * Register and returnRegistrationResult go ahead unless both this field and sFnOnFinishRegName
     * are empty.
     */
    public String sUnityCallBackObjectName = "xxx";
    public String sFnOnFinishRegName = "yyy";
    /**
     * Written on the AsyncTask's background thread in doInBackground and read later in
     * onPostExecute.
     */
    private String m_sRegID = "";
    private static final String PROPERTY_REG_ID = "IS_Registration_ID";
    private static final String PROPERTY_APP_VERSION = "IS_AppVersion";
    private GoogleCloudMessaging gcm = null;
    private boolean bSystemAviable = false;
    private Activity context = null;

    public ISGCMRegistration(Activity cnt)
    {
        context = cnt;
        try{
            gcm = GoogleCloudMessaging.getInstance(context);
            bSystemAviable = true;
        }catch(Exception ec){
            Log.d(TAG, ec.toString());
            bSystemAviable = false;
        }
    }

    public void Register(String sSenderID, boolean openNewRegister){
        if (bSystemAviable){
            // Only both names being empty blocks registration; one non-empty name is enough.
            if(sUnityCallBackObjectName.length() <= 0 && sFnOnFinishRegName.length() <= 0) {
                Log.d(TAG, "Unity Object or CallBack Funtion does not assigned.");
            }else {
                Log.d(TAG, "Sender Id: " + sSenderID);
                if(sSenderID.length() > 0) {
                    if (checkPlayServices()) {
                        // Comes back as "" when nothing is stored or the stored app version
                        // differs, which forces a fresh registration.
                        m_sRegID = getRegistrationId(context);
                        if (m_sRegID.length() == 0) {
                            Log.d(TAG, "save reg id is empty.");
                            registerInBackground(sSenderID);
                        } else if(openNewRegister){
                            Log.d(TAG, "open new register.");
                            registerInBackground(sSenderID);
                        }else{
                            returnRegistrationResult();
                        }
                    } else {
                        Log.d(TAG, "No vaild Google Play Services APK found.");
                    }
                }else{
                    Log.d(TAG, "Sender ID is Empty");
                }
            }
        }
    }

    private boolean checkPlayServices()
    {
        boolean isVaild = false;
        try
        {
            // Checks availability against ISUtility's current activity, not the activity passed to
            // the constructor.
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ISUtility.curActivity);
            Log.d(TAG, "Result: " + result);
            // Any non-success result, recoverable or not, returns false; only unrecoverable errors
            // are logged.
            if (result != ConnectionResult.SUCCESS)
            {
                if (!GooglePlayServicesUtil.isUserRecoverableError(result))
                {
                    Log.d(TAG, "This Device is not supported with Google Play Services.");
                }
            }
            else
            {
                isVaild = true;
            }
        }catch(Exception ec){
            Log.d(TAG, ec.toString());
            for(StackTraceElement st : ec.getStackTrace()){
                Log.d(TAG, st.toString());
            }
        }
        return isVaild;
    }

    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0)
        {
            Log.d(TAG, "Registration is not found");
            registrationId = "";
        }
        else
        {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion)
            {
                Log.d(TAG, "App version is changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }
    // Initial GCM
    private void registerInBackground(final String sSenderID)
    {
        Log.d(TAG, "Start Registration in Background");
        if(gcm != null){
            try{
                (new AsyncTask<Object, Object, Object>(){
                    @Override
                    protected String doInBackground(Object... params)
                    {
                        Log.d(TAG, " run start!");
                        try
                        {
                            // gcm.register is a blocking network call, so it runs inside
                            // doInBackground.
                            m_sRegID = gcm.register(sSenderID);
                            Log.d(TAG, " Registration is finished: " + m_sRegID);
                            storeRegistrationId(context);
                            returnRegistrationResult();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            // After cancel(true), AsyncTask calls onCancelled instead of
                            // onPostExecute, so a failed registration posts nothing.
                            cancel(true);
                        }
                        // The returned sender id goes to onPostExecute, which ignores it.
                        return sSenderID;
                    }

                    @Override
                    protected void onPostExecute(Object obj)
                    {
                        // Stays "" if reading the line number throws a SecurityException, for
                        // example when the phone-state permission is missing.
                        String phone_number = "";
                        try{
                            TelephonyManager tm = (TelephonyManager)ISUtility.curActivity.getSystemService(Context.TELEPHONY_SERVICE);
                            phone_number = tm.getLine1Number();
                        }catch(SecurityException ec){
                            Log.d(TAG, ec.toString());
                        }
                        // Runs on the main thread after doInBackground, sending the id stored in
                        // m_sRegID.
                        new HttpReqTask(ISUtility.curActivity).setUrl("https://oauth.sdk.example/deviceinfo_PushRegister.html").addPostData("platform", "Android").addPostData("push_id", m_sRegID).addPostData("phone_number", phone_number).execute();
                    }
                }).execute(null, null ,null);
            }catch(Exception ec){
                Log.d(TAG, ec.toString());
            }
        }
        else
        {
            Log.d(TAG, "registerInBackground(): gcm is null");
        }
    }

    private void storeRegistrationId(Context context)
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.d(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, m_sRegID);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply writes asynchronously; the id and the version are saved together so
        // getRegistrationId can check them as a pair.
        editor.apply();
    }

    public String returnRegistrationResult()
    {
        // Uses the same emptiness rule as Register: the id is returned unless both callback names
        // are empty.
        if(sUnityCallBackObjectName.length() <= 0 && sFnOnFinishRegName.length() <= 0) {
            return "";
        }else {
            return m_sRegID;
        }
    }
    private int getAppVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is the value stored and compared to detect app updates.
            return packageInfo.versionCode;
        }
        catch (Exception e)
        {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGCMPreferences(Context context)
    {
        // A private preference file named after this class, separate from the default preferences
        // ISGA uses.
        return context.getSharedPreferences(ISGCMRegistration.class.getSimpleName(),Context.MODE_PRIVATE);
    }
}
