/*
 * Renders content as a QR bitmap through QrCodeUtils, with a logo when one is given, creates the
 * target folder and writes the bitmap as a PNG, reporting success as a boolean instead of
 * throwing.
 */
package com.telralor.game.qrcode.encode;

import android.graphics.Bitmap;

import com.telralor.game.ui.user.widget.QrCodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes QR codes as PNG files.
 */
public class QRCodeEncoder {

    /**
     * Writes a width-wide QR code of content, with the logo in its middle when one is given, to
     * the PNG file at path; false when it cannot be made or written.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String path) {
        try {
            Bitmap code = logo == null ? QrCodeUtils.createQrCodeOfSize(content, width)
                    : QrCodeUtils.createQrCodeWithLogoOfSize(content, width, logo);
            if (code == null) {
                return false;
            }
            // A path with no parent folder makes getParentFile null; the exception is caught below
            // and the result is false.
            new File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            try {
                return code.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
