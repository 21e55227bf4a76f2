/*
 * Reports whether ISFB.Logout finished or failed, with the failure's message.
 */
package com.zallavio.sdk.android_lite;

/**
 * Result of ISFB.Logout.
 */
public interface ISFBLogoutCallback
{
    void    onSuccess();
    void    onError(String message);
}
