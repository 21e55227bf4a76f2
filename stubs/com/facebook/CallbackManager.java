/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): routes a screen's answer,
 * by request code, to the callback last registered for it: "error" extra gives onError, RESULT_OK
 * onSuccess, else onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager
{
    private final Map<Integer, BiConsumer<Integer, Intent>> answers = new HashMap<>();

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    public <T> void register(int requestCode, FacebookCallback<T> callback, Function<Intent, T> result)
    {
        answers.put(requestCode, (resultCode, data) ->
        {
            String error = data.getStringExtra("error");
            if (error != null)
            {
                callback.onError(new FacebookException(error));
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                callback.onSuccess(result.apply(data));
            }
            else
            {
                callback.onCancel();
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        BiConsumer<Integer, Intent> answer = answers.get(requestCode);
        if (answer != null)
        {
            answer.accept(resultCode, data == null ? new Intent() : data);
        }
        return answer != null;
    }
}
