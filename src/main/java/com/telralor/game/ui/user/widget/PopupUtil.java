/*
 * Renders views that are never attached to a window: layoutView gives a view its size, then
 * saveViewToImage draws it into a bitmap and writes a PNG to the cache folder. The two must run in
 * that order, because the bitmap takes its size from the laid-out view.
 */
package com.telralor.game.ui.user.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for views drawn off screen, such as the share pictures.
 */
public class PopupUtil {

    /**
     * Measures and lays out a view that has no parent at exactly width x height pixels.
     */
    public static void layoutView(View view, int width, int height) {
        // EXACTLY forces the given size whatever the view asks for. Without a parent no layout
        // pass runs, so the view would otherwise stay 0 x 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Draws the view into a PNG file named after the prefix in the app's cache folder, and returns
     * its path, or null when it could not be written.
     */
    public static String saveViewToImage(View view, String prefix) {
        // A view that has not been laid out has width 0, and createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The timestamp gives each save its own name, unless two saves fall in the same
        // millisecond.
        File file = new File(view.getContext().getCacheDir(), prefix + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Failing to open or close the file gives null; otherwise the path is returned.
            return null;
        }
        return file.getPath();
    }
}
