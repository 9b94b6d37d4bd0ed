package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe), which no registry here
 * serves: a RecyclerView whose rows, dragged left by more than 40dp, show their right-hand menu
 * in a PopupWindow over the row's right end. A new touch or {@link SwipeMenuBridge#closeMenu()}
 * closes it.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    private final float threshold = 40 * getResources().getDisplayMetrics().density;
    private SwipeMenuCreator creator;
    private SwipeMenuItemClickListener listener;
    private PopupWindow menu;
    private float downX;
    private float downY;
    /** Whether this gesture has already tried to open a menu, and whether it opened one. */
    private boolean tried;
    private boolean swiped;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean wasSwiped = swiped;
        if (!track(e)) {
            return super.onTouchEvent(e);
        }
        if (!wasSwiped) { // the swipe starts here: end any scroll drag the list began
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (menu != null) {
            menu.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /** Follows a gesture; true once it has opened a menu, so the rest of it is ours. */
    private boolean track(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (menu != null) {
                menu.dismiss();
            }
            downX = e.getX();
            downY = e.getY();
            tried = swiped = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !tried) {
            float dx = downX - e.getX();
            if (dx > threshold && dx > Math.abs(e.getY() - downY)) {
                tried = true;
                View row = findChildViewUnder(downX, downY);
                swiped = row != null && openMenu(row);
            }
        }
        return swiped;
    }

    private boolean openMenu(View row) {
        int adapterPosition = getChildAdapterPosition(row);
        if (creator == null || getAdapter() == null || adapterPosition == NO_POSITION) {
            return false;
        }
        SwipeMenu left = new SwipeMenu();
        SwipeMenu right = new SwipeMenu();
        creator.onCreateMenu(left, right, getAdapter().getItemViewType(adapterPosition));
        // Only the right menu is used: the left one is filled and dropped, so a rightward drag
        // opens nothing, unlike the library, which shows the left menu then.
        if (right.items.isEmpty()) {
            return false;
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The row never moves here, while the library slides it aside to reveal the menu.
        menu = new PopupWindow(layout);
        for (int i = 0; i < right.items.size(); i++) {
            SwipeMenuItem item = right.items.get(i);
            TextView view = new TextView(getContext());
            view.setText(item.text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
            view.setTextColor(item.textColor);
            if (item.background != 0) {
                view.setBackgroundResource(item.background);
            }
            view.setGravity(Gravity.CENTER);
            int height = item.height == -1 ? row.getHeight() : item.height;
            layout.addView(view, new LinearLayout.LayoutParams(item.width, height));
            final SwipeMenuBridge bridge = new SwipeMenuBridge(menu, adapterPosition, i);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(bridge);
                }
            });
        }
        layout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        menu.setWidth(layout.getMeasuredWidth());
        menu.setHeight(layout.getMeasuredHeight());
        menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menu.setOutsideTouchable(true); // a touch elsewhere, even outside the list, closes it
        menu.showAsDropDown(row, row.getWidth() - layout.getMeasuredWidth(), -row.getHeight());
        return true;
    }
}
