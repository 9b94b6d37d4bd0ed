/*
 * Base for full-window screens. It builds a bare FrameLayout in code as the container and adds the
 * subclass's fragment from createFragment on the first creation.
 */
package com.telralor.game.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.telralor.game.wakuang.R;

/**
 * Hosts the screen of createFragment on the whole window, with no title bar.
 */
public abstract class NoTitlebarActivityRoot extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // Uses the same id as activity_common's container. Restoring fragments after recreation
        // then finds their container, and FragmentRoot.onResume treats this screen as one placed
        // in fragment_container.
        container.setId(R.id.fragment_container);
        setContentView(container);
        // Skipped when restoring, because the fragment manager re-adds the saved fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createFragment()).commit();
        }
    }

    protected abstract Fragment createFragment();
}
