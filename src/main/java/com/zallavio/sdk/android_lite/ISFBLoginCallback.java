/*
 * Reports how a login started by ISFB.Login ended: a token, a cancel or an error.
 */
package com.zallavio.sdk.android_lite;

/**
 * Result of ISFB.Login; on success the caller receives the new access token string.
 */
public interface ISFBLoginCallback
{
    void    onSuccess(String token);
    void    onCancel();
    void    onError(String message);
}
