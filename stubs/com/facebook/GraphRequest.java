/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): answers from the JSON
 * graph document in the file named by system property "facebook.graph" (keys: paths without the
 * leading slash). GET gives the path's object, its "data" cut by params "limit" and "excluded_ids";
 * POST appends the params with a new "id" to the path's "data" and writes the file back.
 */
package com.facebook;

import android.os.Bundle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest
{
    private final String path;
    private final Bundle params;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle params, HttpMethod method, Callback callback)
    {
        this.path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.params = params;
        this.method = method;
        this.callback = callback;
    }

    public GraphResponse executeAndWait()
    {
        GraphResponse response;
        try
        {
            Path file = Paths.get(System.getProperty("facebook.graph"));
            JSONObject graph = new JSONObject(Files.readString(file));
            JSONObject object = graph.getJSONObject(path);
            if (method == HttpMethod.POST)
            {
                JSONArray data = object.getJSONArray("data");
                JSONObject post = new JSONObject().put("id", String.valueOf(data.length() + 1));
                for (String key : params.keySet())
                {
                    post.put(key, params.get(key));
                }
                data.put(post);
                Files.writeString(file, graph.toString(2));
                object = new JSONObject().put("id", post.get("id"));
            }
            else if (object.has("data"))
            {
                JSONArray data = object.getJSONArray("data");
                JSONArray kept = new JSONArray();
                long limit = Long.parseLong(params.getString("limit", "" + Long.MAX_VALUE));
                List<String> excluded = Arrays.asList(params.getString("excluded_ids", "").replaceAll("[\\[\\]\"\\s]", "").split(","));
                for (int i = 0; i < data.length() && kept.length() < limit; i++)
                {
                    if (!excluded.contains(data.getJSONObject(i).optString("id")))
                    {
                        kept.put(data.get(i));
                    }
                }
                object = new JSONObject(object.toString()).put("data", kept);
            }
            response = new GraphResponse(object, object.toString());
        }
        catch (Exception e)
        {
            // Errors go only into the raw response here, since this GraphResponse lacks the
            // Facebook SDK's getError.
            response = new GraphResponse(null, "{\"error\":" + JSONObject.quote(e.toString()) + "}");
        }
        if (callback != null)
        {
            callback.onCompleted(response);
        }
        return response;
    }
}
