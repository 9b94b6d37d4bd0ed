/*
 * Answers createFragment with a new NewRegisterFragment on every call and adds nothing else to
 * CommonFragmentActivity.
 */
package com.telralor.game.ui.login;

import android.support.v4.app.Fragment;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.ui.NewRegisterFragment;

/**
 * The register screen's activity, opened from the login screen.
 */
public class RegisterActivity extends CommonFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new NewRegisterFragment();
    }
}
