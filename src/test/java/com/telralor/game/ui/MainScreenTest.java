/*
 * Tests the main activity: switching tabs and their selected state, the two-press back exit, the
 * order of startup pop-ups, the promotion's show limit and its tap, and the version comparison the
 * update notice relies on. openFirst resets a static flag so each build acts like the app's first
 * resume, and promotion waits for the pop-up whose first child is the promotion picture. The
 * pop-ups depend on counters in LocalStore and on the test server's state, which the tests edit
 * before opening the screen.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.LocalStore;
import com.telralor.game.launch.LaunchActivity;
import com.telralor.game.ui.announcement.AnnouncementManager;
import com.telralor.game.ui.user.webview.CNWebView;
import com.telralor.game.ui.user.webview.WebViewBase;
import com.telralor.game.util.UrlUtils;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTestBase {

    @Test
    public void theTabsSwitchPagesAndHighlightTheirButtonAndBackExitsOnASecondPress() throws Exception {
        // Starting on the candy tab means the walk below leaves the first page.
        Activity main = openTab(R.id.CandyPageTab);
        ViewPager pager = main.findViewById(R.id.pager);
        int[] tabs = {R.id.HomePageTab, R.id.CandyPageTab, R.id.HangqingPageTab, R.id.PersonaPageTab};
        // Going from the last tab to the first makes every click a change, and the inner loop
        // checks that exactly the clicked button is selected each time.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j, main.findViewById(tabs[j]).isSelected());
            }
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_show_market).getVisibility());

        // The first back press only shows the exit toast and starts nothing; the second starts
        // LaunchActivity with the quit flag, which is how the app exits.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exitapp_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra(LaunchActivity.EXTRA_QUIT, false));
    }

    /** Opens the main screen as the first one of a run of the app. */
    private static Activity openFirst() {
        LocalStore.put("has_show_first_guide", "1"); // the home page's guide is another pop-up
        // firstResume is a static field, so it keeps its value from earlier activities in the same
        // run; setting it true makes the startup checks run again for this build.
        ReflectionHelpers.setStaticField(MainFragment.class, "firstResume", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The promotion pop-up's picture and close button, once it shows. */
    private static View[] promotion() throws Exception {
        // Another pop-up may be the latest, so the wait also checks the first child's id; the
        // picture is child 0 and the close button child 1.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && ((ViewGroup) latestPopup()).getChildAt(0).getId() == R.id.iv_promotion);
        return new View[] {((ViewGroup) latestPopup()).getChildAt(0), ((ViewGroup) latestPopup()).getChildAt(1)};
    }

    @Test
    public void anUpdateNoticeComesFirstAndItsCancelRunsTheStartupChecksWithTheFirstLoginWelcome() throws Exception {
        // With the announcement on and a high minimum version, opening the screen brings the
        // update dialog.
        server.state.getJSONObject("announcement").put("enabled", 1).put("min_version", "9.0");
        // Zero logins makes this the player's first login, which brings the welcome pop-up.
        server.player().put("logins", 0);
        login("13800000001", "123456");
        final boolean[] loaded = {false};
        // The announcement is fetched and awaited before the screen opens, so the startup checks
        // find it already loaded.
        AnnouncementManager.getInstance().request(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);

        LocalStore.put("home_promotion1", "2"); // shown to its max_count, so the welcome is the one pop-up
        openFirst();
        // The update dialog comes first; the welcome pop-up appears only after it is cancelled.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && latestPopup().findViewById(R.id.confirm_title) != null);
        assertEquals("欢迎进入挖矿宝", ((TextView) latestPopup().findViewById(R.id.confirm_title)).getText().toString());
        latestPopup().findViewById(R.id.confirm_ok).performClick();
        // The ok button closes the welcome pop-up, so the latest pop-up is no longer showing.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void thePromotionShowsAtMostItsMaxCountAndATapOpensItsLink() throws Exception {
        Activity main = openFirst();
        View[] promotion = promotion();
        // Tapping the picture opens its link in the web view; the close button then dismisses the
        // pop-up.
        promotion[0].performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(CNWebView.class.getName(), link.getStringExtra("fragment"));
        assertEquals("http://127.0.0.1:8088/static/help.html", link.getStringExtra(WebViewBase.EXTRA_URL));
        promotion[1].performClick();

        // The second start shows the promotion again and raises the stored count to 2.
        openFirst();
        waitFor(() -> "2".equals(LocalStore.get("home_promotion1")));
        // Dismissing it means any pop-up still showing after the third start would have to be a
        // new one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // max_count is 2: the third start shows none.
        openFirst();
        // About half a second of idling gives the third start time to show a pop-up if it were
        // going to.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The latest pop-up is still the dismissed one, and the count stays at 2.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("2", LocalStore.get("home_promotion1"));
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts compare as numbers: 10 beats 9, so 1.10 is newer; missing parts count as zero, so
        // 1.0 equals 1.0.0; and 2 beats 1.9.9 on its first part alone.
        assertTrue(UrlUtils.compareVersion("1.0", "1.1") < 0);
        assertTrue(UrlUtils.compareVersion("1.10", "1.9") > 0);
        assertEquals(0, UrlUtils.compareVersion("1.0", "1.0.0"));
        assertTrue(UrlUtils.compareVersion("2", "1.9.9") > 0);
    }
}
