/*
 * Tests the escape-pool screens where tapping a bubble steals its gold, for both a player's
 * personal pool and a mining pool. Each test may edit server state first, then opens the screen
 * and waits for the bubbles and totals to load. Bubbles are the children of ll_absolutelayout. tap
 * clicks the inner ll_random_pao of one child and then idles the main looper for a second.
 * Visibility checks made after it rely on that idle.
 */
package com.telralor.game.ui.user.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.AppTestBase;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class StealGoldTest extends AppTestBase {

    private static ViewGroup bubbles(Activity activity) {
        return activity.findViewById(R.id.ll_absolutelayout);
    }

    /** Taps the bubble and lets its vanishing animation end. */
    private static View tap(Activity activity, int index) {
        View bubble = bubbles(activity).getChildAt(index).findViewById(R.id.ll_random_pao);
        bubble.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return bubble;
    }

    @Test
    public void tappingAPlayersBubbleStealsItAndReloadsTheTotals() throws Exception {
        final Activity activity = open(ShowPersonalEscapePoolFragment.class, ShowPersonalEscapePoolFragment.extraUuid,
                "u2001", ShowPersonalEscapePoolFragment.extraName, "矿工二号", ShowPersonalEscapePoolFragment.extraGrade, "5");
        // Two bubbles and a starting total of 128.5 must both be present before anything is
        // tapped.
        waitFor(() -> bubbles(activity).getChildCount() == 2 && "128.5".equals(text(activity, R.id.tv_home_gold)));
        assertEquals("矿工二号", text(activity, R.id.tv_title_name));
        assertEquals("LV .5", text(activity, R.id.tv_personal_grade));

        View bubble = tap(activity, 0);
        assertEquals(View.GONE, bubble.getVisibility());
        // 128.5 plus the 2.5 named in the toast gives the 131 waited for here.
        waitFor(() -> "131".equals(text(activity, R.id.tv_home_gold)));
        assertEquals("偷取成功，获得2.5金币", ShadowToast.getTextOfLatestToast());
        // On the server, the player at index 1 is left with one bubble, and the screen then
        // reloads down to one child.
        assertEquals(1, server.players().getJSONObject(1).getJSONArray("bubbles").length());
        waitFor(() -> bubbles(activity).getChildCount() == 1);

        activity.findViewById(R.id.tv_quit_pool).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBubbleGoesEvenWhenTheStealIsRefused() throws Exception {
        // A steal count of zero makes the server refuse the steal; the tapped bubble must still
        // end up hidden.
        server.player().put("steal_count", 0);
        // No name extra is passed, so the title is expected to fall back to 匿名用户.
        final Activity activity = open(ShowPersonalEscapePoolFragment.class, ShowPersonalEscapePoolFragment.extraUuid, "u2001");
        waitFor(() -> bubbles(activity).getChildCount() == 2);
        assertEquals("匿名用户", text(activity, R.id.tv_title_name));
        View bubble = tap(activity, 1);
        waitFor(() -> "今日偷取次数已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingAPoolsBubbleStealsIt() throws Exception {
        // The first bubble is marked as candy so its background should come from
        // animation_candy_list, and sixty one-gold bubbles are added so that 61 children must all
        // fit inside the area.
        server.pools().getJSONObject(0).getJSONArray("bubbles").getJSONObject(0).put("is_candy", 1);
        for (int i = 0; i < 60; i++) {
            server.pools().getJSONObject(0).getJSONArray("bubbles").put(new JSONObject().put("id", "g" + i).put("gold", 1));
        }
        final Activity activity = open(ShowMiningEscapePoolFragment.class, ShowMiningEscapePoolFragment.EXTRA_UUID,
                "p1", ShowMiningEscapePoolFragment.EXTRA_NAME, "金矿一号",
                ShowMiningEscapePoolFragment.EXTRA_COUNT, "3", ShowMiningEscapePoolFragment.EXTRA_TOTAL_COUNT, "10");
        waitFor(() -> bubbles(activity).getChildCount() == 61);
        assertEquals("3/10", text(activity, R.id.tv_show_count));
        assertTrue(bubblesInside(bubbles(activity)));
        assertEquals(R.drawable.animation_candy_list, shadowOf(bubbles(activity).getChildAt(0)
                .findViewById(R.id.img_random_pao).getBackground()).getCreatedFromResId());
        tap(activity, 0);
        // Taking the candy bubble must raise the home total to 133.5.
        waitFor(() -> "133.5".equals(text(activity, R.id.tv_home_gold)));
    }
}
