/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): GET reads, POST appends.
 */
package com.facebook;

public enum HttpMethod
{
    /**
     * There is no DELETE here, unlike the Facebook SDK.
     */
    GET, POST
}
