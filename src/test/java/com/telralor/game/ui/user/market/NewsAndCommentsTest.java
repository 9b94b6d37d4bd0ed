/*
 * Tests the news article screen and the comment list against the test server. The article must
 * show its HTML in a web view and count its read, ask for login before collecting, then collect
 * and uncollect, open its comments and share. The comment list must show sections, fold replies,
 * take a reply and a comment, and grow its page size on a pull-up. It must also stay free of
 * duplicates when a second pull-up overtakes the first. Reply folding and row binding reuse
 * MarketDetailTest's helpers.
 */
package com.telralor.game.ui.user.market;

import static com.telralor.game.ui.user.market.MarketDetailTest.row;
import static com.telralor.game.ui.user.market.MarketDetailTest.shownReplies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.wakuang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.time.Duration;

public class NewsAndCommentsTest extends AppTestBase {

    /** The page as the web view reads what it was given: base64, or else a data URL, which ends at a '#'. */
    private static String shown(WebView page) throws Exception {
        String data = shadowOf(page).getLastLoadData().data;
        // Data that is not base64 is cut at the first '#' and then URL-decoded; a stray '%' not
        // followed by two hex digits makes URLDecoder throw.
        return "base64".equals(shadowOf(page).getLastLoadData().encoding) ? new String(Base64.decode(data, Base64.DEFAULT), "UTF-8")
                : URLDecoder.decode(data.split("#")[0], "UTF-8");
    }

    @Test
    public void theArticleShowsCountsItsReadAndIsCollectedCommentedAndShared() throws Exception {
        final JSONObject article = server.state.getJSONObject("market").getJSONArray("news").getJSONObject(0);
        // The added paragraph holds both a '#' and a '%', so its text passes the check only if the
        // screen loads the page in a form where neither a raw '#' ends the decoded text nor a raw
        // '%' before '<' breaks the decoding.
        article.put("content", article.getString("content") + "<p style=\"color:#e33\">本周涨幅 5%</p>");
        final Activity activity = open(MarketNewsDetailFragment.class, MarketNewsDetailFragment.EXTRA_ID, "a1");
        final WebView page = activity.findViewById(R.id.webViewInfomationDetail);
        // Waits for the page to be loaded and for the server's reading count to reach 121; the
        // screen is then expected to show 1 in tv_readNum.
        waitFor(() -> shadowOf(page).getLastLoadData() != null && article.getString("reading").equals("121"));
        assertTrue(shown(page).contains("比特币算力创新高"));
        assertTrue(shown(page).contains("全网算力本周再创新高"));
        assertTrue(shown(page).contains("本周涨幅 5%"));
        assertEquals("1", text(activity, R.id.tv_readNum));

        activity.findViewById(R.id.ll_collect).performClick();
        // Without a login, collecting asks for login, and confirming starts the login screen.
        confirm("您还没有登录哦！请登录~");
        assertEquals(NewLoginFragment.class.getName(), startedScreen(activity));

        login("13800000001", "123456");
        activity.findViewById(R.id.ll_collect).performClick();
        // The collected state shows at once; the server's enshrined record is then awaited, and
        // uncollecting empties it again.
        assertEquals("已收藏", text(activity, R.id.tv_noCollect));
        assertEquals(R.drawable.market_news_collect_fous,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_newsCollect)).getDrawable()).getCreatedFromResId());
        waitFor(() -> server.player().has("enshrined") && server.player().getJSONObject("enshrined").has("a1"));
        activity.findViewById(R.id.ll_collect).performClick();
        assertEquals("收藏", text(activity, R.id.tv_noCollect));
        waitFor(() -> server.player().getJSONObject("enshrined").length() == 0);

        activity.findViewById(R.id.ll_message).performClick();
        // The message button opens the comment list for the article id a1.
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentListFragment.class.getName(), comments.getStringExtra("fragment"));
        assertEquals("a1", comments.getStringExtra(CommentListFragment.extraKey));

        activity.findViewById(R.id.ll_share).performClick();
        // Item 0 of the share dialog must report 分享成功.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCommentListShowsSectionsFoldsRepliesAndTakesCommentsRepliesAndMore() throws Exception {
        login("13800000001", "123456");
        // A comment without replies may come with replies null.
        server.state.getJSONObject("market").getJSONArray("comments").getJSONObject(1).put("replys", JSONObject.NULL);
        final Activity activity = open(CommentListFragment.class, CommentListFragment.extraKey, "BTC");
        final RecyclerView list = activity.findViewById(R.id.rvComment);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        layOut(activity.getWindow().getDecorView());
        assertEquals("热门评论", text(row(list, 0), R.id.tv_title));
        View hot = row(list, 1);
        assertEquals("长期看好", text(hot, R.id.tv_commentContent));
        // The commenter's phone number shows masked.
        assertEquals("138****0002", text(hot, R.id.tv_commentPhoneNum));
        LinearLayout replies = hot.findViewById(R.id.ll_addReplay);
        TextView more = hot.findViewById(R.id.tv_more);
        assertEquals(5, shownReplies(replies));
        more.performClick();
        assertEquals(7, shownReplies(replies));
        assertEquals("收起", more.getText().toString());
        more.performClick();
        assertEquals(5, shownReplies(replies));
        assertEquals("查看更多", more.getText().toString());

        // Replying to the second reply still appends to the first comment's replies at index 7.
        MarketDetailTest.reply(replies.getChildAt(1), "同意");
        JSONArray comments = server.state.getJSONObject("market").getJSONArray("comments");
        assertEquals("同意", comments.getJSONObject(0).getJSONArray("replys").getJSONObject(7).getString("content"));
        waitFor(() -> list.getAdapter().getItemCount() == 5
                && ((LinearLayout) row(list, 1).findViewById(R.id.ll_addReplay)).getChildCount() == 8);

        activity.findViewById(R.id.send_msg_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_inputCommentContent)).setText("好消息");
        activity.findViewById(R.id.send_msg_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0 && "我的评论".equals(text(row(list, 0), R.id.tv_title)));
        assertEquals("好消息", text(row(list, 1), R.id.tv_commentContent));
        // The row laid out for the hot comment, with its 查看更多, now shows my comment, which has no replies.
        layOut(activity.getWindow().getDecorView());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_more).getVisibility());

        final Object screen = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // pageSize is private and is read by reflection; one pull-up must add 20 to it.
        final int shown = ReflectionHelpers.getField(screen, "pageSize");
        pullUp(activity.findViewById(R.id.refreshLayout));
        waitFor(() -> (int) ReflectionHelpers.getField(screen, "pageSize") == shown + 20 && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void pullingUpAgainBeforeTheReplyShowsEachCommentOnce() throws Exception {
        final Activity activity = open(CommentListFragment.class, CommentListFragment.extraKey, "BTC");
        final RecyclerView list = activity.findViewById(R.id.rvComment);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        layOut(activity.getWindow().getDecorView());
        // A one-element array lets the observer, an anonymous class, change the count.
        final int[] shown = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0]++;
            }
        });
        // The server answers neither pull before the second; the list scrolls meanwhile.
        synchronized (server) {
            pullUp(activity.findViewById(R.id.refreshLayout));
            list.scrollBy(0, list.getHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            pullUp(activity.findViewById(R.id.refreshLayout));
        }
        // After both answers, the adapter is notified twice but still holds five comments, so the
        // second page was not appended twice.
        waitFor(() -> shown[0] == 2);
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
