/*
 * Callback of a decode run: the two end methods report success, with the result, its source and
 * bitmap, or failure, and the inherited point method reports candidate points.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

/**
 * Hears how a DecodeTask ends; as zxing's point callback it also hears each possible point of a
 * code while the decoder looks (on the decoding thread).
 */
public interface DecodeCallback extends ResultPointCallback {
    void onDecodeSucceeded(Result result, ImageSource source, Bitmap bitmap);

    void onDecodeFailed(ImageSource source);
}
