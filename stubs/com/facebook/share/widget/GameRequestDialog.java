/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): show starts screen
 * "facebook.game_request" with the content's extras. A RESULT_OK answer names the recipients in
 * string list extra "to".
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog
{
    private static final int REQUEST_CODE = 1002;
    private final Activity activity;

    public GameRequestDialog(Activity activity)
    {
        this.activity = activity;
    }

    public static boolean canShow()
    {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
    {
        callbackManager.register(REQUEST_CODE, callback, data -> new Result(data.getStringArrayListExtra("to")));
    }

    public void show(GameRequestContent content)
    {
        activity.startActivityForResult(new Intent("facebook.game_request").putExtras(content.extras), REQUEST_CODE);
    }

    /**
     * Lacks getRequestId, which the Facebook SDK's Result has.
     */
    public static class Result
    {
        private final List<String> recipients;

        private Result(List<String> recipients)
        {
            this.recipients = recipients == null ? List.of() : recipients;
        }

        public List<String> getRequestRecipients()
        {
            return recipients;
        }
    }
}
