/*
 * Keeps one shared instance, created by the first getIntance call, whose activity becomes the
 * static curActivity. Later calls return that same instance and ignore their argument. gameUid
 * stays null until setGameUid is called.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;

/**
 * Singleton holding what the SDK shares across its parts: the game's activity and the game uid.
 */
public class ISUtility {

    /**
     * The game's activity, recorded by the first getIntance call. Push registration and
     * notifications use it.
     */
    public static Activity curActivity;
    private static ISUtility instance = null;
    private String gameUid;

    private ISUtility(Activity activity){
        curActivity = activity;
    }

    /**
     * The activity argument is used only on the first call, as in ISGA.getInstance.
     */
    public static ISUtility getIntance(Activity activity){
        if(instance == null)
            instance = new ISUtility(activity);
        return instance;
    }

    /**
     * This is null until setGameUid runs, and null again after it is set to null.
     */
    public String getGameUid(){
        return gameUid;
    }

    /**
     * Call when the game's user id is known or changes; ISGA tags later hits with it.
     */
    public void setGameUid(String uid){
        gameUid = uid;
    }
}
