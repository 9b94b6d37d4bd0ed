/*
 * Each instance owns a repeating ValueAnimator that starts in its constructor. Every frame sets
 * shift and invalidates the TextView, and the redraw passes shift to the paint's baseline through
 * updateDrawState and updateMeasureState.
 */
package com.telralor.game.ui.user.widget;

import android.animation.ValueAnimator;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

/**
 * Makes one character of a text jump: in each wave the characters go up and down in turn, the
 * character at index after index x perJumpTime.
 */
public class JumpingSpan extends MetricAffectingSpan implements ValueAnimator.AnimatorUpdateListener {
    private final TextView textView;
    private final float jumpHeight;
    private int shift;

    /**
     * jumpHeight is the height of a jump as a part of the text size.
     */
    public JumpingSpan(TextView textView, int waveDuration, int index, int perJumpTime, float jumpHeight) {
        this.textView = textView;
        this.jumpHeight = jumpHeight;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(waveDuration);
        // The start delay staggers the characters: with perJumpTime 100, the character at index 3
        // starts 300 ms after the one at index 0. Repeats add no further delay, so the offset
        // holds.
        animator.setStartDelay((long) index * perJumpTime);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The character is up during the first third of each wave.
        float fraction = animation.getAnimatedFraction() * 3;
        // A negative baseline shift raises the text, and the sine goes 0 to 1 to 0 across the
        // first third. Example: text size 40, jumpHeight 0.5 and animated fraction 1/6 give
        // sin(π/2) = 1 and a shift of -20.
        shift = fraction < 1 ? (int) (-Math.sin(fraction * Math.PI) * textView.getTextSize() * jumpHeight) : 0;
        // Redraws the view so that the new shift reaches the span's paint.
        textView.invalidate();
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.baselineShift += shift;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.baselineShift += shift;
    }
}
