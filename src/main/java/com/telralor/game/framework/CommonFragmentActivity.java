package com.telralor.game.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telralor.game.wakuang.R;

/**
 * Hosts one screen, the FragmentRoot named by its class name in the intent, below the shared title
 * bar.
 */
public class CommonFragmentActivity extends FragmentActivity {
    private static final String FRAGMENT_KEY = "fragment";

    public static Intent createIntent(Activity activity, String className) {
        return new Intent(activity, CommonFragmentActivity.class).putExtra(FRAGMENT_KEY, className);
    }

    public static void startFragment(Activity activity, String className) {
        activity.startActivity(createIntent(activity, className));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createFragment()).commit();
        }
    }

    protected Fragment createFragment() {
        return Fragment.instantiate(this, getIntent().getStringExtra(FRAGMENT_KEY));
    }
}
