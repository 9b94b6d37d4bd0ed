package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), which no registry here serves: a
 * layout that holds one list. Pulling the list down from its top by more than 80dp asks the
 * refresh listener to refresh, pulling it up from its end by as much asks the load-more listener
 * for more; finishRefresh and finishLoadMore end these after the given delay. It loads more only
 * when pulled, never by itself.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, delayed);
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void finishLoadMore(int delayed) {
        finishRefresh(delayed);
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Ignored: more loads only on a pull, unlike the library, whose auto load-more (on by default)
     * loads once the list reaches its end.
     */
    @Override
    public void setEnableAutoLoadMore(boolean enabled) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        boolean down = event.getY() > downY && !getChildAt(0).canScrollVertically(-1);
        boolean up = event.getY() < downY && !getChildAt(0).canScrollVertically(1);
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && (down || up);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pulled = (event.getY() - downY) / getResources().getDisplayMetrics().density;
        if (event.getActionMasked() != MotionEvent.ACTION_UP || refreshing) {
            return true;
        }
        if (pulled > 80 && refreshEnabled && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh(this);
        } else if (pulled < -80 && loadMoreListener != null) {
            refreshing = true;
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }
}
