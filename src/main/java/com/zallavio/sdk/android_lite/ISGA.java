/*
 * Wraps Google Analytics trackers behind a process-wide singleton that keeps the first Activity it
 * is given. initialGA registers the default tracker, then sends an install event the first time
 * the app runs and a launch event once per process. Each send method builds an event, screen,
 * timing or exception hit and resolves a tracker by code, falling back to the default. It then
 * refreshes the tracker's "&uid" field from ISUtility's game uid, optionally sets the session
 * timeout, and sends. Trackers live in a static map keyed by tracking code, so a code must be
 * registered through initialGA, setDefaultTrackingCode or addTrackingCode before its hits can be
 * sent; otherwise they are dropped with only a warning.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class ISGA {

    private static final String TAG = ISGA.class.getSimpleName();


    // GA
    private static String defaultTrackingCode;
    /**
     * Created on the first getInstance call only; the Activity passed to any later call is
     * ignored, so curActivity stays the first one given.
     */
    private static ISGA instance = null;
    private static Activity curActivity;

    /**
     * Static, so every tracker created here is shared for the life of the process, keyed by
     * tracking code.
     */
    private static Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
    /**
     * Static, so the launch event is sent at most once per process even if initialGA is called
     * again.
     */
    private static boolean launch = false;


    private ISGA(Activity activity){
        curActivity = activity;
    }

    /**
     * Later calls return the same object whatever activity they pass.
     */
    public static ISGA getInstance (Activity activity){
        if(instance == null)
            instance = new ISGA(activity);
        return instance;
    }

    public void initialGA(String trackingCode){
        // Must run before the sends below, which pass a null tracking code and therefore rely on
        // the default tracker already being in mTrackers.
        setDefaultTrackingCode(trackingCode);
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(curActivity);
        // The flag is missing on a fresh install, so the default of false triggers the one-time
        // install event.
        boolean firstInstall = sp.getBoolean("ISGame_Installed", false);
        if(!firstInstall){
            sendTrackEvent("app", "install", null, null, false, false, null, null);
            Log.d(TAG, "First install");
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("ISGame_Installed", true);
            // commit writes synchronously, so the flag is stored before initialGA returns.
            editor.commit();
        }
        if(!launch) {
            sendTrackEvent("app", "launch", null, null, false, false, null, null);
            launch = true;
        }
    }

    public void setDefaultTrackingCode(String code){
        defaultTrackingCode = code;
        addTrackingCode(code);
    }

    public void addTrackingCode(String code){
        // A code that is already present keeps its existing tracker instead of getting a new one.
        if(mTrackers.get(code) == null){
            mTrackers.put(code,GoogleAnalytics.getInstance(curActivity.getApplication()).newTracker(code));
        }
    }

    public Tracker getDefaultTracker(){
        return getTracker(defaultTrackingCode);
    }

    public Tracker getTracker(String code){
        // Returns null for a code that was never added; callers treat that as "not initialised"
        // and send nothing.
        return mTrackers.get(code);
    }

    /**
     * HitBuilders.EventBuilder()
     * @param category : Event類別
     * @param action   : Event動作
     * @param label    : Event顯示字串
     * @param value    : Event帶入值 ex: Point x, Point y
     * @param nonInteraction : 是否影響指標
     * @param openNewSession : 是否開啟新session
     * @param sessionTimeout : 連續session之間timeout時間  unite:millisecond
     * @param trackingCode : default or any custom trackingCode
     */
    public void sendTrackEvent(String category, String action, String label, Long value, boolean nonInteraction, boolean openNewSession, Long sessionTimeout, String trackingCode){

        // checkValue rejects both null and "", so an empty category or action aborts the hit.
        if(!checkValue(category) || !checkValue(action)){
            Log.w(TAG, "缺少category或action必要參數");
            return;
        }

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category).setAction(action).setNonInteraction(nonInteraction);
        if(checkValue(label)){
            eventBuilder.setLabel(label);
        }
        if(checkValue(value)){
            eventBuilder.setValue(value);
        }
        if(openNewSession){
            eventBuilder.setNewSession();
        }

        // If the resolved tracker is null, setUserId logs a warning and returns null, and the send
        // below is skipped.
        Tracker tracker = getTrackerOrDefault(trackingCode);
        tracker = setUserId(tracker);
        if(checkValue(tracker)){
            if(checkValue(sessionTimeout)){
                // Callers pass milliseconds but the tracker takes seconds; integer division
                // truncates, so 1500 becomes 1 and 999 becomes 0.
                tracker.setSessionTimeout(sessionTimeout / 1000);
            }
            tracker.send(eventBuilder.build());
        }
    }

    public void sendTrackScreen(String screenName ,boolean openNewSession, Long sessionTimeout, String trackingCode){

        if(!checkValue(screenName)){
            Log.w(TAG, "缺少screenName必要參數");
            return;
        }

        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        if(openNewSession){
            screenViewBuilder.setNewSession();
        }

        Tracker tracker = getTrackerOrDefault(trackingCode);
        tracker = setUserId(tracker);
        if(checkValue(tracker)){
            if(checkValue(sessionTimeout)) {
                tracker.setSessionTimeout(sessionTimeout / 1000);
            }
            tracker.setScreenName(screenName);
            // Auto activity tracking is switched on as a side effect of every screen hit that has
            // a tracker.
            tracker.enableAutoActivityTracking(true);
            tracker.send(screenViewBuilder.build());
        }

    }

    /**
     *
     * @param category
     * @param variable
     * @param value  unit: (ms)
     * @param label
     * @param nonInteraction
     * @param openNewSession
     * @param sessionTimeout
     * @param trackingCode
     */
    public void sendTimeEvent(String category, String variable, Long value, String label, boolean nonInteraction, boolean openNewSession, Long sessionTimeout, String trackingCode){

        // Unlike the event hit, a timing hit requires its value; a null value returns before any
        // builder is created.
        if(!checkValue(category) || !checkValue(variable) || !checkValue(value)){
            Log.w(TAG, "缺少category, variable, value必要參數");
            return;
        }

        HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder();
        timingBuilder
                .setCategory(category)
                .setVariable(variable)
                .setValue(value)
                .setNonInteraction(nonInteraction);
        if(checkValue(label)){
            timingBuilder.setLabel(label);
        }

        if(openNewSession){
            timingBuilder.setNewSession();
        }

        Tracker tracker = getTrackerOrDefault(trackingCode);
        tracker = setUserId(tracker);
        if (checkValue(tracker)) {
            if (checkValue(sessionTimeout)) {
                tracker.setSessionTimeout(sessionTimeout / 1000);
            }
            tracker.send(timingBuilder.build());
        }
    }

    /**
     *
     * @param isFatal : 是否終止程式
     * @param description : 例外狀況敘述
     */
    public void sendException(boolean isFatal, String description, boolean openNewSession, Long sessionTimeout, String trackingCode){

        // No argument is validated here, so a null description is passed straight to the builder.
        HitBuilders.ExceptionBuilder exceptionBuilder = new HitBuilders.ExceptionBuilder();
        exceptionBuilder.setFatal(isFatal)
                .setDescription(description);

        if(openNewSession){
            exceptionBuilder.setNewSession();
        }
        Tracker tracker = getTrackerOrDefault(trackingCode);
        tracker = setUserId(tracker);
        if(checkValue(tracker)){
            if(checkValue(sessionTimeout)) {
                tracker.setSessionTimeout(sessionTimeout / 1000);
            }
            tracker.send(exceptionBuilder.build());
        }
    }

    /**
     * 用來跨機器識別 call this everytime before track or when uid changed
     */
    public Tracker setUserId(Tracker tracker){
        if(!checkValue(tracker)){
            Log.w(TAG, "請先初始化");
            return tracker;
        }

		// Sets "&uid" when the tracker has none and the game uid is non-empty, or when the tracker
		// has one and the game uid is non-null and different. Example: a tracker holding "a" with
		// game uid "b" gets "b", and with game uid "" it gets "". With both empty nothing changes.
		if((!checkValue(tracker.get("&uid")) && checkValue(ISUtility.getIntance(curActivity).getGameUid())) ||
				(checkValue(tracker.get("&uid")) && ISUtility.getIntance(curActivity).getGameUid() != null &&
						!tracker.get("&uid").equals(ISUtility.getIntance(curActivity).getGameUid()))) {
			Log.d(TAG, "Set uid : " + ISUtility.getIntance(curActivity).getGameUid());
	        tracker.set("&uid", ISUtility.getIntance(curActivity).getGameUid());
	    }
		return tracker;
    }


    private Tracker getTrackerOrDefault(String trackingCode){
        // A null or "" tracking code selects the default tracker.
        return checkValue(trackingCode) ? getTracker(trackingCode) : getDefaultTracker();
    }

    private boolean checkValue(Object obj){
        // Only null and the empty String fail; any other object passes, including a Long of 0.
        return !(obj == null || obj instanceof String && obj.equals(""));
    }

}
