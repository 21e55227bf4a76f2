/*
 * Replacement for Play services' GoogleCloudMessaging (play-services-gcm is not served), with only
 * the members that the SDK calls. register makes a new registration id locally on every call.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * Makes a new object on every call here, where Play services keeps one shared instance.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** The intent's message_type extra; a plain message when it has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /** A new registration id for this app and these senders. */
    public String register(String... senderIds) {
        if (senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id");
        }
        return context.getPackageName() + ":" + UUID.randomUUID();
    }
}
