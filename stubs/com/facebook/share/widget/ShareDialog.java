/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): show starts screen
 * "facebook.share" with the content's extras. A RESULT_OK answer has extra "post_id".
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
    private static final int REQUEST_CODE = 1003;
    private final Activity activity;

    public ShareDialog(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Always true here, ignoring contentType; the Facebook SDK's answer depends on the content
     * type.
     */
    public static boolean canShow(Class<?> contentType)
    {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
    {
        callbackManager.register(REQUEST_CODE, callback, data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    public void show(ShareLinkContent content)
    {
        activity.startActivityForResult(new Intent("facebook.share").putExtras(content.extras), REQUEST_CODE);
    }
}
