/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): login starts screen
 * "facebook.login" with string list extra "permissions". A RESULT_OK answer makes the current token
 * from its "access_token" extra, with the permissions held so far plus the requested ones.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager
{
    private static final int REQUEST_CODE = 1001;
    private static final LoginManager instance = new LoginManager();
    private ArrayList<String> requested;

    public static LoginManager getInstance()
    {
        return instance;
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        callbackManager.register(REQUEST_CODE, callback, data ->
        {
            AccessToken current = AccessToken.getCurrentAccessToken();
            Set<String> permissions = new HashSet<>(requested);
            if (current != null)
            {
                permissions.addAll(current.getPermissions());
            }
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("access_token"), permissions));
            return new LoginResult(AccessToken.getCurrentAccessToken());
        });
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
    {
        // Forwards with no check here; the Facebook SDK throws when a publish login asks for read
        // permissions.
        logInWithReadPermissions(activity, permissions);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        requested = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent("facebook.login").putStringArrayListExtra("permissions", requested), REQUEST_CODE);
    }
}
