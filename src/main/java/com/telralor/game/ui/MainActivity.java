/*
 * Hosts MainFragment as its only screen and exits the app only on a second back press within two
 * seconds of the first.
 */
package com.telralor.game.ui;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telralor.game.GameApp;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.wakuang.R;

/**
 * 主界面
 */
public class MainActivity extends CommonFragmentActivity {

    /**
     * 显示最后一次按下back键的时间
     */
    private long lastBackPressTime = 0L;

    @Override
    protected Fragment createFragment() {
        return new MainFragment();
    }


    @Override
    public void onBackPressed() {
        // A first press, or one more than 2000 ms after the last, only shows a toast and records
        // the time; a press 1500 ms later calls exitApp.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, getString(R.string.exitapp_toast), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            GameApp.exitApp(this);
        }
    }
}
