/*
 * Holds one guide step's settings in plain fields that are set before display, then uses them in
 * two passes. onLayout moves each child next to anchorRect. dispatchDraw paints the mask into an
 * offscreen layer and erases the hole, then draws the children on top. The top and bottom offsets
 * both pad the hole and push the tips away from the anchor.
 */
package com.telralor.game.ui.user.guideview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The guide overlay: a dimmed mask over the screen with a hole over the highlighted view, and the
 * step's views placed below the anchor (above it when the tip gravity is top, or when there is no
 * room below), moved by their margins.
 */
class GuideLayout extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * CLEAR mode, set in the constructor, makes every shape drawn with this paint erase pixels
     * instead of painting them.
     */
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maskColor = Color.BLACK;
    private int maskAlpha = 255;
    private int tipGravity;
    private int offsetLeft;
    private int offsetTop;
    private int offsetRight;
    private int offsetBottom;
    private int highlightShape;
    private int highlightCorner;
    private int tipMargin;
    private boolean transparentBackground;
    /**
     * Anchor and highlight are separate rects: tips are placed by anchorRect and the hole is cut
     * from highlightRect, both taken as coordinates inside this layout.
     */
    private Rect anchorRect;
    private Rect highlightRect;

    GuideLayout(Activity activity) {
        super(activity);
        setWillNotDraw(false);
        // A view must be focusable in touch mode for requestFocus to succeed while the user is
        // touching the screen.
        setFocusableInTouchMode(true);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
    }

    void setTipGravity(int tipGravity) {
        this.tipGravity = tipGravity;
    }

    void setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    void setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
    }

    void setOffsetRight(int offsetRight) {
        this.offsetRight = offsetRight;
    }

    void setOffsetBottom(int offsetBottom) {
        this.offsetBottom = offsetBottom;
    }

    void setHighlightShape(int highlightShape) {
        this.highlightShape = highlightShape;
    }

    void setHighlightCorner(int highlightCorner) {
        this.highlightCorner = highlightCorner;
    }

    void setTipMargin(int tipMargin) {
        this.tipMargin = tipMargin;
    }

    void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    void setAnchorRect(Rect anchorRect) {
        this.anchorRect = anchorRect;
    }

    void setHighlightRect(Rect highlightRect) {
        this.highlightRect = highlightRect;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Focus brings the back key to the controller's key listener.
        requestFocus();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without an anchor, the children keep the positions FrameLayout gave them.
        if (anchorRect == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child must be added with GuideLayout.LayoutParams; any other params type fails
            // this cast.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Measured from the anchor's left edge, the left margin moves a child right and the
            // right margin moves it left.
            int x = anchorRect.left + params.leftMargin - params.rightMargin;
            int below = anchorRect.bottom + offsetBottom + tipMargin + params.topMargin;
            int above = anchorRect.top - offsetTop - tipMargin - params.bottomMargin - child.getMeasuredHeight();
            boolean roomBelow = below + child.getMeasuredHeight() <= getHeight();
            // Example: height 1920, anchor bottom 1700, offsetBottom 10, tipMargin 20, no margin
            // and a child 300 tall. below is 1730, and 1730 + 300 exceeds 1920, so the child goes
            // above the anchor.
            int y = tipGravity == GuideComponent.GRAVITY_TOP || !roomBelow ? above : below;
            // Clamped inside the layout: with width 1080 and a child 400 wide, x 900 becomes 680.
            // A child wider than the layout starts at 0.
            x = Math.max(0, Math.min(x, getWidth() - child.getMeasuredWidth()));
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!transparentBackground) {
            // The offscreen layer confines CLEAR to the mask drawn here, so the hole shows what
            // lies under the overlay instead of erasing the window's own pixels.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            maskPaint.setColor(maskColor);
            // setColor overwrites the alpha, so the alpha has to be applied after the colour.
            maskPaint.setAlpha(maskAlpha);
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (highlightRect != null) {
                // The hole is highlightRect grown outward by the four offsets.
                RectF hole = new RectF(highlightRect.left - offsetLeft, highlightRect.top - offsetTop,
                        highlightRect.right + offsetRight, highlightRect.bottom + offsetBottom);
                if (highlightShape == GuideComponent.SHAPE_CIRCLE) {
                    // The circle spans the larger side: a 120 x 40 hole gets radius 60 around its
                    // centre.
                    canvas.drawCircle(hole.centerX(), hole.centerY(),
                            Math.max(hole.width(), hole.height()) / 2, holePaint);
                } else if (highlightShape == GuideComponent.SHAPE_OVAL) {
                    canvas.drawOval(hole, holePaint);
                } else {
                    // Any shape value other than circle or oval gives a rounded rect with
                    // highlightCorner as both radii.
                    canvas.drawRoundRect(hole, highlightCorner, highlightCorner, holePaint);
                }
            }
            canvas.restoreToCount(layer);
        }
        // Children are drawn after the mask, so the steps stay above the dimming.
        super.dispatchDraw(canvas);
    }

    /**
     * The type that every child must carry for the cast in onLayout.
     */
    static class LayoutParams extends FrameLayout.LayoutParams {
        LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
