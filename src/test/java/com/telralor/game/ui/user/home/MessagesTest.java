/*
 * Tests the system messages screen. The list must show the server's conversations and, after a
 * pull-down refresh, switch to the empty view when the server has none. A row opens its notice in
 * place, with a new title; a long press copies a line of the notice and back returns to the list.
 * Rows must also stay tappable while a refresh is underway. detailRows lets waitFor poll for the
 * notice list before it exists.
 */
package com.telralor.game.ui.user.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.wakuang.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTestBase {


    private static int detailRows(Activity activity) {
        ListView detail = activity.findViewById(R.id.listv_platform_detail);
        // Returns -1 while the notice list is not yet in the activity, so a polling condition
        // stays false instead of throwing.
        return detail == null ? -1 : detail.getAdapter().getCount();
    }

    @Test
    public void messagesListTheServersRowsAndPullingRefreshesThem() throws Exception {
        Activity activity = open(SystemMessagesConversationsFragment.class);
        final ListView list = activity.findViewById(R.id.SwipeListView_smc);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("平台公告", text(row, R.id.tv_smc_title));
        assertEquals("2018-05-02 10:00", text(row, R.id.tv_time));
        assertEquals("挖矿宝新版本上线", text(row, R.id.tv_scrollContent));

        // The server's messages are replaced with an empty array before the pull, so the refresh
        // must end on the empty view with the list gone.
        server.state.put("messages", new JSONArray());
        pullDown(activity.findViewById(R.id.refreshLayout));
        final View empty = activity.findViewById(R.id.ll_nohave_info);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aRowOpensItsNoticeWhoseRowsCopyOnLongPressAndBackReturns() throws Exception {
        Activity activity = open(SystemMessagesConversationsFragment.class);
        final ListView list = activity.findViewById(R.id.SwipeListView_smc);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Clicks position 1 with no view; that conversation's notice has one line.
        list.performItemClick(null, 1, 1);

        waitFor(() -> detailRows(activity) == 1);
        ListView detail = activity.findViewById(R.id.listv_platform_detail);
        TextView title = activity.findViewById(R.id.title_text);
        assertEquals("平台公告", title.getText());
        // Each notice row is itself a TextView, so it is cast directly.
        TextView line = (TextView) detail.getAdapter().getView(0, null, detail);
        assertEquals("糖果活动开始，邀请好友获得手气。", line.getText().toString());
        line.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("糖果活动开始，邀请好友获得手气。", clipboard.getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // Back must restore the list, whose title reads 消息.
        activity.onBackPressed();
        waitFor(() -> "消息".contentEquals(title.getText()));
    }

    @Test
    public void whileARefreshIsUnderwayTheRowsStayTappable() throws Exception {
        Activity activity = open(SystemMessagesConversationsFragment.class);
        final ListView list = activity.findViewById(R.id.SwipeListView_smc);
        waitFor(() -> list.getAdapter().getCount() == 2);
        pullDown(activity.findViewById(R.id.refreshLayout));

        // Right after the pull, the old two rows are still in the adapter, and tapping position 0
        // must open a notice of two lines.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        waitFor(() -> detailRows(activity) == 2);
    }
}
