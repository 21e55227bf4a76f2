/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): a request's answer; on
 * error the JSON object is null and the raw response describes the error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final JSONObject object;
    private final String raw;

    GraphResponse(JSONObject object, String raw)
    {
        this.object = object;
        this.raw = raw;
    }

    public JSONObject getJSONObject()
    {
        return object;
    }

    public String getRawResponse()
    {
        return raw;
    }
}
