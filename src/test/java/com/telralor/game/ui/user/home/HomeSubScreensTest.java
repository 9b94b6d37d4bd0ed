/*
 * Tests three home sub-screens against the test server. The exchange list must show the server's
 * rows, or fall back to an empty view and a toast when the server is stopped. The miner's guide
 * must save its picture through a bottom sheet that can also be cancelled. The public-account
 * claim must be refused or granted by the server's follows_public_account flag. Each test opens
 * its fragment through open and waits for asynchronous results before asserting.
 */
package com.telralor.game.ui.user.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HomeSubScreensTest extends AppTestBase {

    @Test
    public void exchangeDetailsShowTheServersRows() throws Exception {
        Activity activity = open(ExchangeMarketFragment.class);
        final ListView list = activity.findViewById(R.id.listv_exchange_market);
        // Three rows are loaded; only positions 1 and 2 are inspected.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("兑换详情", ((TextView) activity.findViewById(R.id.title_text)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_nohave_info).getVisibility());

        View first = list.getAdapter().getView(1, null, list);
        assertEquals("BIYU", text(first, R.id.tv_change_bid));
        assertEquals("币鱼", text(first, R.id.tv_change_completename));
        // Prices show three decimals, as in 1.235 here and 12.500 in the next row.
        assertEquals("1.235", text(first, R.id.tv_change_price));
        assertEquals("1:50", text(first, R.id.tv_bili));
        // The row is expected to show the pictures_no drawable.
        assertEquals(R.drawable.pictures_no, shadowOf(((ImageView) first.findViewById(R.id.img_change_image))
                .getDrawable()).getCreatedFromResId());
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("12.500", text(second, R.id.tv_change_price));
        // When a row has no known ratio, it is shown as 1:???.
        assertEquals("1:???", text(second, R.id.tv_bili));
    }

    @Test
    public void exchangeDetailsWithoutServerShowTheEmptyViewAndAToast() throws Exception {
        // The server is stopped before the screen opens, so its request fails; the empty view must
        // show, the list must hide, and the toast must read 未知错误.
        server.stop();
        Activity activity = open(ExchangeMarketFragment.class);
        final View empty = activity.findViewById(R.id.ll_nohave_info);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.listv_exchange_market).getVisibility());
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void minersGuideSavesItsPicture() throws Exception {
        Activity activity = open(MiningRulerFragment.class);
        activity.findViewById(R.id.tv_btn_speed).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Saving closes the sheet and must leave exactly one non-empty .jpg in the 挖矿宝 folder,
        // which assumes the folder starts empty.
        sheet.findViewById(R.id.ll_save_pic).performClick();

        assertFalse(sheet.isShowing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "挖矿宝").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);

        // A second sheet is opened only to check that cancel closes it.
        activity.findViewById(R.id.tv_btn_speed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_cancle).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void publicAccountClaimAsksTheServer() throws Exception {
        Activity activity = open(GongZonghaoFragment.class);
        activity.findViewById(R.id.tv_get_suanli).performClick();
        // Without the flag set, the server refuses the claim; once it is set to true, the same tap
        // is granted.
        waitFor(() -> "暂未关注公众号不能领取!".equals(ShadowToast.getTextOfLatestToast()));

        server.player().put("follows_public_account", true);
        activity.findViewById(R.id.tv_get_suanli).performClick();
        waitFor(() -> "领取成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

}
