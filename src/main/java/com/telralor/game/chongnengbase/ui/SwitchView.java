/*
 * Draws an on/off switch as a rounded track with a round knob at one end, and turns taps into
 * requests to a listener. A tap never flips the state itself. It calls toggleToOn or toggleToOff
 * and waits for the listener to call setState, which stores the state and redraws. Without a
 * listener, taps do nothing.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap asks the listener to turn it on or off; the listener sets the state.
 */
public class SwitchView extends View implements View.OnClickListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean on;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own clicks, so a later outside setOnClickListener would replace
        // this and the listener would no longer hear taps.
        setOnClickListener(this);
    }

    public void setState(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (on) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // For a 100 by 40 view, the track's corners have radius 20. The knob has radius 18 and
        // sits at x 20 when off and x 80 when on, 2 pixels inside the track.
        paint.setColor(on ? 0xff4cd964 : 0xffcccccc);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), height), height / 2, height / 2, paint);
        paint.setColor(Color.WHITE);
        float radius = height / 2 - 2;
        canvas.drawCircle(on ? getWidth() - height / 2 : height / 2, height / 2, radius, paint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }
}
