package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the banner's image loader (com.youth.banner, not served here): shows one image of
 * the banner.
 */
public abstract class ImageLoader {

    /**
     * The library's loader also has createImageView; this stub lacks it.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
