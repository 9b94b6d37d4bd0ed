package com.telralor.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.newhome.HomePageBase;

/**
 * Hosts one page of the home tab as the home tab does: the page is a fragment of the host's
 * fragment manager, with the host as its root.
 */
public class HomePageHost extends FragmentRoot {
    public static Class<? extends HomePageBase> pageClass;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout pageContainer = new FrameLayout(getActivity());
        pageContainer.setId(View.generateViewId());
        return pageContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            HomePageBase page = pageClass.newInstance();
            page.setRoot(this);
            getFragmentManager().beginTransaction().add(view.getId(), page).commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
