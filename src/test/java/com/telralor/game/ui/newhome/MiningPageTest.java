package com.telralor.game.ui.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.HomePageHost;
import com.telralor.game.LocalStore;
import com.telralor.game.ui.user.home.ExchangeMarketFragment;
import com.telralor.game.ui.user.home.MiningRulerFragment;
import com.telralor.game.ui.user.home.TaskFragment;
import com.telralor.game.ui.user.mine.InviteFriendFragment;
import com.telralor.game.wakuang.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class MiningPageTest extends AppTestBase {

    private Activity openMining() throws Exception {
        LocalStore.put("has_show_first_guide", "1");
        return openLoaded();
    }

    private Activity openLoaded() throws Exception {
        HomePageHost.pageClass = HomeWKFragment.class;
        final Activity activity = open(HomePageHost.class);
        waitFor(() -> activity.findViewById(R.id.tv_home_gold) != null && "128.5".equals(text(activity, R.id.tv_home_gold))
                && bubbles(activity).getChildCount() == 2);
        return activity;
    }


    private static ViewGroup bubbles(Activity activity) {
        return activity.findViewById(R.id.ll_absolutelayout);
    }

    @Test
    public void miningPageShowsTotalsNoticeAndBubbles() throws Exception {
        Activity activity = openMining();
        assertEquals("5", text(activity, R.id.tv_home_fuel));
        assertEquals("30", text(activity, R.id.tv_home_power));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_exchange).getVisibility());
        waitFor(() -> text(activity, R.id.tv_recyclerview).startsWith("欢迎来到挖矿宝"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_build_gold).getVisibility());
    }

    @Test
    public void withNoGoldTheEmptyStateShowsAndTheExchangeEntryCanHide() throws Exception {
        server.player().put("bubbles", new JSONArray());
        server.state.put("exchange_shown", "0");
        LocalStore.put("has_show_first_guide", "1");
        HomePageHost.pageClass = HomeWKFragment.class;
        final Activity activity = open(HomePageHost.class);
        waitFor(() -> activity.findViewById(R.id.ll_build_gold) != null
                && activity.findViewById(R.id.ll_build_gold).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.ll_exchange).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void collectingABubbleMovesItsGoldIntoTheTotal() throws Exception {
        final Activity activity = openMining();
        View bubble = bubbles(activity).getChildAt(0).findViewById(R.id.ll_random_pao);
        bubble.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bubble.getVisibility());
        waitFor(() -> "129.75".equals(text(activity, R.id.tv_home_gold)));
    }

    @Test
    public void speedingUpSpendsFuel() throws Exception {
        final Activity activity = openMining();
        activity.findViewById(R.id.ll_home_fuel_guide).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否使用电力加速？", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "4".equals(text(activity, R.id.tv_home_fuel)));
        assertEquals("加速成功，算力+5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEntriesOpenTheirScreens() throws Exception {
        final Activity activity = openMining();
        activity.findViewById(R.id.ll_exchange).performClick();
        assertEquals(ExchangeMarketFragment.class.getName(), startedScreen(activity));
        activity.findViewById(R.id.ll_baodian).performClick();
        assertEquals(MiningRulerFragment.class.getName(), startedScreen(activity));
        activity.findViewById(R.id.btn_invite_friends).performClick();
        assertEquals(InviteFriendFragment.class.getName(), startedScreen(activity));
        waitFor(() -> {
            activity.findViewById(R.id.btn_task).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        assertEquals(TaskFragment.class.getName(), startedScreen(activity));
    }

    /** The guide's overlay on the screen, or null. */
    private static View overlay(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last.getClass().getSimpleName().equals("GuideLayout") ? last : null;
    }

    @Test
    public void theFirstRunGuideShowsSixStepsOnceEach() throws Exception {
        Activity activity = openLoaded();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", LocalStore.get("has_show_first_guide"));
        for (int step = 0; step < 6; step++) {
            View overlay = overlay(activity);
            if (step == 0) {
                assertEquals("矿工的日常就是挖矿，BIYU可以用于参加活动，还可以有各种各样你想不到的好处！",
                        ((TextView) overlay.findViewById(R.id.tv_first_content)).getText().toString());
            }
            overlay.performClick();
        }
        assertNull(overlay(activity));

        Activity again = openLoaded();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(overlay(again));
    }
}
