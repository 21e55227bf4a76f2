/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): posts the link to
 * "me/feed" (see GraphRequest); needs a current token with "publish_actions".
 */
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareLinkContent;

public class ShareApi
{
    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || !token.getPermissions().contains("publish_actions"))
        {
            callback.onError(new FacebookException("Sharing needs a token with publish_actions"));
            return;
        }
        GraphResponse response = new GraphRequest(token, "me/feed", content.extras, HttpMethod.POST, null).executeAndWait();
        if (response.getJSONObject() == null)
        {
            callback.onError(new FacebookException(response.getRawResponse()));
        }
        else
        {
            callback.onSuccess(new Sharer.Result(response.getJSONObject().optString("id")));
        }
    }
}
