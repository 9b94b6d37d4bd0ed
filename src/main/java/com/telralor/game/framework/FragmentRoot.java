/*
 * Base for every screen: its view comes from createView, and onReload tells the screen it is
 * visible again. Two paths lead to onReload. One is onHiddenChanged, when a page pushed by
 * FragmentNavigator is popped and this one is unhidden. The other is onResume after the activity
 * was stopped, tracked by the stopped flag that onStop sets. The class also links pages to the
 * host activity's loading indicator, back-key listeners and activity results.
 */
package com.telralor.game.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.wakuang.R;

/**
 * The base of every screen: a support Fragment whose view comes from createView, told through
 * onReload when it shows again after the page pushed over it, or another activity, has gone back.
 */
public abstract class FragmentRoot extends Fragment {
    private ResultListener resultListener;
    /**
     * Set by onStop and cleared at the end of every onResume, so only a resume that follows a stop
     * can reload.
     */
    private boolean stopped;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    /**
     * The page shows again; type 0 is a return from a page pushed over it.
     */
    public void onReload(int type) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding brings no call; only becoming visible does.
        if (!hidden) {
            onReload(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * A screen shown again after its activity was stopped (by another activity over it) is told
     * so too; the pages of a pager are told by their tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation finds stopped false and does not reload. A hidden page
        // is skipped, and so is a page outside fragment_container, such as one inside a pager.
        if (stopped && !isHidden() && getId() == R.id.fragment_container) {
            onReload(0);
        }
        stopped = false;
    }

    /**
     * Shows or hides the host activity's loading indicator. The second argument changes nothing.
     */
    public void showLoading(boolean show, boolean modal) {
        // Needs the page to be attached and the host layout to hold pb_loading; otherwise this
        // throws.
        getActivity().findViewById(R.id.pb_loading).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets listener take the back presses of the host activity, or stops it.
     */
    public void setBackPressListener(boolean register, CommonFragmentActivity.BackPressListener listener) {
        ((CommonFragmentActivity) getActivity()).setBackPressListener(register, listener);
    }

    /**
     * Hands the results of the activities this page starts to listener, or to none with null.
     */
    public void setResultListener(ResultListener listener) {
        // Only one listener is kept; setting a new one replaces the old.
        resultListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs first; the listener then sees every result, whatever its request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.onResult(requestCode, resultCode, data);
        }
    }

    public interface ResultListener {
        boolean onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * True while the page is attached to a running activity, so a reply may still touch its views.
     */
    public boolean isActive() {
        // isAdded is tested first because getActivity is null on a detached fragment, and the last
        // test would then throw.
        return isAdded() && !isRemoving() && !getActivity().isFinishing();
    }
}
