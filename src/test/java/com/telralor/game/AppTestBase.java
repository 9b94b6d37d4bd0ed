package com.telralor.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the stand-in server on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer(0);
        HttpRequest2.baseUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens a screen as the app does: CommonFragmentActivity with the screen's class name. */
    protected static Activity open(Class<?> screen) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        return Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(from, screen.getName())).setup().get();
    }

    /** Pulls the view down by 400 pixels from its top, as a finger does to refresh a list. */
    protected static void pullDown(View view) {
        int[][] steps = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 410}, {MotionEvent.ACTION_UP, 410}};
        for (int[] step : steps) {
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], 50, step[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Runs the main looper until the condition holds (replies come from worker threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
