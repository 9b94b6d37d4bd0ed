/*
 * Tests the candy activity screens against the test server by opening each fragment through open
 * with its extras given as key and value pairs, then waiting for the asynchronous loads before
 * asserting. The activity screen is checked first: the luck value, three tabs that share one
 * ListView, the invite link copied to the clipboard, and the poster pop-up. The rules screen must
 * save its picture, and say nothing of success when the folder cannot be made. The detail screen's
 * share board must both share and report a cancel. rows and rowText read the list's adapter, so
 * they check bound data whatever the layout.
 */
package com.telralor.game.ui.user.candy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.wakuang.R;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CandyActivityTest extends AppTestBase {

    /**
     * Counts rows through the adapter rather than the child views, so the result does not depend
     * on layout; each tab refills this same list, so the count always belongs to the tab currently
     * selected.
     */
    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listv_candy_activity)).getAdapter().getCount();
    }

    /**
     * Builds a fresh row view for the position, with no recycled view, and reads the TextView with
     * the given id; an id missing from the row ends in a NullPointerException rather than an empty
     * string.
     */
    private static String rowText(Activity activity, int position, int id) {
        ListView list = activity.findViewById(R.id.listv_candy_activity);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void candyActivityShowsMyLuckItsTabsAndSharesTheInvite() throws Exception {
        final Activity activity = open(CandyActivityFragment.class, CandyActivityFragment.detailIdExtra, "11");
        final TextView luck = activity.findViewById(R.id.tv_my_shouqi);
        // Waits for both the luck text and the single row of the default tab, because the row is
        // read right after.
        waitFor(() -> "20点".contentEquals(luck.getText()) && rows(activity) == 1);
        assertEquals("已邀请2人", rowText(activity, 0, R.id.tv_show_count_shouqi));

        activity.findViewById(R.id.rad_ranking).performClick();
        waitFor(() -> rows(activity) == 2);
        assertEquals("138****0001", rowText(activity, 0, R.id.tv_show_phone));

        activity.findViewById(R.id.rad_liaojie).performClick();
        waitFor(() -> rows(activity) == 2);
        assertEquals("什么是手气", rowText(activity, 0, R.id.tv_show_know_title));

        // The tap is inside the condition, so every evaluation taps again until some toast has
        // been shown.
        waitFor(() -> {
            activity.findViewById(R.id.tv_fuzhi).performClick();
            return ShadowToast.getTextOfLatestToast() != null;
        });
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied invite link carries type=2 here, while the invite-friend screen in
        // TaskAndInviteTest encodes type=1 for the same inviter.
        assertEquals(server.url() + "/register?inviter=u1001&type=2", clipboard.getText().toString());

        waitFor(() -> {
            activity.findViewById(R.id.img_build_my_haibao).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        // Only checks that the QR image got a drawable; TaskAndInviteTest decodes its content.
        ImageView code = latestPopup().findViewById(R.id.iv_two_code_shwo);
        assertTrue(code.getDrawable() != null);

        activity.findViewById(R.id.tv_show_ruler).performClick();
        waitFor(() -> "活动规则".contentEquals(((TextView) activity.findViewById(R.id.title_text)).getText()));
    }

    @Test
    public void theFirstTapOnTheLastTabShowsIt() throws Exception {
        final Activity activity = open(CandyActivityFragment.class, CandyActivityFragment.detailIdExtra, "11");
        waitFor(() -> rows(activity) == 1);
        activity.findViewById(R.id.rad_liaojie).performClick();
        waitFor(() -> rows(activity) == 2);
    }

    @Test
    public void activityRulesSaveTheirPicture() {
        Activity activity = open(CandyActivityRulerFragment.class);
        activity.findViewById(R.id.bigImage).performClick();
        // Tapping the big picture opens a dialog whose save entry writes into the 挖矿宝 folder; the
        // count of one assumes that folder starts empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_save_pic).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "挖矿宝").listFiles().length);
    }

    @Test
    public void activityRulesSayNothingSavedWhenTheFolderCannotBeMade() throws Exception {
        savePictureWithoutFolder(CandyActivityRulerFragment.class);
        assertNotEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void candyDetailShowsItsTextAndSharesThroughTheBoard() throws Exception {
        // The content extra holds a backslash followed by n, and the assertion expects a real line
        // break, so the screen must turn those two characters into a newline.
        final Activity activity = open(CandyDetailFragment.class, "activityUrl", "", "ActivityContent", "第一行\\n第二行");
        assertEquals("第一行\n第二行",
                ((TextView) activity.findViewById(R.id.tv_show_candy_detail_context)).getText().toString());
        waitFor(() -> {
            activity.findViewById(R.id.tv_btn_invite_friend).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        // SHARED keeps growing across shares, so the test compares against the size taken just
        // before.
        int before = ShareAction.SHARED.size();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(before + 1, ShareAction.SHARED.size());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // This second board is dismissed without a pick; idling the main looper runs the pending
        // dismiss work, after which the cancel toast is expected.
        activity.findViewById(R.id.tv_btn_invite_friend).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享取消！", ShadowToast.getTextOfLatestToast());
    }
}
