/*
 * Tests the coin market detail screen opened for BTC. It covers the day, week and month charts and
 * a long press that shows one day, the brief, news and comment lists, likes, replies and new
 * comments, following the coin from the title bar, and the amount formatter. openCoin waits until
 * the date shows today, which marks the load as done. row, shownReplies and reply are shared with
 * NewsAndCommentsTest. reply needs a logged-in user and a reply row whose click opens the confirm
 * pop-up.
 */
package com.telralor.game.ui.user.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.wakuang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

public class MarketDetailTest extends AppTestBase {

    /** The row at the position as the list binds it. */
    static View row(RecyclerView list, int position) {
        // Creates a holder of the position's view type and binds it, so the row is read whatever
        // the layout. Later checks use findViewHolderForAdapterPosition to look at the row
        // actually laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** How many of the box's replies show. */
    static int shownReplies(ViewGroup box) {
        // Hidden replies stay children of the box, so the child count (8 after a reply) can differ
        // from the count shown (5 or 7).
        int shown = 0;
        for (int i = 0; i < box.getChildCount(); i++) {
            shown += box.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /** Replies to the reply row through the pop-up it opens, and waits for the reply to be taken. */
    static void reply(View replyRow, String text) throws Exception {
        replyRow.performClick();
        ((EditText) latestPopup().findViewById(R.id.confirm_tip)).setText(text);
        latestPopup().findViewById(R.id.confirm_ok).performClick();
        waitFor(() -> "您已回复！！！！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String daysAgo(int days) {
        // The long literal keeps days times the milliseconds in a day from overflowing int: 99
        // days are 8,553,600,000 ms, beyond 2,147,483,647. The date uses the default time zone
        // with Locale.ROOT digits.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private Activity openCoin() throws Exception {
        final Activity activity = open(MarketDetailFragment.class, MarketDetailFragment.EXTRA_BID, "BTC",
                MarketDetailFragment.EXTRA_TYPE, "1");
        waitFor(() -> daysAgo(0).equals(text(activity, R.id.tv_date)));
        return activity;
    }

    @Test
    public void theChartShowsDaysWeeksAndMonthsAndALongPressShowsThatDay() throws Exception {
        final Activity activity = openCoin();
        assertEquals("¥ 520000.0", text(activity, R.id.tv_totalPrice));
        final String dayVolume = text(activity, R.id.tv_volumePrice);
        // Layout gives the chart its size, so the touch at x=1 lands on its left end.
        layOut(activity.getWindow().getDecorView());
        // The day chart shows its hundred days: its left end is 99 days ago.
        final ViewPager pager = activity.findViewById(R.id.viewpage_kline);
        View chart = ((ViewGroup) pager.getChildAt(0).findViewById(R.id.kLineLayout)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A press is held for a second of looper time; the date must then show the day under the
        // finger, which is 99 days ago.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(daysAgo(99), text(activity, R.id.tv_date));
        // The press is released so the chart stops showing the picked day.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 10, 0));

        ((RadioButton) activity.findViewById(R.id.rbWeekK)).setChecked(true);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xff4284fe, ((RadioButton) activity.findViewById(R.id.rbWeekK)).getCurrentTextColor());
        assertEquals(0xff979797, ((RadioButton) activity.findViewById(R.id.rbDayK)).getCurrentTextColor());
        waitFor(() -> !dayVolume.equals(text(activity, R.id.tv_volumePrice)));
        // The link works both ways: turning the pager to page 2 must check the month button.
        pager.setCurrentItem(2);
        assertEquals(true, ((RadioButton) activity.findViewById(R.id.rbMonthK)).isChecked());
    }

    @Test
    public void theDetailListsTheBriefNewsAndCommentsThatCanBeLikedRepliedAndWritten() throws Exception {
        // Login is needed because this test likes, replies and comments.
        login("13800000001", "123456");
        // A comment without replies may come with replies null.
        server.state.getJSONObject("market").getJSONArray("comments").getJSONObject(1).put("replys", JSONObject.NULL);
        final Activity activity = openCoin();
        final RecyclerView brief = activity.findViewById(R.id.rv_brief);
        final RecyclerView news = activity.findViewById(R.id.rv_news);
        final RecyclerView comments = activity.findViewById(R.id.rv_comments);
        waitFor(() -> brief.getAdapter().getItemCount() == 1 && news.getAdapter().getItemCount() == 2
                && comments.getAdapter().getItemCount() == 5);
        layOut(activity.getWindow().getDecorView());
        for (RecyclerView list : new RecyclerView[] {brief, news, comments}) {
            // The last laid-out row of each list must span the list's full width.
            assertEquals(list.getWidth(), list.getChildAt(list.getChildCount() - 1).getWidth());
        }
        assertEquals("Bitcoin", text(row(brief, 0), R.id.tv_briefENName));
        View article = row(news, 0);
        assertEquals("比特币算力创新高", text(article, R.id.tv_newsTitle));
        article.performClick();
        // Tapping an article starts an activity whose extras name MarketNewsDetailFragment and the
        // article id a1.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketNewsDetailFragment.class.getName(), opened.getStringExtra("fragment"));
        assertEquals("a1", opened.getStringExtra(MarketNewsDetailFragment.EXTRA_ID));

        // Hot comments first: the first has seven replies, five shown until 查看更多.
        assertEquals("热门评论", text(row(comments, 0), R.id.tv_title));
        // Row 0 is the 热门评论 header and row 1 the hot comment.
        View hot = row(comments, 1);
        assertEquals("长期看好", text(hot, R.id.tv_coinType));
        LinearLayout replies = hot.findViewById(R.id.ll_addReplay);
        TextView more = hot.findViewById(R.id.tv_more);
        assertEquals(5, shownReplies(replies));
        more.performClick();
        assertEquals(7, shownReplies(replies));
        assertEquals("收起", more.getText().toString());
        more.performClick();
        assertEquals(5, shownReplies(replies));
        // The comment at row 3 has no 查看更多.
        assertEquals(View.GONE, row(comments, 3).findViewById(R.id.tv_more).getVisibility());

        ImageView like = hot.findViewById(R.id.iv_priseIcon);
        like.performClick();
        // The like count rises to 2 on the row at once, before the server has answered.
        assertEquals("2", text(hot, R.id.tv_givePriseNum));
        final JSONArray likes = server.state.getJSONObject("market").getJSONArray("comments").getJSONObject(0).getJSONArray("likes");
        // The like reloads the comments; the reply waits for that.
        waitFor(() -> likes.length() == 2 && comments.getAdapter().getItemCount() == 5
                && "2".equals(text(row(comments, 1), R.id.tv_givePriseNum)));

        // The reply is appended to the first comment's replies at index 7, making eight reply rows
        // once the list reloads.
        reply(replies.getChildAt(0), "说得对");
        JSONArray all = server.state.getJSONObject("market").getJSONArray("comments");
        assertEquals("说得对", all.getJSONObject(0).getJSONArray("replys").getJSONObject(7).getString("content"));
        waitFor(() -> comments.getAdapter().getItemCount() == 5
                && ((LinearLayout) row(comments, 1).findViewById(R.id.ll_addReplay)).getChildCount() == 8);

        // Sending with an empty field is refused with 请输入内容.
        activity.findViewById(R.id.send_msg_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_newsComment)).setText("继续持有");
        activity.findViewById(R.id.send_msg_btn).performClick();
        waitFor(() -> "您已评论".equals(ShadowToast.getTextOfLatestToast()));
        // After the new comment, the list starts with the 我的评论 section, and the new comment sits
        // at row 1.
        waitFor(() -> comments.getAdapter().getItemCount() > 0 && "我的评论".equals(text(row(comments, 0), R.id.tv_title)));
        assertEquals("继续持有", text(row(comments, 1), R.id.tv_coinType));
        // The row laid out for the hot comment, with its 查看更多, now shows mine, which has no replies.
        layOut(activity.getWindow().getDecorView());
        assertEquals(View.GONE, comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_more).getVisibility());

        // A like of another comment is a like of its own.
        View other = row(comments, 6);
        other.findViewById(R.id.iv_priseIcon).performClick();
        assertEquals("1", text(other, R.id.tv_givePriseNum));
        final JSONArray otherLikes = server.state.getJSONObject("market").getJSONArray("comments").getJSONObject(1).getJSONArray("likes");
        waitFor(() -> otherLikes.length() == 1);
    }

    @Test
    public void theTitleBarFollowsAndUnfollowsTheCoin() throws Exception {
        login("13800000001", "123456");
        Activity activity = openCoin();
        final ImageView follow = activity.findViewById(R.id.title_right_icon);
        follow.performClick();
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.collect_detail_icon_yellow);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(true, server.player().getJSONObject("optional").has("BTC"));
        follow.performClick();
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.collect_detail_white_icon);
        assertEquals(0, server.player().getJSONObject("optional").length());
    }

    @Test
    public void amountsOfFiveDigitsOrMoreShowInWanAndOfNineOrMoreInYi() {
        // The cases show truncation, not rounding: 123456 is 12.3456万, shown as 12.34, and
        // 99999999 is 9999.9999万, shown as 9999.99 rather than 10000.00; 123456789.5 becomes
        // 1.23亿. formatYi gives 150000000 as 1.50.
        AmountFormatter formatter = new AmountFormatter();
        String[][] cases = {{"1234", "1234.00"}, {"123456", "12.34万"}, {"123456789.5", "1.23亿"}, {"99999999", "9999.99万"}};
        for (String[] c : cases) {
            formatter.setValue(c[0]);
            assertEquals(c[1], formatter.format(2));
        }
        assertEquals("1.50", AmountFormatter.formatYi(150000000L));
    }
}
