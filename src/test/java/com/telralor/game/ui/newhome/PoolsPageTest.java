/*
 * Exercises the pools tab, index 3 of the home page: the banner, the player's current and owned
 * pools, pull-to-refresh, joining for 2 fuel and the owner's gold collection. Tests change
 * server.player() and server.pools() before opening, and openPools waits until the list has one
 * row per server pool. join taps a row until its confirm dialog appears, checks the fuel question
 * and accepts it, leaving each test to check the outcome.
 */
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
import com.telralor.game.ui.user.miningpool.MiningPoolFragment;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PoolsPageTest extends AppTestBase {

    private View openPools() throws Exception {
        final View page = openHomePage(3);
        waitFor(() -> ((ListView) page.findViewById(R.id.listv_mining_pool_list)).getAdapter().getCount() == server.pools().length());
        return page;
    }

    /** Taps the pool row, once the player's fuel is known, and confirms the question. */
    private static void join(View page, int position) throws Exception {
        // Clearing the shadow's dialogs first keeps a dialog from an earlier join from being taken
        // for this one.
        ShadowDialog.reset();
        waitFor(() -> {
            ((ListView) page.findViewById(R.id.listv_mining_pool_list)).performItemClick(null, position, position);
            return ShadowDialog.getLatestDialog() != null;
        });
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否消耗2单位燃料进入矿池？", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before the caller checks toasts or
        // started screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void poolsPageShowsTheBannerThePoolsAndThePlayersOwnPoolsAndRefreshes() throws Exception {
        // With joined_pool p1 the current-pool block shows that pool's name; owner u1001 on the
        // second pool fills the owned-pool block with its name.
        server.player().put("joined_pool", "p1");
        server.pools().getJSONObject(1).put("owner", "u1001").put("name", "我的矿");
        final View page = openPools();
        waitFor(() -> page.findViewById(R.id.ll_poollist_nowll).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.ll_poollist_minell).getVisibility() == View.VISIBLE);
        assertEquals("金矿一号", text(page, R.id.tv_pool_name_now));
        assertEquals("我的矿", text(page, R.id.tv_mine_name));
        final ImageView banner = (ImageView) ((ViewGroup) page.findViewById(R.id.banner_miningpool)).getChildAt(0);
        waitFor(() -> banner.getDrawable() != null);

        // Clearing joined_pool on the server and refreshing must hide the current-pool block
        // again, so the refresh has to read fresh data.
        server.player().put("joined_pool", "");
        pullDown(page.findViewById(R.id.refreshLayout));
        waitFor(() -> page.findViewById(R.id.ll_poollist_nowll).getVisibility() == View.GONE);
    }

    @Test
    public void pullingDownWhileThePoolsStillLoadListsEachPoolOnce() throws Exception {
        final View page;
        synchronized (server) {
            // The server answers nothing while the test holds it: the first load is still out.
            page = openHomePage(3);
            pullDown(page.findViewById(R.id.refreshLayout));
        }
        final ListView pools = page.findViewById(R.id.listv_mining_pool_list);
        // Both loads are answered once the lock is released; the thirty idle-and-sleep rounds,
        // about 300 ms, give the second answer time to land, so a doubled list would show in the
        // count.
        waitFor(() -> pools.getAdapter().getCount() > 0);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(server.pools().length(), pools.getAdapter().getCount());
    }

    @Test
    public void joiningOpensThePoolWhereTheMembersBubblesShow() throws Exception {
        View page = openPools();
        waitFor(() -> page.findViewById(R.id.ll_poollist_nowll).getVisibility() == View.GONE);
        // Row 0 is pool p1; joining it starts the pool screen in join mode, which shows 4/10
        // members, one bubble and fuel of 3, that is 5 minus the 2 spent.
        join(page, 0);
        Activity activity = (Activity) page.getContext();
        Intent pool = shadowOf(activity).getNextStartedActivity();
        assertNotNull(pool);
        assertEquals(MiningPoolFragment.MODE_JOIN, pool.getIntExtra(MiningPoolFragment.EXTRA_FROM, 0));

        final Activity screen = openStarted(activity, pool);
        assertEquals("4/10", text(screen, R.id.tv_show_count));
        final ViewGroup bubbles = screen.findViewById(R.id.ll_absolutelayout);
        waitFor(() -> bubbles.getChildCount() == 1 && "3".equals(text(screen, R.id.tv_home_fuel)));
        assertEquals("p1", server.player().getString("joined_pool"));
    }

    @Test
    public void joiningNeedsTwoFuelAndNoOtherPool() throws Exception {
        // Fuel is stored as a string; 1 is below the 2 needed, so the join is refused with a
        // toast.
        server.player().put("fuel", "1");
        join(openPools(), 1);
        assertEquals("当前燃料不足不能加入矿池！", ShadowToast.getTextOfLatestToast());

        // Then, with enough fuel but already in p2, joining row 0 is refused for the other reason.
        server.player().put("fuel", "5").put("joined_pool", "p2");
        final View page = openPools();
        waitFor(() -> page.findViewById(R.id.ll_poollist_nowll).getVisibility() == View.VISIBLE);
        join(page, 0);
        assertEquals("您已经加入矿池，不能加入其它矿池！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerCollectsThePoolsGold() throws Exception {
        server.pools().getJSONObject(0).put("owner", "u1001");
        final View page = openPools();
        waitFor(() -> page.findViewById(R.id.ll_poollist_minell).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.tv_receive_mine_pool_gold).performClick();
        waitFor(() -> "获得了3.5BIYU！".equals(ShadowToast.getTextOfLatestToast()));
        // The 128.5 gold held before plus the 3.5 collected gives 132.0 on the server.
        assertEquals(132.0, server.player().getDouble("gold"), 0.001);
    }
}
