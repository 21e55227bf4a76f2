/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): a login's new token.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
    private final AccessToken token;

    LoginResult(AccessToken token)
    {
        this.token = token;
    }

    public AccessToken getAccessToken()
    {
        return token;
    }
}
