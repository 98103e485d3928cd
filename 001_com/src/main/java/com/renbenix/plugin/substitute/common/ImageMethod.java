package com.renbenix.plugin.substitute.common;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Image loading for the device home screen.
 */
public class ImageMethod {

    /** The service staff's (kefu) photo from url, scaled down to 256 px square. */
    public static void loadKFResize256(Context context, String url, ImageView view) {
        Picasso.with(context).load(url).resize(256, 256).centerCrop().into(view);
    }
}
