package com.telralor.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.FragmentRoot;

/**
 * Hosts one tab page as the main screen does: a FragmentRoot that owns the page, shows its view
 * and selects it.
 */
public class TabPageHost extends FragmentRoot {
    public static Class<? extends BaseFragment> pageClass;
    public BaseFragment page;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            page = pageClass.getConstructor(FragmentRoot.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        View view = page.getContentView();
        page.onSelected();
        return view;
    }
}
