package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.AppTestBase;
import com.telralor.game.LocalStore;
import com.telralor.game.TabPageHost;
import com.telralor.game.ui.user.home.SystemMessagesConversationsFragment;
import com.telralor.game.ui.user.miningpool.CreatMiningPoolFragment;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppTestBase {

    private Activity openHome() throws Exception {
        LocalStore.put("has_show_first_guide", "1");
        TabPageHost.pageClass = NewHomeFragment.class;
        final Activity activity = open(TabPageHost.class);
        waitFor(() -> "128.5".equals(text(activity, R.id.tv_home_gold)));
        return activity;
    }

    private static void tab(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.tab_indicator)).getChildAt(index).performClick();
    }

    @Test
    public void theFourPagesSwitchWithTheirTabsAndTitles() throws Exception {
        Activity activity = openHome();
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.tab_indicator)).getChildCount());
        assertEquals("挖矿", text(activity, R.id.tv_home_big_title));
        String[] titles = {"挖矿", "盗宝", "财富榜", "矿池"};
        for (int i = 3; i >= 0; i--) {
            tab(activity, i);
            assertEquals(titles[i], text(activity, R.id.tv_home_big_title));
            assertEquals(i, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.home_pager)).getCurrentItem());
        }
        tab(activity, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_home_add_pool).getVisibility());
        waitFor(() -> activity.findViewById(R.id.listv_mining_pool_list) != null);
    }

    @Test
    public void theCreatePoolButtonOpensTheFormOnlyForPlayersWhoMayCreate() throws Exception {
        Activity activity = openHome();
        tab(activity, 3);
        activity.findViewById(R.id.ll_home_add_pool).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CreatMiningPoolFragment.class.getName(), startedScreen(activity));

        server.player().put("grade", "1");
        activity.findViewById(R.id.ll_home_add_pool).performClick();
        waitFor(() -> "用户未达到要求不能创建矿池！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messagesOpenAndTheUnreadDotFollowsTheServer() throws Exception {
        Activity activity = openHome();
        final View dot = activity.findViewById(R.id.img_show_tips);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        activity.findViewById(R.id.tv_message).performClick();
        assertEquals(SystemMessagesConversationsFragment.class.getName(), startedScreen(activity));
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        server.player().put("user_tips", "0");
        activity.findViewById(R.id.tv_message).performClick();
        waitFor(() -> dot.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void customerServiceAndGroupOpenTheirPages() throws Exception {
        Activity activity = openHome();
        activity.findViewById(R.id.ll_kefu_home).performClick();
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.service-portal.example/m/kefu.html", service.getStringExtra("UrlKey"));
        activity.findViewById(R.id.ll_qunzu_home).performClick();
        assertEquals("http://www.service-portal.example/m/group.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("UrlKey"));
    }

    @Test
    public void thePageShownLoadsAgainWhenTheHomeTabShowsAgain() throws Exception {
        final Activity activity = openHome();
        server.player().put("gold", 500);
        TabPageHost host = (TabPageHost) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        host.page.onSelected();
        waitFor(() -> "500".equals(text(activity, R.id.tv_home_gold)));
    }
}
