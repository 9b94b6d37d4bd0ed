/*
 * Presents a rectangular window of a one-byte-per-pixel, row-major frame buffer as a zxing
 * luminance source. The buffer's row stride is the full frame width, so getRow, getMatrix and
 * toBitmap all find a crop pixel at (cropRect.top + y) * fullSize.width + cropRect.left + x. The
 * crop rectangle is fixed at construction and checked only there.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.telralor.game.qrcode.camera.PreviewSize;

public class CroppedImageSource extends ImageSource {
    private byte[] data;
    private PreviewSize fullSize;
    private Rect cropRect;

    public CroppedImageSource(byte[] data, PreviewSize fullSize, Rect cropRect) {
        super(cropRect.width(), cropRect.height());
        // Only the right and bottom edges are tested against the full frame; for example, left 100
        // with width 600 on a 640-wide frame gives 700 > 640 and is rejected.
        if (cropRect.left + cropRect.width() > fullSize.width
                || cropRect.top + cropRect.height() > fullSize.height) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }

        this.data = data;
        this.fullSize = fullSize;
        this.cropRect = cropRect;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }

        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }

        // Example: with full width 640, crop top 10 and left 20, row y = 2 starts at (10 + 2) *
        // 640 + 20 = 7700.
        int offset = (cropRect.top + y) * fullSize.width + cropRect.left;
        System.arraycopy(data, offset, row, 0, width);

        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();

        // if the caller has kept the defaults, we can just return our data array 
        byte[] matrix;
        // When the crop matches the full size, the constructor check forces left and top to 0. The
        // backing array itself is then returned, not a copy, so changes to it show in this source.
        if (width == fullSize.width && height == fullSize.height) {
            matrix = data;
        } else {
            // otherwise, we need to copy the relevant bytes out row by row 
            matrix = new byte[width * height];
            int inputOffset = cropRect.top * fullSize.width + cropRect.left;

            // Full width implies left is 0, so the requested rows lie next to each other in data
            // and one copy from the top row covers them all.
            if (width == fullSize.width) {
                // the caller wants to keep the whole width, so we can just do a single arraycopy 
                System.arraycopy(data, inputOffset, matrix, 0, width * height);
            } else {
                // the caller wants to change the dimensions, so we have to copy row-by-row 

                byte[] yuv = data;
                for (int y = 0; y < height; y++) {
                    int outputOffset = y * width;
                    System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
                    inputOffset += fullSize.width;
                }
            }
        }
        return matrix;
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }

    public int getDataWidth() {
        return fullSize.width;
    }

    public int getDataHeight() {
        return fullSize.height;
    }

    @Override
    public Bitmap toBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];

        byte[] yuv = data;
        int inputOffset = cropRect.top * fullSize.width + cropRect.left;

        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            for (int x = 0; x < width; x++) {
                int grey = yuv[inputOffset + x] & 0xff;
                // Multiplying by 0x010101 copies the grey byte into red, green and blue, with
                // opaque alpha; grey 0x80 becomes 0xFF808080.
                pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
            }
            inputOffset += fullSize.width;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
