package com.telralor.game.ui.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.telralor.game.AppTestBase;
import com.telralor.game.HomePageHost;
import com.telralor.game.ui.user.miningpool.MiningPoolFragment;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PoolsPageTest extends AppTestBase {

    private Activity openPools() throws Exception {
        HomePageHost.pageClass = HomeMiningPoolFragment.class;
        final Activity activity = open(HomePageHost.class);
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.listv_mining_pool_list);
            return list != null && list.getAdapter().getCount() == server.pools().length();
        });
        return activity;
    }

    /** Taps the pool row, once the player's fuel is known, and confirms the question. */
    private static void join(Activity activity, int position) throws Exception {
        ShadowDialog.reset();
        waitFor(() -> {
            ((ListView) activity.findViewById(R.id.listv_mining_pool_list)).performItemClick(null, position, position);
            return ShadowDialog.getLatestDialog() != null;
        });
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否消耗2单位燃料进入矿池？", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void poolsPageShowsTheBannerThePoolsAndThePlayersOwnPoolsAndRefreshes() throws Exception {
        server.player().put("joined_pool", "p1");
        server.pools().getJSONObject(1).put("owner", "u1001").put("name", "我的矿");
        final Activity activity = openPools();
        waitFor(() -> activity.findViewById(R.id.ll_poollist_nowll).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.ll_poollist_minell).getVisibility() == View.VISIBLE);
        assertEquals("金矿一号", text(activity, R.id.tv_pool_name_now));
        assertEquals("我的矿", text(activity, R.id.tv_mine_name));
        final ImageView banner = (ImageView) ((ViewGroup) activity.findViewById(R.id.banner_miningpool)).getChildAt(0);
        waitFor(() -> banner.getDrawable() != null);

        server.player().put("joined_pool", "");
        pullDown(activity.findViewById(R.id.refreshLayout));
        waitFor(() -> activity.findViewById(R.id.ll_poollist_nowll).getVisibility() == View.GONE);
    }

    @Test
    public void joiningOpensThePoolWhereTheMembersBubblesShow() throws Exception {
        Activity activity = openPools();
        waitFor(() -> activity.findViewById(R.id.ll_poollist_nowll).getVisibility() == View.GONE);
        join(activity, 0);
        Intent pool = shadowOf(activity).getNextStartedActivity();
        assertNotNull(pool);
        assertEquals(MiningPoolFragment.MODE_JOIN, pool.getIntExtra(MiningPoolFragment.EXTRA_FROM, 0));

        final Activity page = openStarted(activity, pool);
        assertEquals("4/10", text(page, R.id.tv_show_count));
        final ViewGroup bubbles = page.findViewById(R.id.ll_absolutelayout);
        waitFor(() -> bubbles.getChildCount() == 1 && "3".equals(text(page, R.id.tv_home_fuel)));
        assertEquals("p1", server.player().getString("joined_pool"));
    }

    @Test
    public void joiningNeedsTwoFuelAndNoOtherPool() throws Exception {
        server.player().put("fuel", "1");
        Activity activity = openPools();
        join(activity, 1);
        assertEquals("当前燃料不足不能加入矿池！", ShadowToast.getTextOfLatestToast());

        server.player().put("fuel", "5").put("joined_pool", "p2");
        activity = openPools();
        final Activity page = activity;
        waitFor(() -> page.findViewById(R.id.ll_poollist_nowll).getVisibility() == View.VISIBLE);
        join(activity, 0);
        assertEquals("您已经加入矿池，不能加入其它矿池！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerCollectsThePoolsGold() throws Exception {
        server.pools().getJSONObject(0).put("owner", "u1001");
        final Activity activity = openPools();
        waitFor(() -> activity.findViewById(R.id.ll_poollist_minell).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_receive_mine_pool_gold).performClick();
        waitFor(() -> "获得了3.5BIYU！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(132.0, server.player().getDouble("gold"), 0.001);
    }
}
