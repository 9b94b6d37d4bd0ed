package com.wordplat.ikvstockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.entry.EntrySet;
import com.wordplat.ikvstockchart.render.KLineRender;

import java.util.List;

/**
 * Stand-in for the ikvStockChart K-line chart library (com.wordplat.ikvstockchart), which no
 * registry here serves: draws candles with MACD bars below them and reports taps and long presses.
 */
public class InteractiveKLineView extends View {
    private static final int RISE_COLOR = 0xffe53935;
    private static final int FALL_COLOR = 0xff43a047;

    private final KLineRender render = new KLineRender();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private EntrySet entrySet;
    private KLineHandler handler;
    private boolean highlighting;

    public InteractiveKLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (handler != null) {
                    handler.onSingleTap(e, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (handler != null) {
                    handler.onDoubleTap(e, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                highlight(e.getX(), e.getY());
            }
        });
    }

    public InteractiveKLineView(Context context) {
        this(context, null);
    }

    public void setEntrySet(EntrySet entrySet) {
        this.entrySet = entrySet;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Ends a left/right refresh; the stand-in never has one pending, so it only redraws. */
    public void refreshComplete() {
        invalidate();
    }

    public void setKLineHandler(KLineHandler handler) {
        this.handler = handler;
    }

    public KLineRender getRender() {
        return render;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Candles take the top three quarters, MACD bars the bottom quarter.
        render.getKLineRect().set(0, 0, w, h * 0.75f - 4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (highlighting && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            highlighting = false;
            if (handler != null) {
                handler.onCancelHighlight();
            }
        }
        // Every touch is taken and nothing scrolls or zooms: all entries share the width at once,
        // so onLeftRefresh and onRightRefresh are never called, unlike the library, which pans,
        // pinch-zooms and calls them at the edges.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (entrySet == null || entrySet.getEntryList().isEmpty()) {
            return;
        }
        List<Entry> entries = entrySet.getEntryList();
        RectF rect = render.getKLineRect();
        float step = rect.width() / entries.size();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        float maxMacd = 0;
        for (Entry e : entries) {
            min = Math.min(min, e.getLow());
            max = Math.max(max, e.getHigh());
            maxMacd = Math.max(maxMacd, Math.abs(e.getMacd()));
        }
        float scale = max > min ? rect.height() / (max - min) : 0;
        float macdTop = getHeight() * 0.75f;
        float macdZero = (macdTop + getHeight()) / 2f;
        float macdScale = maxMacd > 0 ? (getHeight() - macdTop) / 2f / maxMacd : 0;
        paint.setStrokeWidth(Math.max(1f, step / 10f));
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float centerX = rect.left + step * (i + 0.5f);
            float halfBody = step * 0.35f;
            paint.setColor(e.getClose() >= e.getOpen() ? RISE_COLOR : FALL_COLOR);
            canvas.drawLine(centerX, rect.bottom - (e.getHigh() - min) * scale,
                    centerX, rect.bottom - (e.getLow() - min) * scale, paint);
            float top = rect.bottom - (Math.max(e.getOpen(), e.getClose()) - min) * scale;
            float bottom = rect.bottom - (Math.min(e.getOpen(), e.getClose()) - min) * scale;
            canvas.drawRect(centerX - halfBody, top, centerX + halfBody, Math.max(bottom, top + 1), paint);
            paint.setColor(e.getMacd() >= 0 ? RISE_COLOR : FALL_COLOR);
            float macdY = macdZero - e.getMacd() * macdScale;
            canvas.drawRect(centerX - halfBody, Math.min(macdY, macdZero),
                    centerX + halfBody, Math.max(macdY, macdZero + 1), paint);
        }
    }

    /** Reports the entry under x to the handler after a long press. */
    private void highlight(float x, float y) {
        if (entrySet == null || entrySet.getEntryList().isEmpty()) {
            return;
        }
        List<Entry> entries = entrySet.getEntryList();
        RectF rect = render.getKLineRect();
        int index = (int) ((x - rect.left) / (rect.width() / entries.size()));
        index = Math.max(0, Math.min(entries.size() - 1, index));
        highlighting = true;
        if (handler != null) {
            handler.onHighlight(entries.get(index), index, x, y);
        }
    }
}
