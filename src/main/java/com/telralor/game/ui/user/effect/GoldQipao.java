/*
 * Builds a clickable bubble view that plays a looping coin or candy animation. On click it plays a
 * sound and a one-shot vanish animation, hides the text at once, and hides the bubble once the
 * animation ends. placeRandomly puts the view at a random spot inside the container.
 */
package com.telralor.game.ui.user.effect;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.ui.user.widget.DensityUtil;
import com.telralor.game.wakuang.R;

import java.util.Random;

/**
 * 产生随机金币弹出效果
 */
public class GoldQipao {
    /**
     * 使得金币消失
     */
    private static void playAndHide(Context context, final ViewGroup parent, final ImageView img, final TextView txt, final boolean isCandy) {
        // The total length of all vanish frames, in milliseconds, is used as the delay before the
        // bubble is hidden.
        int totalDur = 0;

        MediaPlayer mp = MediaPlayer.create(context, R.raw.music_get_gold);
        // Each click creates a new MediaPlayer, and it is released when playback completes.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();

        img.setBackgroundResource(qipaoGoneBackground(isCandy));
        final AnimationDrawable anim = (AnimationDrawable) img.getBackground();
        anim.setOneShot(true);
        anim.start();
        for (int i = 0; i < anim.getNumberOfFrames(); ++i) {
            totalDur += anim.getDuration(i);
        }

        // Example: a vanish animation of 5 frames at 100 ms each gives totalDur 500, so the bubble
        // becomes GONE after 500 ms, once the last frame has been drawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               parent.setVisibility(View.GONE);
            }
        },totalDur);
        txt.setVisibility(View.GONE);
    }

    private static int qipaoBackground(boolean isCandy) {
        return isCandy ? R.drawable.animation_candy_list : R.drawable.animation_qipao_list;
    }


    private static int qipaoGoneBackground(boolean isCandy) {
        return isCandy ? R.drawable.animation_candy_gone_list : R.drawable.animation_qipao_gone_list;
    }

    /**
     * isCandy picks the candy animations instead of the bubble ones, for both the looping and the
     * vanish effect.
     */
    public static View createQipaoView(final Context context, String goldText, final boolean isCandy, final View.OnClickListener onClickListener) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_gold_qipao, null);
        final LinearLayout bubbleLayout = view.findViewById(R.id.ll_random_pao);
        final TextView txt = (TextView)view.findViewById(R.id.tv_random_pao_gold);
        final ImageView img = (ImageView)view.findViewById(R.id.img_random_pao);
        /**
         * 金币闪烁及弹出效果
         */
        img.setBackgroundResource(qipaoBackground(isCandy));
        final AnimationDrawable anim = (AnimationDrawable) img.getBackground();
        anim.start();
        txt.setText(goldText);
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vanish effect starts before the caller's listener runs; a null listener only
                // skips the forwarding.
                playAndHide(context, bubbleLayout, img, txt, isCandy);
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        return view;
    }


    /**
     * 随机位置出现
     */
    public static void placeRandomly(Context context, int layoutWidth, ViewGroup container, View v) {
        // The container is measured with no limits, so its measured height is its natural content
        // height, not its height on screen.
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int viewHeight = container.getMeasuredHeight();
        int viewWidth = container.getMeasuredWidth();
        int viewScoreWidth = DensityUtil.dp2px(context, 70);
        int viewScoreHeight = DensityUtil.dp2px(context, 80);
        Random random = new Random();

        // x lies in [0, layoutWidth − 70dp) and y in [0, height − 80dp). If either bound is zero
        // or less, nextInt throws IllegalArgumentException.
        int x = random.nextInt(layoutWidth - viewScoreWidth);
        int y = random.nextInt(viewHeight - viewScoreHeight);
        v.setX(x);
        v.setY(y);
    }
}
