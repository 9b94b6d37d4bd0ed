/*
 * Runs the camera preview on the layout's SurfaceView while the activity is resumed, asking for
 * the camera permission first when needed, and releases the camera on pause. Each preview frame is
 * cropped to the part under CaptureView's frame and handed to a DecodeTask, one task at a time,
 * because decoding is cleared only by the decode callbacks or onPause. Possible points are scaled
 * back onto CaptureView, and the first success returns its text and finishes.
 */
package com.telralor.game.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.qrcode.camera.PreviewSize;
import com.telralor.game.qrcode.decode.CroppedImageSource;
import com.telralor.game.qrcode.decode.DecodeCallback;
import com.telralor.game.qrcode.decode.DecodeTask;
import com.telralor.game.qrcode.decode.ImageSource;
import com.telralor.game.qrcode.view.CaptureView;
import com.telralor.game.wakuang.R;

import java.io.IOException;

/**
 * Scans a QR code with the camera. The preview shows under CaptureView's frame; the part of each
 * preview frame inside the frame is decoded, one frame at a time, and the points found are marked.
 * The first code read comes back as RESULT_OK with its text in the extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, DecodeCallback {
    private static final int CAMERA_REQUEST = 1;

    private Camera camera;
    private SurfaceHolder holder;
    private CaptureView captureView;
    private DecodeTask decoding;
    /** The frame's part of the preview, in preview pixels, for the frame being decoded. */
    private Rect crop;
    private PreviewSize previewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        captureView = findViewById(R.id.capture_view);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied request, or a cancelled one with an empty result array, closes the scanner,
        // since it cannot work without the camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode is stopped before the camera goes, and the preview callback is removed before
        // stopPreview and release, so no frame reaches this activity after release.
        if (decoding != null) {
            decoding.stopDecoding();
            decoding = null;
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        // onResume and the permission result can both call this; the check keeps a second open
        // from replacing a camera already held.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // The holder may have no surface yet; surfaceCreated sets the display again once it
            // exists.
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            ToastUtil.show(this, "无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surface) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surface);
            }
        } catch (IOException e) {
            ToastUtil.show(this, "无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surface, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surface) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera from) {
        // Frames that arrive while a decode runs are dropped, as are frames before the view is
        // laid out, whose zero width would divide by zero below.
        if (decoding != null || captureView.getWidth() == 0) {
            return;
        }
        Camera.Size size = from.getParameters().getPreviewSize();
        previewSize = new PreviewSize(size.width, size.height);
        Rect frame = captureView.getFrameRect();
        // Scales the frame from view pixels to preview pixels; for example a 1280x720 preview on a
        // 1080x1800 view turns left 240 into 240*1280/1080 = 284 (integer division) and top 600
        // into 600*720/1800 = 240.
        crop = new Rect(frame.left * size.width / captureView.getWidth(), frame.top * size.height / captureView.getHeight(),
                frame.right * size.width / captureView.getWidth(), frame.bottom * size.height / captureView.getHeight());
        // Clamps the crop to the preview; an empty crop skips the frame.
        crop.intersect(0, 0, size.width, size.height);
        if (crop.isEmpty()) {
            return;
        }
        decoding = new DecodeTask(new CroppedImageSource(data, previewSize, crop), this);
        decoding.execute();
    }

    @Override
    public void foundPossibleResultPoint(final ResultPoint point) {
        // The size is copied first, because this runs on the decoding thread and the field changes
        // with the next frame; x 640 of a 1280-wide preview on a 1080-wide view becomes 540.
        final PreviewSize size = previewSize;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                captureView.addResultPoint(new ResultPoint(point.getX() * captureView.getWidth() / size.width,
                        point.getY() * captureView.getHeight() / size.height));
            }
        });
    }

    @Override
    public void onDecodeSucceeded(Result result, ImageSource source, Bitmap bitmap) {
        decoding = null;
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
    }

    @Override
    public void onDecodeFailed(ImageSource source) {
        // Clearing decoding lets the next preview frame start a new task.
        decoding = null;
    }
}
