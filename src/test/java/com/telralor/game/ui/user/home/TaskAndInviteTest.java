/*
 * Tests the task screen and the invite-friend screen against the test server. The task screen
 * shows the public-account state from the server's follows_public_account flag and opens the
 * public-account and invite pages, each with its own title. The invite screen shows the totals and
 * builds a share poster whose QR code is decoded and compared with the invite link.
 */
package com.telralor.game.ui.user.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.ui.user.mine.InviteFriendFragment;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode applies to every test here; the last test decodes the pixels of the QR
 * bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskAndInviteTest extends AppTestBase {

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void tasksShowThePublicAccountStateAndOpenTheirPages() throws Exception {
        server.player().put("follows_public_account", true);
        // The imgPath extra gives the task screen a file path.
        final Activity activity = open(TaskFragment.class, "imgPath", "/tmp/share.png");
        final TextView state = activity.findViewById(R.id.tv_gongzhong_show_num);
        // Following the account shows 已完成, while not following shows +10算力 in the next test.
        waitFor(() -> "已完成".contentEquals(state.getText()));

        activity.findViewById(R.id.ll_gongzonghao).performClick();
        waitFor(() -> "关注微信公众号".equals(title(activity)));
        activity.onBackPressed();
        // Back from the public-account page must return to the 增加算力 title before the invite page
        // is opened.
        waitFor(() -> "增加算力".equals(title(activity)));
        activity.findViewById(R.id.ll_invite_friends).performClick();
        waitFor(() -> "邀请好友获利".equals(title(activity)));
    }

    @Test
    public void tasksOfferPowerForThePublicAccountUntilFollowed() throws Exception {
        Activity activity = open(TaskFragment.class, "imgPath", "/tmp/share.png");
        final TextView state = activity.findViewById(R.id.tv_gongzhong_show_num);
        waitFor(() -> "+10算力".contentEquals(state.getText()));
    }

    @Test
    public void inviteFriendsShowsTheTotalsAndSharesTheInviteCode() throws Exception {
        final Activity activity = open(InviteFriendFragment.class);
        final TextView total = activity.findViewById(R.id.tv_receive_total_gold);
        waitFor(() -> "128.5".contentEquals(total.getText()));
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_first_level_count)).getText().toString());

        // The tap is inside the condition, so it repeats until a pop-up window exists.
        waitFor(() -> {
            activity.findViewById(R.id.tv_create_share_pic).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        ImageView code = latestPopup().findViewById(R.id.iv_two_code_shwo);
        // The decoded QR text must be the server's register link with inviter u1001 and type=1.
        assertEquals(server.url() + "/register?inviter=u1001&type=1",
                decodeQr(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }
}
