/*
 * Converts ARGB int pixels into a one-byte luminance array once, in the constructor, and serves
 * getMatrix, getRow and toBitmap from that array afterwards. pixels must hold at least width *
 * height entries in row-major order.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;

import com.telralor.game.qrcode.camera.PreviewSize;

public class IntArrayImageSource extends ImageSource {

    private byte[] luminances;

    public IntArrayImageSource(int[] pixels, PreviewSize size) {
        super(size.width, size.height);
        int width = size.width;
        int height = size.height;

        luminances = new byte[width * height];

        // Pixels are read row-major, at index y*width+x.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = pixels[y * width + x];
                int r = (argb >> 16) & 0xff;
                int g = (argb >> 8) & 0xff;
                int b = (argb) & 0xff;

                // Grey pixels keep their exact value instead of going through the averaging below;
                // alpha is ignored either way.
                if (r == g && g == b) {
                    luminances[y * width + x] = (byte) r;
                } else {
                    // Approximates luminance as (r + 2g + b) / 4; for r = 100, g = 200, b = 40
                    // that is 540 >> 2 = 135.
                    luminances[y * width + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal array itself, so writes by the caller change this source.
        return luminances;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's buffer is reused when it holds at least one row; otherwise a new one is made.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);

        return row;
    }

    @Override
    public Bitmap toBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int grey = luminances[y * width + x] & 0xff;
                pixels[y * width + x] = 0xFF000000 | (grey * 0x00010101);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
