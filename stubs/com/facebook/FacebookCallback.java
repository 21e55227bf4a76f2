/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): an operation's outcome.
 */
package com.facebook;

public interface FacebookCallback<T>
{
    void onSuccess(T result);
    void onCancel();
    void onError(FacebookException error);
}
