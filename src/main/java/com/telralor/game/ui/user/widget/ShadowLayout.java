/*
 * RelativeLayout that paints a shadow rectangle behind its children. Attributes give the colour,
 * radius, x/y offset and the sides that get a shadow. On each draw it insets a rectangle from
 * those sides by the radius plus 5 dp and sets matching padding so the children sit inside it. It
 * then draws the rectangle with a transparent paint whose shadow layer leaves only the shadow
 * visible, and a colour passed to setShadowColor overrides the attribute colour.
 */
package com.telralor.game.ui.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telralor.game.wakuang.R;

public class ShadowLayout extends RelativeLayout {


    /**
     * 左对齐
     */
    public static final int ALIGN_LEFT = 0X0001;

    /**
     * 上对齐
     */
    public static final int ALIGN_TOP = 0X0010;

    /**
     * 右对齐
     */
    public static final int ALIGN_RIGHT = 0X0100;

    /**
     * 下对齐
     */
    public static final int ALIGN_BOTTOM = 0X1000;

    /**
     * 四周都对齐
     */
    public static final int ALIGN_ALL = 0X1111;

    /**
     * initAttrs sets its colour to transparent, so drawRect fills nothing and only the shadow
     * layer shows.
     */
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Zero means no custom colour and lets onDraw fall back to shadowColor, so a fully transparent
     * colour cannot be chosen here.
     */
    private int customShadowColor;

    // 绘制阴影的范围矩形
    private RectF shadowRect = new RectF();

    // 阴影颜色
    private int shadowColor = 0;

    // 阴影半径
    private float shadowRadius = 0;

    // x偏移量
    private float shadowDx = 0;

    // y偏移量
    private float shadowDy = 0;

    // 绘制阴影位置
    private int shadowAlign = ALIGN_ALL;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The extra 5 dp leaves room beyond the blur: with radius 10 px and density 2 it is 10 +
        // 10.5 = 20.5, so an aligned side is inset by 20.5 and padded by 20.
        float shadowWidth = shadowRadius + dpToPx(5);
        float left = 0;
        float top = 0;
        float right = getWidth();
        float bottom = getHeight();

        int leftPadding = 0;
        int topPadding = 0;
        int rightPadding = 0;
        int bottomPadding = 0;
        // Alignments are bit flags tested one at a time; ALIGN_ALL sets all four, while ALIGN_LEFT
        // | ALIGN_BOTTOM insets only those two sides.
        if ((shadowAlign & ALIGN_LEFT) == ALIGN_LEFT) {
            left = shadowWidth;
            leftPadding = (int) shadowWidth;
        }

        if ((shadowAlign & ALIGN_TOP) == ALIGN_TOP) {
            top = shadowWidth;
            topPadding = (int) shadowWidth;
        }

        if ((shadowAlign & ALIGN_RIGHT) == ALIGN_RIGHT) {
            right = getWidth() - shadowWidth;
            rightPadding = (int) shadowWidth;
        }

        if ((shadowAlign & ALIGN_BOTTOM) == ALIGN_BOTTOM) {
            bottom = getHeight() - shadowWidth;
            bottomPadding = (int) shadowWidth;
        }

        // The offset comes only off the bottom and right edges, so the shifted shadow still ends
        // inside the view; a negative offset enlarges the rectangle and lowers the padding
        // instead.
        if (shadowDy != 0) {
            bottom -= shadowDy;
            bottomPadding += (int) shadowDy;
        }

        if (shadowDx != 0) {
            right -= shadowDx;
            rightPadding += (int) shadowDx;
        }

        shadowRect.left = left;
        shadowRect.top = top;
        shadowRect.right = right;
        shadowRect.bottom = bottom;
        // Padding is recomputed on every draw so the children stay inside the current shadow
        // rectangle.
        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);


        if (customShadowColor != 0) {
            shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, customShadowColor);
        } else {
            shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        canvas.drawRect(shadowRect, shadowPaint);

    }

    private void initAttrs(AttributeSet attrs) {
        // Shadow layers on shapes need software rendering on hardware-accelerated views, and a
        // ViewGroup skips onDraw unless setWillNotDraw(false) is called.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        if (typedArray != null) {
            // Indices 0 to 4 are positions within the ShadowLayout styleable, so reordering its
            // attributes changes which value each line reads.
            shadowColor = typedArray.getColor(0, ContextCompat.getColor(getContext(), android.R.color.black));
            // dpToPx adds 0.5, so these zero defaults come out as 0.5 px, not 0.
            shadowRadius = typedArray.getDimension(1, dpToPx(0));
            shadowDx = typedArray.getDimension(2, dpToPx(0));
            shadowDy = typedArray.getDimension(3, dpToPx(0));
            shadowAlign = typedArray.getInt(4, ALIGN_ALL);


            typedArray.recycle();
        }
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.TRANSPARENT);
    }

    public void setShadowColor(int color) {
        // Only stored; it takes effect at the next onDraw, and this method requests no redraw
        // itself.
        this.customShadowColor = color;
    }

    private float dpToPx(float dp) {
        // For density 3 and 5 dp this gives 15.5; the result is left as a float.
        return getContext().getResources().getDisplayMetrics().density * dp + 0.5f;
    }

}
