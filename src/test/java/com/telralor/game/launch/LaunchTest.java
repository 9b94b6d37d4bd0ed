/*
 * Tests the launch flow from LaunchActivity: the one-time guide, the splash that leads to login
 * or, with a saved login, to the main screen, and the back and quit rules on the splash. start()
 * builds the launcher and opens the screen it started. afterSplash advances the looper clock until
 * the splash finishes, then returns the intent it started. The guide's shown flag carries across
 * starts within a test, so the second start in the first test lands on the splash.
 */
package com.telralor.game.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telralor.game.AppTestBase;
import com.telralor.game.GameApp;
import com.telralor.game.account.UserManager;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.launch.welcome.WelcomeFragment;
import com.telralor.game.launch.welcome.WelcomeNavFragment;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.NewLoginActivity;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    /** Starts the app from its launcher screen and opens the screen that it leads to. */
    private static Activity start() {
        // The launcher does not host the guide or splash itself. It starts a
        // CommonFragmentActivity, which openStarted builds.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return openStarted(launch);
    }

    /** Lets the splash's wait pass and answers the screen that it opened. */
    private static Intent afterSplash(Activity splash) throws Exception {
        waitFor(() -> {
            // Each round moves the looper clock 200 ms ahead, so the splash's timed wait passes in
            // simulated time within waitFor's real 10-second limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return splash.isFinishing();
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void theFirstStartShowsTheGuideOnceAndLaterStartsTheSplashThenTheLoginScreen() throws Exception {
        Activity guide = start();
        assertEquals(WelcomeNavFragment.class.getName(), guide.getIntent().getStringExtra("fragment"));
        ViewPager pages = guide.findViewById(R.id.game_welcome_nav);
        assertEquals(3, pages.getAdapter().getCount());
        // The start button is tapped only after paging to the last of the three pages.
        pages.setCurrentItem(2);
        guide.findViewById(R.id.game_welcome_start).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(NewLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A second start after the guide's start button skips the guide and shows the splash.
        Activity splash = start();
        assertEquals(WelcomeFragment.class.getName(), splash.getIntent().getStringExtra("fragment"));
        assertEquals(R.drawable.welcome_splash, shadowOf(((android.widget.ImageView) splash.findViewById(R.id.game_welcome))
                .getDrawable()).getCreatedFromResId());
        // The splash shows no jump button, so the only way on is its wait.
        assertEquals(View.GONE, splash.findViewById(R.id.jump_btn).getVisibility());
        assertEquals(NewLoginActivity.class.getName(), afterSplash(splash).getComponent().getClassName());
    }

    @Test
    public void aSavedLoginLogsInAgainOnTheSplashAndGoesToTheMainScreen() throws Exception {
        // Marks the guide as shown, so start() lands on the splash without going through the
        // guide.
        GameApp.getLaunchSettings().markGuideShown();
        login("13800000001", "123456");
        // A new run of the app: the account is saved but not logged in.
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        // With the singleton cleared, the splash's login must come from the saved account alone.
        Activity splash = start();
        assertEquals(MainActivity.class.getName(), afterSplash(splash).getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void quittingOnTheSplashBeforeItsWaitEndsOpensNoOtherScreen() throws Exception {
        GameApp.getLaunchSettings().markGuideShown();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActivityController<CommonFragmentActivity> splash = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(launch).getNextStartedActivity()).setup();
        splash.get().onBackPressed();
        splash.get().onBackPressed();
        // Two quick presses start the launcher with EXTRA_QUIT. Reading it here takes it off the
        // queue.
        assertTrue(shadowOf(splash.get()).getNextStartedActivity().getBooleanExtra(LaunchActivity.EXTRA_QUIT, false));
        splash.pause().stop().destroy();
        // Two simulated seconds pass after destruction, more than enough for any pending splash
        // wait to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Null shows that the destroyed splash started nothing once its wait ended.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void backOnTheSplashExitsOnlyOnASecondPressWithinTwoSecondsAndQuitClosesTheApp() throws Exception {
        GameApp.getLaunchSettings().markGuideShown();
        Activity splash = start();
        splash.onBackPressed();
        // The first press only shows the exit toast.
        assertEquals(splash.getString(R.string.exitapp_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        // The first and second presses must be more than two seconds apart, so the second press
        // counts as a first press again.
        Thread.sleep(2100); // the rule counts on the wall clock
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        // The third press comes within two seconds of the second and finishes the splash.
        assertTrue(splash.isFinishing());
        Intent exit = shadowOf(splash).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra(LaunchActivity.EXTRA_QUIT, false));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // create() alone is enough for the quit intent. The launcher finishes itself and the
        // already running main screen, and sets GameApp's quitting flag.
        Activity quit = Robolectric.buildActivity(LaunchActivity.class, exit).create().get();
        assertTrue(quit.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(GameApp.isQuitting());
    }
}
