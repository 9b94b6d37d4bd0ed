/*
 * Extends the zxing luminance source, which holds width and height, with a required conversion to
 * an Android Bitmap.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 支持转换成 Bitmap 的图像源
 */
public abstract class ImageSource extends LuminanceSource {

    protected ImageSource(int width, int height) {
        super(width, height);
    }

    /**
     * 转换成对应的 Bitmap
     */
    public abstract Bitmap toBitmap();
}
