/*
 * Starts a new thread for each call, then posts the bitmap back to the main thread, where views
 * may be changed. The view's tag holds the latest uri asked for that view, and a result is applied
 * only while it still matches. read picks the source by scheme and returns null on any failure,
 * which leaves the view unchanged.
 */
package com.telralor.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows an image in an ImageView: an http(s) URL or a file (path or file:// uri), read on a worker
 * thread, or drawable://id. An image that cannot be read leaves the view as it was.
 */
public class ImageLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void load(String uri, ImageView view) {
        load(uri, view, false);
    }

    /**
     * round draws the image as a circle.
     */
    public static void load(final String uri, final ImageView view, final boolean round) {
        if (uri.startsWith("drawable://")) {
            view.setImageResource(Integer.parseInt(uri.substring("drawable://".length())));
            return;
        }
        // Records the uri this view now wants; a later load for the same view overwrites it.
        view.setTag(uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = read(uri);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may show another image by now.
                        if (bitmap == null || !uri.equals(view.getTag())) {
                            return;
                        }
                        if (round) {
                            RoundedBitmapDrawable drawable =
                                    RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                            drawable.setCircular(true);
                            view.setImageDrawable(drawable);
                        } else {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap read(String uri) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri.replaceFirst("^file://", ""));
        }
        try {
            InputStream in = new URL(uri).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Network and stream errors give null, and decodeStream also gives null for data that
            // is not an image.
            return null;
        }
    }
}
