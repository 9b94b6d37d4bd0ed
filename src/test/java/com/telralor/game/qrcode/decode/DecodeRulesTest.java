/*
 * Tests the QR decoding pieces. CroppedImageSource is checked for the rows and matrix of a
 * rectangle within a luminance frame, and for rejecting rows or rectangles outside it. DecodeTask
 * is checked through Heard, which records success, failure and possible result points: decode()
 * finds the code and deliverResult reports it to the callback. A code outside the crop gives a
 * failure, and stopDecoding before delivery silences both outcomes.
 */
package com.telralor.game.qrcode.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.telralor.game.qrcode.camera.PreviewSize;
import com.telralor.game.ui.user.widget.QrCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DecodeRulesTest {

    @Test
    public void aCroppedSourceGivesTheRowsAndMatrixOfItsRectangle() {
        // An 8 x 6 frame whose byte at index i is i, so each value gives its own position.
        byte[] data = new byte[8 * 6];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // Rect(2, 1, 5, 3) spans x 2 to 4 and y 1 to 2, a 3 x 2 crop.
        CroppedImageSource source = new CroppedImageSource(data, new PreviewSize(8, 6), new Rect(2, 1, 5, 3));
        // Row 0 of the crop is frame row 1: 1 * 8 + 2 = 10, giving 10, 11, 12.
        assertArrayEquals(new byte[] {10, 11, 12}, source.getRow(0, null));
        // Row 1 is frame row 2: 2 * 8 + 2 = 18. A supplied array of the right length is accepted.
        assertArrayEquals(new byte[] {18, 19, 20}, source.getRow(1, new byte[3]));
        // The matrix joins the crop's rows in order, 3 x 2 = 6 bytes.
        assertArrayEquals(new byte[] {10, 11, 12, 18, 19, 20}, source.getMatrix());
        // assertEquals on arrays compares references, so a crop of the whole frame returns the
        // frame array itself.
        assertEquals(data, new CroppedImageSource(data, new PreviewSize(8, 6), new Rect(0, 0, 8, 6)).getMatrix());
        try {
            // The crop has only rows 0 and 1, so row 2 is rejected.
            source.getRow(2, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A right edge of 9 passes the frame width of 8, so construction throws.
            new CroppedImageSource(data, new PreviewSize(8, 6), new Rect(4, 0, 9, 6));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private static final class Heard implements DecodeCallback {
        Result result;
        boolean failed;
        int points;

        @Override
        public void onDecodeSucceeded(Result result, ImageSource source, Bitmap bitmap) {
            this.result = result;
        }

        @Override
        public void onDecodeFailed(ImageSource source) {
            failed = true;
        }

        @Override
        public void foundPossibleResultPoint(ResultPoint point) {
            points++;
        }
    }

    @Test
    public void aTaskDecodesTheCodeInsideItsCropAndFailsOutsideIt() {
        // A 200 x 100 frame with a code at its right: the right half holds it, the left half not.
        byte[] frame = new byte[200 * 100];
        // 255 as a byte is white luminance, so the frame starts blank.
        Arrays.fill(frame, (byte) 255);
        Bitmap code = QrCodeUtils.createQrCodeOfSize("DECODE", 90);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 90; x++) {
                // The 90 x 90 code lies at x 105 to 194 and y 5 to 94, entirely in the right half.
                // & 0xff takes the lowest colour byte of each black or white pixel as its
                // luminance.
                frame[(y + 5) * 200 + 105 + x] = (byte) (code.getPixel(x, y) & 0xff);
            }
        }
        Heard heard = new Heard();
        DecodeTask task = new DecodeTask(new CroppedImageSource(frame, new PreviewSize(200, 100), new Rect(100, 0, 200, 100)), heard);
        // deliverResult turns decode's return into the callback: here onDecodeSucceeded.
        task.deliverResult(task.decode());
        assertEquals("DECODE", heard.result.getText());
        assertEquals(true, heard.points > 0);

        Heard left = new Heard();
        // The left half is all white, so decode finds nothing and deliverResult reports a failure.
        DecodeTask empty = new DecodeTask(new CroppedImageSource(frame, new PreviewSize(200, 100), new Rect(0, 0, 100, 100)), left);
        empty.deliverResult(empty.decode());
        assertNull(left.result);
        assertEquals(true, left.failed);

        Heard stopped = new Heard();
        DecodeTask cancelled = new DecodeTask(new CroppedImageSource(frame, new PreviewSize(200, 100), new Rect(100, 0, 200, 100)), stopped);
        Result result = cancelled.decode();
        // Stopping after decode but before delivery means neither callback runs, even though a
        // result exists.
        cancelled.stopDecoding();
        cancelled.deliverResult(result);
        assertNull(stopped.result);
        assertEquals(false, stopped.failed);
    }
}
