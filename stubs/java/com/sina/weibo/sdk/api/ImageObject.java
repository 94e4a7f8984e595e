// Stand-in for the Sina Weibo SDK: signs in as a user who grants access (id and token made per request); shares are reported as sent.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
