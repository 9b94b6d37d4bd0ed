/*
 * Attaches one JumpingSpan to each character of a TextView's text inside a SpannableStringBuilder
 * and returns them in order, passing each its index and a per-step time derived from
 * WAVE_DURATION.
 */
package com.telralor.game.ui.user.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

public class JumpingSpans {

    private static final int WAVE_DURATION = 1300;

    public static JumpingSpan[] createJumpingSpans(SpannableStringBuilder ssb, TextView textView) {
        CharSequence text = textView.getText();
        int start = 0;
        int end = text.length();
        // Integer division: for 5 characters 1300 / 15 = 86. The text must be non-empty, since a
        // length of 0 makes this divide by zero, and ssb must be at least as long as the text for
        // each setSpan index to be valid.
        int perJumpTime = WAVE_DURATION / ((end - start) * 3);
        JumpingSpan[] spans = new JumpingSpan[end - start];
        for (int i = start; i < end; i++) {
            JumpingSpan jumpingSpan = new JumpingSpan(textView, WAVE_DURATION, i - start, perJumpTime, 0.65f);
            ssb.setSpan(jumpingSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans[i - start] = jumpingSpan;
        }
        return spans;
    }
}
