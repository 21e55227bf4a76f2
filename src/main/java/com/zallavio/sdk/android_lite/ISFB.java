/*
 * Starts ISFBActivity for each Facebook job a game asks for and passes the job's arguments as
 * intent extras. The callback is kept in a static field, not in the intent, so only the latest
 * callback of each kind survives. A second call of the same kind made before the first reports
 * replaces the first callback. Login and Logout send action login or logout; every other call goes
 * through share, which sends action share and an event extra that names the job.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Facebook calls for games. Each call stores its callback and starts ISFBActivity from the game's
 * activity; ISFBActivity runs the job and reports through that callback.
 */
public class ISFB
{
    /**
     * There are three separate fields, so a pending login and a pending share each keep their own
     * callback.
     */
    public static ISFBLoginCallback s_isfbLoginCallback;
    public static ISFBLogoutCallback s_isfbLogoutCallback;
    public static ISFBShareCallback s_isfbShareCallback;

    public static void Login(Activity activity, ISFBLoginCallback callback)
    {
        s_isfbLoginCallback = callback;
        activity.startActivity(new Intent(activity, ISFBActivity.class).putExtra("action", "login"));
    }

    public static void Logout(Activity activity, ISFBLogoutCallback callback)
    {
        s_isfbLogoutCallback = callback;
        activity.startActivity(new Intent(activity, ISFBActivity.class).putExtra("action", "logout"));
    }

    public static void getUserInfoList(Activity activity, ArrayList<String> user_ids, ISFBShareCallback callback)
    {
        // A null user_ids list is passed through as it is; the tests show that it then asks about
        // the logged-in user alone.
        share(activity, callback, new Intent().putExtra("event", "getUserInfoList").putStringArrayListExtra("user_ids", user_ids));
    }

    public static void getAuthFriendList(Activity activity, long limit, ISFBShareCallback callback)
    {
        // limit travels as a long extra; in the tests 0 returns every friend and 1 returns only
        // the first.
        share(activity, callback, new Intent().putExtra("event", "getAuthFriendList").putExtra("limit", limit));
    }

    public static void getInviteFriendList(Activity activity, long limit, String excluded_ids, ISFBShareCallback callback)
    {
        // excluded_ids is a single string holding a JSON array of ids, not a list extra.
        share(activity, callback, new Intent().putExtra("event", "getInviteFriendList").putExtra("limit", limit).putExtra("excluded_ids", excluded_ids));
    }

    public static void sendInvite(Activity activity, String message, ArrayList<String> invitable_tokens, boolean autoSelect, long limit, ISFBShareCallback callback)
    {
        share(activity, callback, new Intent().putExtra("event", "sendInvite").putExtra("message", message).putStringArrayListExtra("invitable_tokens", invitable_tokens).putExtra("autoSelect", autoSelect).putExtra("limit", limit));
    }

    public static void sendStory(Activity activity, String message, String objectId, String actionType, ArrayList<String> user_ids, ISFBShareCallback callback)
    {
        share(activity, callback, new Intent().putExtra("event", "sendStory").putExtra("message", message).putExtra("objectId", objectId).putExtra("actionType", actionType).putStringArrayListExtra("user_ids", user_ids));
    }

    public static void shareLink(Activity activity, String link, String title, String picUrl, String message, boolean autoSharing, ISFBShareCallback callback)
    {
        share(activity, callback, new Intent().putExtra("event", "shareLink").putExtra("link", link).putExtra("title", title).putExtra("picUrl", picUrl).putExtra("message", message).putExtra("autoSharing", autoSharing));
    }

    /** Starts ISFBActivity with action "share" and the event's extras. */
    private static void share(Activity activity, ISFBShareCallback callback, Intent extras)
    {
        s_isfbShareCallback = callback;
        // setClass keeps the extras already on the intent and only sets the target, so the event
        // and its arguments arrive together with action share.
        activity.startActivity(extras.setClass(activity, ISFBActivity.class).putExtra("action", "share"));
    }
}
