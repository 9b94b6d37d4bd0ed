/*
 * Entry activity of the launch flow: on creation it either quits at once or registers itself and
 * the launch intent with GameApp, and it hosts a LaunchFragment created after
 * GameApp.prepareLaunch. A quit request, by intent extra or by the global quitting state, finishes
 * it, and its onDestroy then removes it from the activity stack and ends the process.
 */
package com.telralor.game.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;

import com.telralor.game.GameApp;
import com.telralor.game.framework.NoTitlebarActivityRoot;
import com.telralor.game.util.UrlUtils;

public class LaunchActivity extends NoTitlebarActivityRoot {

    /**
     * Boolean intent extra; true asks this activity to quit the app, whether delivered at creation
     * or through onNewIntent.
     */
    public static String EXTRA_QUIT = "Quit";

    public LaunchActivity() {
        super();

        UrlUtils.log("[dev] LaunchActivity new Instance....., pid: " + Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (shouldQuit(intent)) {
            quitApp();
        } else {
            GameApp.from(this).setLaunchActivity(this, intent);

            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                if (intent.getData() != null) {

                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    private boolean shouldQuit(Intent intent) {

        return GameApp.isQuitting() ||
                intent.getBooleanExtra(EXTRA_QUIT, false);
    }

    private void quitApp() {
        // 退出整个APP
        GameApp.quit();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        UrlUtils.log("[dev] LaunchActivity onNewIntent....., pid: " + Process.myPid());

        // 需要退出时总是处理新的 intent，否则仅在未被屏蔽时处理
        boolean quit = shouldQuit(intent);
        // A quit intent is always handled; other new intents are dropped, without replacing
        // getIntent, while GameApp.shouldIgnoreNewIntent is true.
        if (quit || !GameApp.shouldIgnoreNewIntent()) {
            super.onNewIntent(intent);
            setIntent(intent);

            if (quit) {
                quitApp();
            }
        }
    }

    @Override
    protected void onDestroy() {

        UrlUtils.log("[dev] LaunchActivity onDestroy, pid = %d", Process.myPid());

        // Clears the registration made in onCreate before the process may be killed below.
        GameApp.from(this).setLaunchActivity(null, null);

        super.onDestroy();

        if (GameApp.isQuitting()) {

            com.telralor.game.app.ActivityStack.getInstance().remove(this);

            // Only when quitting: killProcess and System.exit end the process instead of leaving
            // it running.
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected Fragment createFragment() {

        GameApp.prepareLaunch();
        return new LaunchFragment();
    }

    @Override
    public void onBackPressed() {

        // Back always quits the whole app rather than returning to a previous screen.
        quitApp();
    }
}
