/*
 * Sends one form POST on a background thread and logs the answer. A caller chains setUrl and
 * addPostData to fill url and postData, then calls execute. doInBackground writes the body and
 * reads the reply, and onPostExecute logs that reply on the main thread. The setters must run
 * before execute, because the body is read only once in the background.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the added pairs as a URL-encoded form to the URL in the background, and logs the answer
 * or the failure.
 */
public class HttpReqTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = HttpReqTask.class.getSimpleName();
    private String url;
    private final StringBuilder postData = new StringBuilder();

    /** The caller's activity; the request itself needs no context. */
    public HttpReqTask(Activity activity){
    }

    public HttpReqTask setUrl(String url){
        this.url = url;
        return this;
    }

    public HttpReqTask addPostData(String key, String value){
        try{
            if(postData.length() > 0){
                postData.append('&');
            }
            // The key and the value are each URL-encoded as UTF-8, so a space becomes + and &
            // becomes %26; a null value is sent as empty, so adding (a, 1) and then (b, null)
            // gives a=1&b=.
            postData.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }catch(Exception ec){
            Log.d(TAG, ec.toString());
        }
        return this;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try{
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try(OutputStream out = conn.getOutputStream()){
                out.write(postData.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // A status of 400 or above carries its body on the error stream, which can be null;
            // try-with-resources skips closing a null resource, and the loop's null check then
            // leaves the answer empty.
            try(InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()){
                byte[] buffer = new byte[4096];
                for(int n; in != null && (n = in.read(buffer)) > 0; ){
                    answer.write(buffer, 0, n);
                }
            }
            conn.disconnect();
            // The result joins the status and the body, for example "200 ok"; a null result marks
            // a failure, and onPostExecute then logs nothing more.
            return code + " " + answer.toString("UTF-8");
        }catch(Exception ec){
            Log.d(TAG, "Request to " + url + " failed: " + ec);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        if(answer != null){
            Log.d(TAG, url + " answered: " + answer);
        }
    }
}
