/*
 * Checks the home page's mining tab against the server's player data: totals, notice and gold
 * bubbles, collecting a bubble, the fuel speed-up, the entry buttons and the first-run guide.
 * openMining marks the guide as seen in LocalStore before opening, so only the guide test, which
 * calls openLoaded directly, meets the overlay. openLoaded returns once the gold total reads 128.5
 * and there is one bubble view per bubble in the server's list, which is how every test knows the
 * page's data has arrived.
 */
package com.telralor.game.ui.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.LocalStore;
import com.telralor.game.ui.user.home.ExchangeMarketFragment;
import com.telralor.game.ui.user.home.MiningRulerFragment;
import com.telralor.game.ui.user.home.TaskFragment;
import com.telralor.game.ui.user.mine.InviteFriendFragment;
import com.telralor.game.wakuang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MiningPageTest extends AppTestBase {

    private View openMining() throws Exception {
        LocalStore.put("has_show_first_guide", "1");
        return openLoaded();
    }

    private View openLoaded() throws Exception {
        final View page = openHomePage(0);
        // The total alone is not enough: the bubble views are counted too, so no test reads the
        // layout before every bubble from the server is in it.
        waitFor(() -> "128.5".equals(text(page, R.id.tv_home_gold))
                && bubbles(page).getChildCount() == server.player().getJSONArray("bubbles").length());
        return page;
    }


    private static ViewGroup bubbles(View page) {
        return page.findViewById(R.id.ll_absolutelayout);
    }

    @Before
    public void readPixelsOnce() {
        // Native graphics find their buffer classes here, on the main thread, before the app decodes pictures.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void miningPageShowsTotalsNoticeAndBubbles() throws Exception {
        // Twenty more bubbles of 1 gold each are added before the page opens, so the layout has to
        // place many of them, and the last assertion is made on that crowded layout.
        for (int i = 0; i < 20; i++) {
            server.player().getJSONArray("bubbles").put(new JSONObject().put("id", "g" + i).put("gold", 1));
        }
        View page = openMining();
        assertEquals("5", text(page, R.id.tv_home_fuel));
        assertEquals("30", text(page, R.id.tv_home_power));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_exchange).getVisibility());
        waitFor(() -> text(page, R.id.tv_recyclerview).startsWith("欢迎来到挖矿宝"));
        assertEquals(View.GONE, page.findViewById(R.id.ll_build_gold).getVisibility());
        assertTrue(bubblesInside(bubbles(page)));
    }

    @Test
    public void withNoGoldTheEmptyStateShowsAndTheExchangeEntryCanHide() throws Exception {
        // With an empty bubble list, the empty-state block ll_build_gold becomes visible, the
        // reverse of the loaded case where it is GONE.
        server.player().put("bubbles", new JSONArray());
        // With exchange_shown set to "0" the exchange entry ends up INVISIBLE rather than GONE,
        // which is what the wait below requires.
        server.state.put("exchange_shown", "0");
        LocalStore.put("has_show_first_guide", "1");
        final View page = openHomePage(0);
        waitFor(() -> page.findViewById(R.id.ll_build_gold).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.ll_exchange).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void collectingABubbleMovesItsGoldIntoTheTotal() throws Exception {
        final View page = openMining();
        final List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Each MediaPlayer the app creates is recorded, so the collect sound's player can be
        // checked after the tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        View bubble = bubbles(page).getChildAt(0).findViewById(R.id.ll_random_pao);
        bubble.performClick();
        // One second of looper time lets the bubble's hiding and the sound run to completion; the
        // first player being in END afterwards means it was released.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bubble.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
        // The total rises from 128.5 to 129.75, so the first bubble in the server's data is worth
        // 1.25.
        waitFor(() -> "129.75".equals(text(page, R.id.tv_home_gold)));
    }

    @Test
    public void speedingUpSpendsFuel() throws Exception {
        final View page = openMining();
        // The fuel entry asks first, and only the positive button spends fuel, taking it from 5 to
        // 4.
        page.findViewById(R.id.ll_home_fuel_guide).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否使用电力加速？", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "4".equals(text(page, R.id.tv_home_fuel)));
        assertEquals("加速成功，算力+5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEntriesOpenTheirScreens() throws Exception {
        final View page = openMining();
        final Activity activity = (Activity) page.getContext();
        page.findViewById(R.id.ll_exchange).performClick();
        assertEquals(ExchangeMarketFragment.class.getName(), startedScreen(activity));
        page.findViewById(R.id.ll_baodian).performClick();
        assertEquals(MiningRulerFragment.class.getName(), startedScreen(activity));
        page.findViewById(R.id.btn_invite_friends).performClick();
        assertEquals(InviteFriendFragment.class.getName(), startedScreen(activity));
        // The task entry is tapped again on every poll until a start is queued, because the
        // earlier taps may not start anything yet.
        waitFor(() -> {
            page.findViewById(R.id.btn_task).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        assertEquals(TaskFragment.class.getName(), startedScreen(activity));
    }

    /** The guide's overlay on the screen, or null. */
    private static View overlay(Activity activity) {
        // The guide is taken to be the last child added to the content view, matched by its simple
        // class name.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last.getClass().getSimpleName().equals("GuideLayout") ? last : null;
    }

    @Test
    public void theFirstRunGuideShowsSixStepsOnceEach() throws Exception {
        // The guide flag is not set here, so this first opening shows the guide; after one second
        // the flag has been stored as "1".
        Activity activity = (Activity) openLoaded().getContext();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", LocalStore.get("has_show_first_guide"));
        // Six taps step through six overlays; only the first one's text is checked, and after the
        // sixth tap no overlay remains.
        for (int step = 0; step < 6; step++) {
            View overlay = overlay(activity);
            if (step == 0) {
                assertEquals("矿工的日常就是挖矿，BIYU可以用于参加活动，还可以有各种各样你想不到的好处！",
                        ((TextView) overlay.findViewById(R.id.tv_first_content)).getText().toString());
            }
            overlay.performClick();
        }
        assertNull(overlay(activity));

        // A second opening reads the stored flag and shows no overlay.
        Activity again = (Activity) openLoaded().getContext();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(overlay(again));
    }
}
