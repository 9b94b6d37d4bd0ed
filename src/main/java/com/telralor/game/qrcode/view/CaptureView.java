/*
 * Draws the scanning overlay: a translucent mask outside a centred square frame, short-lived dots
 * for points reported by the decoder, a scanner image sweeping down inside the frame, and a border
 * drawable around it. onMeasure must run before drawing, because it sets the frame and scanner
 * height that onDraw uses. onDraw invalidates itself each time, so the view redraws continuously
 * while shown.
 */
package com.telralor.game.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telralor.game.wakuang.R;
import com.google.zxing.ResultPoint;

import java.util.LinkedList;

/*
 * 二维码扫描边框
 * */
public class CaptureView extends View {

	private static final int MASK_COLOR = 0x80000000;

	private static final int RIPPLE_COLOR = 0xc0ffff00;
	private static final int RIPPLE_DURATION = 200;

	/**
	 * Full scanner cycle in milliseconds: the sweep takes the first half and nothing is drawn in
	 * the second.
	 */
	private static final int SCAN_PERIOD = 2000;

	private class Ripple {
		public long timestamp;

		public float x;
		public float y;
	}

	private Rect frame;
	private Paint paint;

	private Drawable frameDrawable;
	private Drawable scannerDrawable;

	private long scanStartTime = -1;
	private int scannerHeight = 0;

	private LinkedList<Ripple> ripples;

	public CaptureView(Context context) {
		super(context);
		init(context);
	}

	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		frame = new Rect();
		paint = new Paint();
		paint.setAntiAlias(true);

		ripples = new LinkedList<Ripple>();

		frameDrawable = getResources().getDrawable(R.drawable.qrcode_scan_frame);
		scannerDrawable = getResources().getDrawable(R.drawable.qrcode_scan_scaner);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();

		// 获取扫描框大小，图片是线中线的大小，这里手动减 10
		int frameWidth = (int) (measuredWidth * 0.6);

		frame.left = measuredWidth / 2 - frameWidth / 2;
		frame.right = measuredWidth / 2 + frameWidth / 2;
		frame.top = measuredHeight / 2 - frameWidth / 2;
		frame.bottom = measuredHeight / 2 + frameWidth / 2;

		frameDrawable.setBounds(frame.left - 10, frame.top - 10, frame.right + 10, frame.bottom + 10);

		int scannerWidth = frame.width();
		int intrinsicHeight = scannerDrawable.getIntrinsicHeight();
		// Keeps the scanner image's aspect ratio at the frame width; a 600x20 image at width 648
		// gets 20 * 648 / 600 = 21 with integer division.
		scannerHeight = intrinsicHeight * scannerWidth / scannerDrawable.getIntrinsicWidth();

	}

	public Rect getFrameRect() {
		return frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(MASK_COLOR);
		paint.setStyle(Paint.Style.FILL);

		// draw outer background
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		// Four bands cover everything outside the frame: full-width strips above and below it, and
		// the two sides level with it.
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);

		// draw ripples
		paint.setColor(RIPPLE_COLOR);
		paint.setStyle(Paint.Style.FILL);
		long now = System.currentTimeMillis();
		// Ripples are appended in time order, so expired ones sit at the head and can be dropped
		// from there.
		while (ripples.size() > 0 && now - ripples.peek().timestamp >= RIPPLE_DURATION) {
			ripples.poll();
		}
		for (int i = 0; i < ripples.size(); i++) {
			Ripple point = ripples.get(i);
			// The radius shrinks linearly from 5 to 0 over the ripple's life; a ripple 80 ms old
			// gets 5 * 120 / 200 = 3.
			int radius = (int) (5 * (RIPPLE_DURATION - now + point.timestamp) / RIPPLE_DURATION);
			if (radius > 0) {
				// Ripple coordinates are offset by the frame's top-left corner, so they are read
				// as frame-relative.
				canvas.drawCircle(frame.left + point.x, frame.top + point.y, radius, paint);
			}
		}

		// draw scanner
		long mill = System.currentTimeMillis();
		if (scanStartTime < 0)
			scanStartTime = mill;
		int animatorTime = (int) ((mill - scanStartTime) % SCAN_PERIOD);
		if (animatorTime >= 0 && animatorTime <= SCAN_PERIOD / 2) {
			// Over the first 1000 ms the offset runs from 0 to the frame height; at 500 ms with
			// height 648 it is 500 * 1296 / 2000 = 324.
			int scanOffsetHeight = animatorTime * (frame.height() * 2) / SCAN_PERIOD;
			// clip
			canvas.save();
			canvas.clipRect(frame);

			scannerDrawable.setBounds(frame.left, frame.top + scanOffsetHeight, frame.right, frame.top + scannerHeight +
					scanOffsetHeight);
			scannerDrawable.draw(canvas);
			canvas.restore();
		}

		frameDrawable.draw(canvas);

		// need animate
		this.invalidate();
	}

	public void addResultPoint(ResultPoint point) {
		Ripple ripple = new Ripple();
		ripple.timestamp = System.currentTimeMillis();
		ripple.x = point.getX();
		ripple.y = point.getY();

		// Keeps at most 10 ripples by dropping the oldest; no invalidate is needed here because
		// onDraw keeps redrawing.
		if (ripples.size() >= 10) {
			ripples.poll();
		}
		ripples.add(ripple);
	}
}
