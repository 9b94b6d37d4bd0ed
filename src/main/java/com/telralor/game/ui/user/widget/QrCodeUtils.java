/*
 * Renders text into square black-and-white QR code bitmaps with ZXing. The plain path encodes the
 * text as UTF-8, copies the BitMatrix pixel by pixel into an ARGB bitmap and returns it. The logo
 * path follows the same steps with the highest error correction and replaces a central square with
 * pixels from a scaled logo. Both paths return null when ZXing cannot encode the text.
 */
package com.telralor.game.ui.user.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * Half the side of the logo square in pixels; shared by all calls and reset to size / 10 at
     * the start of each logo call before it is read.
     */
    private static int logoSize = 50;   // default size

    public static Bitmap createQrCode(String text) {
        return createQrCodeOfSize(text, 500);
    }

    public static Bitmap createQrCodeOfSize(String text, int size) {
        Bitmap bitmap = null;

        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The charset hint makes characters outside Latin-1, such as Chinese, encode
            // correctly.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);

            int[] pxs = new int[size * size];
            // Row-major copy: pixel (x, y) lands at y * size + x, matching the stride passed to
            // setPixels.
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        pxs[y * size + x] = Color.BLACK;
                    } else {
                        pxs[y * size + x] = Color.WHITE;
                    }

                }
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pxs, 0, size, 0, 0, size, size);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public static Bitmap createQrCodeWithLogo(String text, Bitmap logo) {
        return createQrCodeWithLogoOfSize(text, 500, logo);
    }

    public static Bitmap createQrCodeWithLogoOfSize(String text, int size, Bitmap logo) {
        Bitmap bitmap = null;

        try {
            // For size 500 this is 50, so the logo covers about a 100 by 100 pixel square in the
            // middle.
            logoSize = size / 10;
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest QR error correction level, which lets a scanner rebuild the
            // modules hidden under the logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int matrixWidth = matrix.getWidth();//二维码宽  
            int matrixHeight = matrix.getHeight(); //二维码高  
            int centerX = matrixWidth / 2; //二维码的中心位置 宽  
            int centerY = matrixHeight / 2; //二维码的中心位置 高  

            Matrix scale = new Matrix();
            // Scales the logo to 2 * logoSize on each side whatever its aspect ratio; logo must be
            // non-null.
            float sx = (float) 2 * logoSize / logo.getWidth();
            float sy = (float) 2 * logoSize / logo.getHeight();
            scale.setScale(sx, sy);//设置缩放信息
            //将logo图片按martix设置的信息缩放  
            Bitmap scaledLogo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), scale, false);

            int[] pxs = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {

                    // The bounds are strict, so with a 500 px matrix and centre 250 the logo fills
                    // x and y from 201 to 299 and reads logo pixels 1 to 99.
                    if (x > centerX - logoSize && x < centerX + logoSize && y > centerY - logoSize && y < centerY + logoSize) {
                        //该位置用于存放图片信息  
                        //记录图片每个像素信息
                        pxs[y * matrixWidth + x] = scaledLogo.getPixel(x - centerX + logoSize, y - centerY + logoSize);
                    } else {
                        if (matrix.get(x, y)) {
                            pxs[y * size + x] = Color.BLACK;
                        } else {
                            pxs[y * size + x] = Color.WHITE;
                        }
                    }

                }
            }

            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pxs, 0, size, 0, 0, size, size);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
