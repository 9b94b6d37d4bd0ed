/*
 * Mutable pair of pixel width and height, with public fields and no checks.
 */
package com.telralor.game.qrcode.camera;

/**
 * The size of a camera preview frame, or of any picture handed to the decoder, in pixels.
 */
public class PreviewSize {
    public int width;
    public int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
