/*
 * Tests the personal tab: its header with name, grade, phone and sex icon, the day's and total
 * earnings, the banner, the task list with its award, the intro grid and the entries to other
 * screens. openPersonal opens the tab, keeps its content view in page and waits until every part
 * the tests read has come from the test server. Each tap is then checked by the screen or the
 * extras the activity starts.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telralor.game.AppTestBase;
import com.telralor.game.ui.user.candy.CandyActivityFragment;
import com.telralor.game.ui.user.mine.ActivityCenterFragment;
import com.telralor.game.ui.user.mine.AnswerQuestionFragment;
import com.telralor.game.ui.user.mine.IntegralInfoFragment;
import com.telralor.game.ui.user.mine.InviteFriendFragment;
import com.telralor.game.ui.user.mine.MyWalletFragment;
import com.telralor.game.ui.user.mine.PersonalCenterFragment;
import com.telralor.game.wakuang.R;

import org.junit.Test;

public class PersonalTabTest extends AppTestBase {
    /** The tab's page in the main screen. */
    private View page;

    private Activity openPersonal() throws Exception {
        final Activity activity = openTab(R.id.PersonaPageTab);
        page = tabPage(activity, MainFragment.TAB_PERSONA).getContentView();
        // One wait covers every separate load: the name, the day's 3.75, the total of 128.5, the
        // three tasks and the visible intro.
        waitFor(() -> "矿工一号".equals(text(page, R.id.tv_personal_name)) && "3.75".equals(text(page, R.id.tv_today_get_biyu)) && "128.5".equals(text(page, R.id.tv_show_sum_money))
                && ((ListView) page.findViewById(R.id.listv_personal_task)).getAdapter().getCount() == 3
                && page.findViewById(R.id.biyu_introduct_ll).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void thePersonalTabShowsTheHeaderTotalsBannerTasksAndIntro() throws Exception {
        Activity activity = openPersonal();
        // A grade of 3 shows with the LV prefix.
        assertEquals("LV .3", text(page, R.id.tv_personal_grade));
        assertEquals("13800000001", text(page, R.id.tv_personal_phone));
        // The sex icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_boy, shadowOf(((ImageView) page.findViewById(R.id.img_personal_sex)).getDrawable())
                .getCreatedFromResId());
        assertEquals("3.75", text(page, R.id.tv_today_get_biyu));
        assertEquals("什么是BIYU", text(page, R.id.what_is_biyu_tv));

        ImageView banner = (ImageView) ((ViewGroup) page.findViewById(R.id.banner_personal)).getChildAt(0);
        // The banner shows a local picture, yet its tap opens the candy activity with id 11.
        assertEquals(R.drawable.ic_wk_banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
        banner.performClick();
        Intent candy = shadowOf(activity).getNextStartedActivity();
        assertEquals(CandyActivityFragment.class.getName(), candy.getStringExtra("fragment"));
        assertEquals("11", candy.getStringExtra(CandyActivityFragment.detailIdExtra));

        GridView grid = page.findViewById(R.id.grid_introduce);
        // The grid's first item is built with getView and clicked directly, and its intent's title
        // names the intro.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("BIYU介绍", shadowOf(activity).getNextStartedActivity().getStringExtra("TitleKey"));
    }

    @Test
    public void theTasksAndEntriesOpenTheirScreensAndTheAwardIsClaimed() throws Exception {
        final Activity activity = openPersonal();
        final ListView tasks = page.findViewById(R.id.listv_personal_task);
        // The first two tasks open screens; the third claims an award instead.
        tasks.performItemClick(null, 0, 0);
        assertEquals(AnswerQuestionFragment.class.getName(), startedScreen(activity));
        tasks.performItemClick(null, 1, 1);
        assertEquals(InviteFriendFragment.class.getName(), startedScreen(activity));
        tasks.performItemClick(null, 2, 2);
        // The task button changes to the claimed text once the server has answered.
        waitFor(() -> "已领取".equals(((android.widget.TextView) tasks.getAdapter().getView(2, null, tasks)
                .findViewById(R.id.tv_task_button)).getText().toString()));
        // The server's gold rises from 128.5 to 148.5, an award of 20.
        assertEquals(148.5, server.player().getDouble("gold"), 0.001);

        int[] entries = {R.id.tv_enter_activitcenter, R.id.ll_personal_info, R.id.ll_mine_wallet, R.id.ll_integral_info};
        Class<?>[] screens = {ActivityCenterFragment.class, PersonalCenterFragment.class, MyWalletFragment.class,
                IntegralInfoFragment.class};
        // Entries and screens are paired by index, so both arrays must keep the same order.
        for (int i = 0; i < entries.length; i++) {
            page.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), startedScreen(activity));
        }
    }
}
