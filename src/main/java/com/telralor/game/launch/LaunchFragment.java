/*
 * Routes the launch screen on resume: the first time after a welcome request it starts either the
 * guide pager or the splash screen, and when resumed again with no request pending it finishes its
 * host activity.
 */
package com.telralor.game.launch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.GameApp;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.launch.welcome.WelcomeFragment;
import com.telralor.game.launch.welcome.WelcomeNavFragment;

public class LaunchFragment extends FragmentRoot {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onReload(int status) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pending flag is cleared before the next screen starts, so when the user comes back
        // here the else branch finishes the launch activity. A pending guide is marked shown at
        // once, so WelcomeNavFragment opens only for that one request.
        if (GameApp.getLaunchSettings().isWelcomePending()) {
            GameApp.getLaunchSettings().setWelcomePending(false);

            if (GameApp.getLaunchSettings().isGuidePending()) {
                GameApp.getLaunchSettings().markGuideShown();
                CommonFragmentActivity.startFragment(getActivity(), WelcomeNavFragment.class.getName());

            } else {
                CommonFragmentActivity.startFragment(getActivity(), WelcomeFragment.class.getName());
            }
        } else {

            getActivity().finish();
        }
    }
}
