/*
 * Hosts a NewLoginFragment, which CommonFragmentActivity creates through createFragment and which
 * does all of the screen's work.
 */
package com.telralor.game.ui;

import android.support.v4.app.Fragment;

import com.telralor.game.framework.CommonFragmentActivity;

/**
 * The login screen's activity. It closes with RESULT_OK after a login.
 */
public class NewLoginActivity extends CommonFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new NewLoginFragment();
    }
}
