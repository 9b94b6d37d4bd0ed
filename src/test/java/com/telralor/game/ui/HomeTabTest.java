/*
 * Drives the home tab of the main screen: its four inner pages and tab strip, the create-pool
 * button, the message entry with its unread dot, the two service links, and the reload when the
 * tab shows again. openHome marks the first-run guide as shown, opens the tab, keeps its content
 * view in page for the other helpers and waits until the mining page shows the server's gold.
 * Later server edits then show only through clicks or reloads, which is what the tests check.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.AppTestBase;
import com.telralor.game.LocalStore;
import com.telralor.game.ui.user.home.SystemMessagesConversationsFragment;
import com.telralor.game.ui.user.miningpool.CreatMiningPoolFragment;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppTestBase {
    /** The tab's page in the main screen. */
    private View page;

    private Activity openHome() throws Exception {
        // With this flag set, the first-run guide pop-up does not cover the page.
        LocalStore.put("has_show_first_guide", "1");
        final Activity activity = openTab(R.id.HomePageTab);
        page = tabPage(activity, MainFragment.TAB_HOME).getContentView();
        // 128.5 is the gold the test server's player starts with, so once it shows, the first load
        // has finished and tests may act.
        waitFor(() -> "128.5".equals(gold(activity)));
        return activity;
    }

    /**
     * Clicks the indicator child at the index; the children follow the same order as the titles
     * array below.
     */
    private void tab(Activity activity, int index) {
        ((ViewGroup) page.findViewById(R.id.tab_indicator)).getChildAt(index).performClick();
    }

    @Test
    public void theFourPagesSwitchWithTheirTabsAndTitles() throws Exception {
        Activity activity = openHome();
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.tab_indicator)).getChildCount());
        assertEquals("挖矿", text(page, R.id.tv_home_big_title));
        String[] titles = {"挖矿", "盗宝", "财富榜", "矿池"};
        // Going from the last tab down to the first makes every click a real change, including the
        // final one back to the page shown at start.
        for (int i = 3; i >= 0; i--) {
            tab(activity, i);
            assertEquals(titles[i], text(page, R.id.tv_home_big_title));
            assertEquals(i, ((android.support.v4.view.ViewPager) page.findViewById(R.id.home_pager)).getCurrentItem());
        }
        // The pool list is built only when that page's view is created, so its presence is polled.
        tab(activity, 3);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_home_add_pool).getVisibility());
        waitFor(() -> page.findViewById(R.id.listv_mining_pool_list) != null);
    }

    @Test
    public void theCreatePoolButtonOpensTheFormOnlyForPlayersWhoMayCreate() throws Exception {
        Activity activity = openHome();
        tab(activity, 3);
        page.findViewById(R.id.ll_home_add_pool).performClick();
        // The create screen may start only after an async check, so the test waits with peek,
        // which leaves the intent for startedScreen to read.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CreatMiningPoolFragment.class.getName(), startedScreen(activity));

        // With the grade lowered on the server, the same click answers with the refusal toast
        // instead of a screen, so the grade is checked on each click.
        server.player().put("grade", "1");
        page.findViewById(R.id.ll_home_add_pool).performClick();
        waitFor(() -> "用户未达到要求不能创建矿池！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messagesOpenAndTheUnreadDotFollowsTheServer() throws Exception {
        Activity activity = openHome();
        final View dot = page.findViewById(R.id.img_show_tips);
        // The dot starts hidden and shows after the first message click, following the server's
        // unread state as it stands at that click.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        page.findViewById(R.id.tv_message).performClick();
        assertEquals(SystemMessagesConversationsFragment.class.getName(), startedScreen(activity));
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        // With the server's unread count at zero, the next click hides the dot again.
        server.player().put("user_tips", "0");
        page.findViewById(R.id.tv_message).performClick();
        waitFor(() -> dot.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void customerServiceAndGroupOpenTheirPages() throws Exception {
        Activity activity = openHome();
        page.findViewById(R.id.ll_kefu_home).performClick();
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.service-portal.example/m/kefu.html", service.getStringExtra("UrlKey"));
        page.findViewById(R.id.ll_qunzu_home).performClick();
        assertEquals("http://www.service-portal.example/m/group.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("UrlKey"));
    }

    @Test
    public void thePageShownLoadsAgainWhenTheHomeTabShowsAgain() throws Exception {
        final Activity activity = openHome();
        // The start's loads are all in before the gold changes.
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of idling with short sleeps let background replies post to the main
            // looper and run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The new gold can only reach the screen through a fresh load.
        server.player().put("gold", 500);
        // Switching to another tab and back is the trigger for the reload under test.
        activity.findViewById(R.id.CandyPageTab).performClick();
        activity.findViewById(R.id.HomePageTab).performClick();
        waitFor(() -> "500".equals(gold(activity)));
    }

    /** The gold on the mining page (the steal page shows a player's gold under the same id). */
    private static String gold(Activity activity) {
        // pages is a private array of the home tab fragment, read by reflection; an entry stays
        // null until that page is built.
        Fragment[] pages = ReflectionHelpers.getField(tabPage(activity, MainFragment.TAB_HOME), "pages");
        // Returns null while the page or its view is not built, so waitFor keeps polling instead
        // of failing.
        return pages[0] == null || pages[0].getView() == null ? null : text(pages[0].getView(), R.id.tv_home_gold);
    }
}
