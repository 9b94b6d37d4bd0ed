/*
 * Splash screen shown at launch: it loads a splash image from disk when one exists, otherwise a
 * built-in drawable, and starts WelcomeLoader, which calls onReady once login work is done.
 * Without a splash image, onReady enters the app no sooner than one second after
 * onActivityCreated; with one, entry comes from the skip button or from the countdown tied to the
 * splash duration. Entering goes to the login or main screen depending on login state and finishes
 * this activity. Two back presses within two seconds exit the app.
 */
package com.telralor.game.launch.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.NewLoginActivity;
import com.telralor.game.account.UserManager;
import com.telralor.game.util.CountdownTimer;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.util.UrlUtils;
import com.telralor.game.wakuang.R;

import java.io.File;

public class WelcomeFragment extends FragmentRoot implements CommonFragmentActivity.BackPressListener, WelcomeCallback {

    /**
     * Minimum time in ms the plain splash stays before scheduleJump enters the app.
     */
    private static final long SPLASH_DURATION = 1000;

    public class Result {
        public static final int SUCCESS = 0;
    }

    private View rootView;

    private ImageView splashView;
    TextView skipButton;

    SplashSettings.SplashInfo splash = null;
    /**
     * Set by loadSplashImage during createView, before setupSkipAndTimer and scheduleJump read it.
     */
    boolean hasSplashImage = false;

    private final static int TIMER_ID = 2018;
    CountdownTimer countdown = null;
    /**
     * Replaced by splash.durationMs / 1000 when a splash image with a positive duration is shown.
     */
    int secondsLeft = 5;

    /**
     * Set in onActivityCreated just before loading starts; scheduleJump measures elapsed time from
     * it.
     */
    long startTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

        initViews();

        setupTitleBar();

        setupSkipAndTimer();

        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
        titleBar.hideBackground();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        startTime = System.currentTimeMillis();
        WelcomeLoader loader = new WelcomeLoader();
        loader.start(this);
    }

    @Override
    public void onReady() {

        scheduleJump(startTime);
    }

    void scheduleJump(long startMs) {

        // Example: onReady 300 ms after start gives wait 700 and a delayed jump; after 1200 ms
        // wait is -200 and the jump runs at once. With a splash image nothing is scheduled here.
        long wait = WelcomeFragment.SPLASH_DURATION - (System.currentTimeMillis() - startMs);
        if (!hasSplashImage) {
            if (wait > 0) {     // 预留时间
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        enterApp();
                    }
                }, wait);

            } else {
                enterApp();
            }
        }
    }

    @Override
    public void onReload(int status) {

        if (status == Result.SUCCESS) {
            setBackPressListener(true, this);
        }
    }

    private void initViews() {

        splashView = rootView.findViewById(R.id.game_welcome);

        skipButton = rootView.findViewById(R.id.jump_btn);

        loadSplashImage();
    }

    private void loadSplashImage() {

        splash = GameApp.getLaunchSettings().getSplashInfo();

        // A path whose file does not exist is treated like no splash, so hasSplashImage is set
        // only for a file that exists.
        String splashPath = splash == null ? "" : splash.imagePath;
        if (splashPath.length() > 0) {
            File f = new File(splashPath);
            if (!f.exists()) {
                splashPath = "";
            } else {
                // 以 file:// URL 加载本地图片
                splashPath = "file://" + splashPath;
            }
        }

        if (splashPath.length() > 0) {
            hasSplashImage = true;

            ImageLoader.load(splashPath, splashView, false);
        } else {
            ImageLoader.load("drawable://2130837838", splashView);
        }
    }

    private void setupSkipAndTimer() {

        setBackPressListener(true, this);

        if (!hasSplashImage) {
            return;
        }

        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterApp();
            }
        });

        // Tapping the image resets the label, stops the countdown, which would no longer update
        // it, and opens the link, leaving the skip button to enter afterwards.
        if (splash.linkUrl.length() > 0) {

            splashView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    skipButton.setText("跳过");

                    if (countdown != null) {
                        countdown.stop(TIMER_ID);
                    }

                    UrlUtils.openUrl(getActivity(), WelcomeFragment.this, splash.linkUrl);
                }
            });
        }

        if (splash.durationMs > 0) {
            // Integer division drops the remainder: 3500 ms gives 3, so ticks show 3, 2 and 1 and
            // the third tick skips; 500 ms gives 0, so the first tick skips without countdown
            // text.
            secondsLeft = splash.durationMs / 1000;
            countdown = new CountdownTimer(new CountdownTimer.CountdownListener() {

                @Override
                public void onTick(int eventID) {

                    if (secondsLeft > 0) {
                        skipButton.setText(secondsLeft + "秒后跳过");
                    }
                    --secondsLeft;
                    if (secondsLeft <= 0) {
                        countdown.stop(TIMER_ID);
                        skipToApp();
                    }
                }
            });

            countdown.start(TIMER_ID, 0, 1000);

        } else {

            skipButton.setText("跳过");
        }
    }

    private void enterApp() {

        // Both branches finish the host activity, so back from the next screen does not return to
        // the splash.
        if (!UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), NewLoginActivity.class);
            startActivity(intent);

            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), MainActivity.class);

            startActivity(intent);

            getActivity().finish();
        }
    }

    private void skipToApp() {

        enterApp();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unregisters and cancels the countdown and the delayed jump so neither enters the app after
        // the fragment is gone.
        setBackPressListener(false, this);
        handler.removeCallbacksAndMessages(null);

        if (countdown != null) {

            countdown.stop(TIMER_ID);
        }
        countdown = null;
    }

    private boolean pending = false;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    private long lastBackPressTime = 0;

    @Override
    public boolean onBackPressed() {

        // lastBackPressTime starts at 0, so the first press always shows the toast; a second press
        // within 2000 ms finishes the activity and exits the app.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(getActivity(), getString(R.string.exitapp_toast));

            lastBackPressTime = System.currentTimeMillis();

        } else {

            getActivity().finish();

            GameApp.exitApp(getActivity());
        }

        return true;
    }
}
