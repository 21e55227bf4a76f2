/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): a request, as extras
 * "message", "recipients" (string list), "action_type" (SEND/ASKFOR), "object_id".
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent
{
    public enum ActionType
    {
        /**
         * There is no TURN here, unlike the Facebook SDK's ActionType.
         */
        SEND, ASKFOR
    }

    public final Bundle extras = new Bundle();

    public static class Builder
    {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message)
        {
            content.extras.putString("message", message);
            return this;
        }

        public Builder setRecipients(List<String> recipients)
        {
            content.extras.putStringArrayList("recipients", new ArrayList<>(recipients));
            return this;
        }

        public Builder setActionType(ActionType actionType)
        {
            content.extras.putString("action_type", actionType.name());
            return this;
        }

        public Builder setObjectId(String objectId)
        {
            content.extras.putString("object_id", objectId);
            return this;
        }

        public GameRequestContent build()
        {
            return content;
        }
    }
}
