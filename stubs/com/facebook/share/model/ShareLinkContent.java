/*
 * Stand-in for the Facebook SDK (a sign-in service that can't run here): a link, as extras "link",
 * "title", "image", "description".
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent
{
    public final Bundle extras = new Bundle();

    public static class Builder
    {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri url)
        {
            // A null Uri throws here, where the Facebook SDK's builder stores it.
            content.extras.putString("link", url.toString());
            return this;
        }

        public Builder setContentTitle(String title)
        {
            content.extras.putString("title", title);
            return this;
        }

        public Builder setImageUrl(Uri url)
        {
            content.extras.putString("image", url.toString());
            return this;
        }

        public Builder setContentDescription(String description)
        {
            content.extras.putString("description", description);
            return this;
        }

        public ShareLinkContent build()
        {
            return content;
        }
    }
}
