/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): the current token and its
 * permissions.
 */
package com.facebook;

import java.util.Set;

public class AccessToken
{
    private static volatile AccessToken current;
    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions)
    {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return current;
    }

    /**
     * Kept only in memory here; the Facebook SDK also caches the token and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken token)
    {
        current = token;
    }

    public String getToken()
    {
        return token;
    }

    public Set<String> getPermissions()
    {
        return permissions;
    }
}
