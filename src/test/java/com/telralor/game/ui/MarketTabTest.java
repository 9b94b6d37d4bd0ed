/*
 * Tests the market tab: the coin list with its sorting, the comparison filter, the inner tabs, the
 * banner and message links, opening a coin, paging by pull-up, quick repeated sorts, search and
 * the follow and unfollow swipe menu. openMarket opens the tab, stores the activity, page and list
 * in fields and waits until the list holds the test server's five coins. row binds a fresh holder
 * from the adapter, so text checks need no layout; layOut, drag and latestPopup are used where a
 * test needs real child views or the swipe menu. Every reply arrives asynchronously, so each
 * action is followed by a waitFor on what it should change.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.ui.user.market.MarketDetailFragment;
import com.telralor.game.ui.user.home.SystemMessagesConversationsFragment;
import com.telralor.game.ui.user.webview.CNWebView;
import com.telralor.game.ui.user.webview.WebViewBase;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MarketTabTest extends AppTestBase {
    /** The tab's page in the main screen. */
    private View page;
    /**
     * activity, page and list are set by openMarket and shared by every helper below, so each test
     * calls it first.
     */
    private Activity activity;
    private RecyclerView list;

    private void openMarket() throws Exception {
        activity = openTab(R.id.HangqingPageTab);
        page = tabPage(activity, MainFragment.TAB_MARKET).getContentView();
        list = page.findViewById(R.id.recyclerViewMarket);
        // The adapter may be set only when the first reply arrives, so it is null-checked before
        // its count; five is the number of coins the test server lists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
    }

    /** The row at the position as the list binds it. */
    private static View row(RecyclerView list, int position) {
        // The holder is created for the row's own view type and bound outside any layout.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        // The bound itemView is returned without being attached to the list.
        return holder.itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Sorts by the column, waits for the reply and answers the first row's code. */
    private String sortBy(int column, String firstCode) throws Exception {
        // Each click flips the column's order and sends a new request, so the list is polled until
        // the expected code is on top.
        page.findViewById(column).performClick();
        // The count is checked too, so a list that is only partly filled is not taken as the
        // reply.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && firstCode.equals(rowText(0, R.id.tv_coinNameEN)));
        // Returns the code passed in; the tests use the method only for its wait.
        return firstCode;
    }

    private int iconOf(int id) {
        Drawable drawable = ((ImageView) page.findViewById(id)).getDrawable();
        // An icon is identified by the drawable resource it was created from.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void theMarketListShowsTheChosenTabRowsSortsFiltersAndLinks() throws Exception {
        openMarket();
        TabIndicatorView tabs = page.findViewById(R.id.tab_indicator);
        assertEquals("全部", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_title)).getText().toString());
        // By turnover, most first.
        assertEquals("DOGE", rowText(0, R.id.tv_coinNameEN));
        assertEquals("狗狗币", rowText(0, R.id.tv_coinNameCN));
        // The turnover cell carries its label before the number.
        assertEquals("成交量98000000", rowText(0, R.id.tv_coinMarketValue));
        assertEquals("+5.60%", rowText(0, R.id.tv_coinRiseOrDown));
        // circle_shape7 backs a rising change such as +5.60%, while circle_shape8 below backs a
        // falling one such as -3.40%.
        assertEquals(R.drawable.circle_shape7, shadowOf(row(list, 0).findViewById(R.id.tv_coinRiseOrDown).getBackground())
                .getCreatedFromResId());
        // The ratio cell stays hidden until a coin to compare with is picked.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_pid).getVisibility());

        // Each tap on a column flips its order; the other columns' icons go back to normal.
        sortBy(R.id.tv_newPriceChoosed, "DOGE");
        // The first tap on the price column shows the up icon with DOGE still on top; the second
        // flips to the down icon with BTC, priced 520000.00, on top.
        assertEquals(R.drawable.rise_up_icon, iconOf(R.id.iv_newPrice));
        sortBy(R.id.tv_newPriceChoosed, "BTC");
        assertEquals("520000.00", rowText(0, R.id.tv_coinMarketCurrentValue));
        assertEquals(R.drawable.rise_down_icon, iconOf(R.id.iv_newPrice));
        // Sorting by change resets the price icon to normal and puts EOS, at -3.40%, on top.
        sortBy(R.id.tv_riseChoosed, "EOS");
        assertEquals(R.drawable.rise_normal_icon, iconOf(R.id.iv_newPrice));
        assertEquals(R.drawable.rise_up_icon, iconOf(R.id.iv_riseUPPrice));
        assertEquals("-3.40%", rowText(0, R.id.tv_coinRiseOrDown));
        assertEquals(R.drawable.circle_shape8, shadowOf(row(list, 0).findViewById(R.id.tv_coinRiseOrDown).getBackground())
                .getCreatedFromResId());
        // 成交额 heads the column that sorts by turnover.
        assertEquals("成交额", text(page, R.id.tv_valueChoosed));
        assertEquals("成交量", text(page, R.id.tv_volumeChoosed));
        // Two taps on the turnover column put BTC and then DOGE on top, so the second tap restores
        // the list's first order.
        sortBy(R.id.tv_valueChoosed, "BTC");
        sortBy(R.id.tv_valueChoosed, "DOGE");

        // Comparing with ETH shows each coin's ratio to it.
        AutoCompleteTextView filter = page.findViewById(R.id.sWCoinType);
        // The listener is called directly, so no drop-down has to show; position and id are both
        // the item's index.
        filter.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // After the reload, the last row is BTC and its ratio cell reads |1:20.00.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && rowText(4, R.id.tv_pid).equals("|1:20.00"));
        assertEquals("BTC", rowText(4, R.id.tv_coinNameEN));
        assertEquals("对比ETH", filter.getText().toString());
        // With position 2 the ratio cell hides again once the list reloads.
        filter.getOnItemClickListener().onItemClick(null, null, 2, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 5 && row(list, 4).findViewById(R.id.tv_pid).getVisibility() == View.GONE);

        // The mainstream tab lists its three coins; the followed tab asks a logged-out user to log in.
        tabs.getChildAt(2).performClick();
        // The mainstream tab's reload is polled until its three coins are in.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        tabs.getChildAt(0).performClick();
        // With no login, the followed tab shows no rows and the warm prompt.
        waitFor(() -> list.getAdapter().getItemCount() == 0 && page.findViewById(R.id.ll_warmPrompt).getVisibility() == View.VISIBLE);

        ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0).performClick();
        // The banner's first child starts the web view with the banner's link.
        Intent banner = shadowOf(activity).getNextStartedActivity();
        assertEquals(CNWebView.class.getName(), banner.getStringExtra("fragment"));
        assertEquals("http://www.market.example", banner.getStringExtra(WebViewBase.EXTRA_URL));
        page.findViewById(R.id.tv_message).performClick();
        assertEquals(SystemMessagesConversationsFragment.class.getName(), startedScreen(activity));
    }

    @Test
    public void aRowOpensItsCoinAndPullingUpAsksForTwentyMore() throws Exception {
        openMarket();
        // The row's coin code and the list type travel to the detail screen as extras.
        row(list, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketDetailFragment.class.getName(), detail.getStringExtra("fragment"));
        assertEquals("DOGE", detail.getStringExtra(MarketDetailFragment.EXTRA_BID));
        assertEquals("1", detail.getStringExtra(MarketDetailFragment.EXTRA_TYPE));

        // The page scrolls the whole list, down to its last row.
        layOut(activity.getWindow().getDecorView());
        // After the window is laid out, all five rows are children of the list, so the list itself
        // does not scroll them away; its parent scrolls.
        assertEquals(5, list.getChildCount());
        View last = list.getChildAt(4);
        ((View) list.getParent()).scrollBy(0, last.getBottom());
        Rect shown = new Rect();
        last.getGlobalVisibleRect(shown);
        // A clipped last row would give a visible height smaller than its full height.
        assertEquals(last.getHeight(), shown.height());

        // pullUp acts on the refresh layout, and the load-more raises the tab fragment's pageLimit
        // from 20 to 40, read by reflection.
        pullUp(page.findViewById(R.id.refreshLayout));
        // The count stays at five because the server has no more coins to send.
        waitFor(() -> (int) ReflectionHelpers.getField(tabPage(activity, MainFragment.TAB_MARKET), "pageLimit") == 40 && list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void whileTheListReloadsItsRowsStayAndQuickSortTapsListEachCoinOnceInTheLastOrder() throws Exception {
        openMarket();
        // Laid out so getChildAt returns real rows for the tap below.
        layOut(list);
        // A row tapped while a sort is on its way opens the coin it shows.
        page.findViewById(R.id.tv_newPriceChoosed).performClick();
        // The tap comes before the sort's reply, and the row still opens DOGE, so the rows are not
        // cleared while the reply is pending.
        list.getChildAt(0).performClick();
        assertEquals("DOGE", shadowOf(activity).getNextStartedActivity().getStringExtra(MarketDetailFragment.EXTRA_BID));
        // Tapped again at once, the column lists each coin once, in the last tap's order, after both replies.
        page.findViewById(R.id.tv_newPriceChoosed).performClick();
        // The second tap sends another request while the first may still be pending; the wait ends
        // when the second tap's order, BTC first, shows.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && "BTC".equals(rowText(0, R.id.tv_coinNameEN)));
        // The sleep and idle let any late reply land; five rows with BTC on top afterwards means
        // neither duplicates nor the first tap's order won.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("BTC", rowText(0, R.id.tv_coinNameEN));
    }

    @Test
    public void searchListsMatchesEachTimeAndATapOpensTheCoin() throws Exception {
        openMarket();
        RecyclerView results = page.findViewById(R.id.rvSearch);
        // search types the word and sends an Enter key-down.
        search("coin");
        // The word coin matches three coins in the server's data; shownRows lays the results out
        // before counting.
        waitFor(() -> results.getVisibility() == View.VISIBLE && shownRows(results) == 3);
        search("ETH");
        waitFor(() -> shownRows(results) == 1);
        View first = results.getChildAt(0);
        assertEquals("ETH", ((TextView) first.findViewById(R.id.tv_searchBriefName)).getText().toString());
        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("ETH", detail.getStringExtra(MarketDetailFragment.EXTRA_BID));

        // The soft keyboard's search key sends its action without a key event.
        EditText box = page.findViewById(R.id.et_search_home);
        box.setText("Lite");
        // onEditorAction takes the soft-keyboard path, with no key event, and still lists LTC for
        // the word Lite.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shownRows(results) == 1 && "LTC".equals(text(results.getChildAt(0), R.id.tv_searchBriefName)));
    }

    private void search(String word) {
        EditText box = page.findViewById(R.id.et_search_home);
        box.setText(word);
        // Only a key-down is sent, so the search must start on key-down.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void followingFromTheSwipeMenuNeedsLoginAndUnfollowingReloadsTheFollowedList() throws Exception {
        openMarket();
        // Logged out, the first menu button answers with the login prompt, and once that is
        // confirmed the login screen starts.
        swipeMenu(0).getChildAt(0).performClick();
        confirm("您还没有登录哦！请登录~");
        assertEquals(NewLoginFragment.class.getName(), startedScreen(activity));

        login("13800000001", "123456");
        // Rows 0 and 1 are followed in turn; the toast is reset each time, so the second wait
        // cannot pass on the first toast.
        for (int i = 0; i < 2; i++) {
            swipeMenu(i).getChildAt(0).performClick();
            waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        // optional is the player's followed coins on the server, one key per coin; the object
        // itself is kept, so the waits see it change.
        JSONObject followed = server.player().getJSONObject("optional");
        // Following also turns on the coin's price notices, once the add is done.
        waitFor(() -> followed.optInt("DOGE") == 1 && followed.optInt("EOS") == 1);

        // The second menu button unfollows the first row, DOGE.
        swipeMenu(0).getChildAt(1).performClick();
        waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        // The reload is the chosen tab's list; the followed tab lists what is left.
        assertEquals(1, followed.length());
        // The progress bar hides when the reload ends; the list shown is still the all tab's, with
        // five coins and DOGE on top.
        waitFor(() -> activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("DOGE", rowText(0, R.id.tv_coinNameEN));
        ((ViewGroup) page.findViewById(R.id.tab_indicator)).getChildAt(0).performClick();
        // The followed tab now lists EOS alone.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && "EOS".equals(rowText(0, R.id.tv_coinNameEN)));

        // Logged out, the empty followed list shows the login prompt alone.
        swipeMenu(0).getChildAt(1).performClick();
        // With no followed coins left while logged in, the list is empty and the no-data view
        // shows.
        waitFor(() -> list.getAdapter().getItemCount() == 0 && page.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
        final boolean[] out = {false};
        // logout reports through a callback, and the test waits for it before switching tabs.
        UserManager.getInstance().logout(code -> out[0] = true);
        waitFor(() -> out[0]);
        ((ViewGroup) page.findViewById(R.id.tab_indicator)).getChildAt(0).performClick();
        // Logged out, the followed tab shows the login prompt while the no-data view stays hidden.
        waitFor(() -> page.findViewById(R.id.ll_warmPrompt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.ll_noData).getVisibility());
    }

    /** Lays the list's rows out as the next frame does; answers how many it shows. */
    private static int shownRows(RecyclerView list) {
        // RecyclerView creates its children only in layout, so they must be laid out before
        // counting.
        layOut(list);
        return list.getChildCount();
    }

    /** Drags the row left and answers its menu's buttons. */
    private ViewGroup swipeMenu(int position) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() > position);
        layOut(list);
        View row = list.getChildAt(position);
        // The drag starts 10 pixels in from the row's right edge at its middle height and moves
        // 200 pixels left.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        drag(list, x, y, x - 200, y);
        // The menu shows in a pop-up window whose root holds the buttons: child 0 follows and
        // child 1 unfollows.
        return (ViewGroup) latestPopup();
    }
}
