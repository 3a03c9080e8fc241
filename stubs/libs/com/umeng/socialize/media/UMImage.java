package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served here. An image from a drawable resource. */
public class UMImage {
    private final Context context;
    private final int drawableRes;

    public UMImage(Context context, int drawableRes) {
        this.context = context;
        this.drawableRes = drawableRes;
    }
}
