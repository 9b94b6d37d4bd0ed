/*
 * Starts a screen by fragment class name: createIntent puts the name in the intent, and onCreate
 * instantiates that Fragment into the fragment_container of activity_common. Pages that want the
 * back key register a BackPressListener, usually through FragmentRoot. onBackPressed offers each
 * press to these listeners, newest first, before popping the fragment back stack or closing the
 * activity.
 */
package com.telralor.game.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telralor.game.wakuang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one screen, the FragmentRoot named by its class name in the intent, below the shared title
 * bar.
 */
public class CommonFragmentActivity extends FragmentActivity {
    private static final String FRAGMENT_KEY = "fragment";

    private final List<BackPressListener> backPressListeners = new ArrayList<BackPressListener>();

    public static Intent createIntent(Activity activity, String className) {
        // className must be the full class name of a Fragment with a public no-argument
        // constructor, as Fragment.instantiate needs.
        return new Intent(activity, CommonFragmentActivity.class).putExtra(FRAGMENT_KEY, className);
    }

    public static void startFragment(Activity activity, String className) {
        activity.startActivity(createIntent(activity, className));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // After recreation the fragment manager restores the screen itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createFragment()).commit();
        }
    }

    void setBackPressListener(boolean register, BackPressListener listener) {
        // Removing first keeps each listener in the list at most once, and registering again moves
        // it to the end, where it is asked first.
        backPressListeners.remove(listener);
        if (register) {
            backPressListeners.add(listener);
        }
    }

    /**
     * The listener registered last is asked first; the page goes back when none takes the press,
     * and the screen closes when there is nothing to go back to (also while a page is being built).
     */
    @Override
    public void onBackPressed() {
        // A listener that returns true ends the search, so listeners registered earlier never see
        // that press.
        for (int i = backPressListeners.size() - 1; i >= 0; i--) {
            if (backPressListeners.get(i).onBackPressed()) {
                return;
            }
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    protected Fragment createFragment() {
        // A missing or unknown class name makes instantiate throw, so the activity fails at start.
        return Fragment.instantiate(this, getIntent().getStringExtra(FRAGMENT_KEY));
    }

    public interface BackPressListener {
        /**
         * True when the press was handled here.
         */
        boolean onBackPressed();
    }
}
