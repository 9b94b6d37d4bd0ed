/*
 * Covers the steal tab, index 1, and the ranking tab, index 2, of the home page, both filled from
 * server.players() and server.pools(). The steal test reads rows through the adapters' getView,
 * taps a player to check the intent that opens that player's steal screen, then changes the
 * server's counts and data and pulls to refresh. rows reads the adapter count, so a list's data is
 * tested without waiting for it to lay out.
 */
package com.telralor.game.ui.newhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telralor.game.AppTestBase;
import com.telralor.game.ui.user.escape.ShowPersonalEscapePoolFragment;
import com.telralor.game.wakuang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StealAndRankingTest extends AppTestBase {

    private static int rows(View page, int listId) {
        return ((ListView) page.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void stealPageListsPlayersPoolsAndCountsAndRefreshes() throws Exception {
        final View page = openHomePage(1);
        // The wait covers two players, two pools and a filled pool counter, since the lists and
        // the counters can arrive separately.
        waitFor(() -> rows(page, R.id.listV_personal) == 2 && rows(page, R.id.listV_mining_pool) == 2
                && text(page, R.id.tv_escape_pool_count).length() > 0);
        assertEquals("剩余次数：3", text(page, R.id.tv_escape_personal_count));
        assertEquals("剩余次数：2", text(page, R.id.tv_escape_pool_count));
        ListView players = page.findViewById(R.id.listV_personal);
        // The second player row shows the anonymous name and the LV .1 grade for that player.
        View second = players.getAdapter().getView(1, null, players);
        assertEquals("匿名用户", text(second, R.id.tv_personal_name));
        assertEquals("LV .1", text(second, R.id.tv_personal_grade));
        ListView pools = page.findViewById(R.id.listV_mining_pool);
        assertEquals("3/10", text(pools.getAdapter().getView(0, null, pools), R.id.tv_pool_bili));

        // Tapping row 0 starts the host with the steal fragment's class name, plus the first
        // player's uuid and nickname as extras.
        players.performItemClick(null, 0, 0);
        Intent steal = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals(ShowPersonalEscapePoolFragment.class.getName(), steal.getStringExtra("fragment"));
        assertEquals("u2001", steal.getStringExtra(ShowPersonalEscapePoolFragment.extraUuid));
        assertEquals("矿工二号", steal.getStringExtra(ShowPersonalEscapePoolFragment.extraName));

        // One steal is left and a third pool is added on the server; after the pull, both the
        // counter and the pool list must show the new data.
        server.player().put("steal_count", 1);
        server.pools().put(new JSONObject().put("uuid", "p3").put("name", "金矿三号").put("count", "1").put("total_count", "10"));
        pullDown(page.findViewById(R.id.refreshLayout));
        waitFor(() -> "剩余次数：1".equals(text(page, R.id.tv_escape_personal_count)) && rows(page, R.id.listV_mining_pool) == 3);
    }

    @Test
    public void withNobodyToStealFromThePlayersListShowsItsEmptyView() throws Exception {
        JSONArray players = server.players();
        // Removing from index 1 until one entry remains leaves a single player, and the list then
        // shows its empty view.
        while (players.length() > 1) {
            players.remove(1);
        }
        final View empty = openHomePage(1).findViewById(R.id.ll_nohave_pool_per);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void rankingShowsMedalsForTheFirstThreeAndNumbersAfter() throws Exception {
        // A fourth player with 1 gold makes four rows; the first row holds the player with 300
        // gold, and on the fourth row the medal image is replaced by the plain number 4.
        server.players().put(new JSONObject().put("uuid", "u9").put("nickname", "第四").put("power", "1").put("gold", 1));
        final View page = openHomePage(2);
        waitFor(() -> rows(page, R.id.listv_home) == 4);
        ListView list = page.findViewById(R.id.listv_home);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("矿工二号", text(first, R.id.tv_home_list_nick_name));
        assertEquals("300", text(first, R.id.tv_home_list_gold));
        assertEquals(R.drawable.ic_wk_gold, shadowOf(((android.widget.ImageView) first.findViewById(R.id.img_paiming))
                .getDrawable()).getCreatedFromResId());
        View fourth = list.getAdapter().getView(3, null, list);
        assertEquals(View.GONE, fourth.findViewById(R.id.img_paiming).getVisibility());
        assertEquals("4", text(fourth, R.id.tv_paiming));

        // Shown again, the home tab loads the ranking again; a tap on a row lays the rows out meanwhile.
        Activity activity = (Activity) page.getContext();
        // Holding the server keeps the reload, started by leaving and re-entering the home tab,
        // unanswered while the drag runs, so the list is touched before its data returns; the
        // count must still come back to 4.
        synchronized (server) {
            activity.findViewById(R.id.CandyPageTab).performClick();
            activity.findViewById(R.id.HomePageTab).performClick();
            drag(list, 50, 10, 50, 10);
        }
        waitFor(() -> rows(page, R.id.listv_home) == 4);
    }
}
