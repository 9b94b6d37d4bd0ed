/*
 * Checks that the candy tab's activity list and the activity-center screen's list show the test
 * server's activities the same way and send taps to the same places. One helper serves both
 * screens: it waits for the list to fill, checks the first row's time text, then clicks each row
 * and reads the intent that the activity recorded. The first row opens the candy detail screen
 * with its id, and the second opens the web view with its link.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.ui.user.candy.CandyActivityFragment;
import com.telralor.game.ui.user.mine.ActivityCenterFragment;
import com.telralor.game.ui.user.webview.CNWebView;
import com.telralor.game.wakuang.R;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class CandyTabTest extends AppTestBase {

    /** Checks the rows of an activity list and what a tap on each opens. */
    private static void checkActivityRows(Activity activity, int listId) throws Exception {
        final ListView list = activity.findViewById(listId);
        // The list fills from the test server after the screen opens, so the count is polled
        // rather than read at once; two is the number of activities the server state holds.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter inflate a fresh row, so this check does not depend
        // on the list having been laid out.
        View row = list.getAdapter().getView(0, null, list);
        // The expected text keeps the exact spacing around the dash and the trailing space, so any
        // change to the row's date format fails here.
        assertEquals("2018-05-01  - 2018-05-31 ",
                ((TextView) row.findViewById(R.id.tv_show_time)).getText().toString());

        // The click passes a null view and only the position, which is all the list's item
        // listener receives here.
        list.performItemClick(null, 0, 0);
        // getNextStartedActivity takes recorded intents off the shadow in order, so each click
        // must be followed by exactly one read to keep clicks and intents paired.
        Intent candy = shadowOf(activity).getNextStartedActivity();
        assertEquals(CandyActivityFragment.class.getName(), candy.getStringExtra("fragment"));
        assertEquals("11", candy.getStringExtra(CandyActivityFragment.detailIdExtra));

        list.performItemClick(null, 1, 1);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(CNWebView.class.getName(), link.getStringExtra("fragment"));
        assertEquals("http://127.0.0.1:8088/static/help.html", link.getStringExtra("UrlKey"));
    }

    @Test
    public void candyTabListsActivitiesThatOpenTheActivityOrItsLink() throws Exception {
        checkActivityRows(openTab(R.id.CandyPageTab), R.id.listv_candy);
    }

    @Test
    public void activityCenterListsTheSameActivities() throws Exception {
        checkActivityRows(open(ActivityCenterFragment.class), R.id.listv_activity);
    }

    @Test
    public void datesWithoutTheirTimeShowWhole() throws Exception {
        // The server state is edited before either screen loads, so both lists read the shortened
        // start date; the expected text then has one space before the dash where the full value
        // gave two.
        server.state.getJSONArray("activities").getJSONObject(0).put("start_date", "2018-05-01");
        // Both screens are opened and checked in one loop, so the same edit covers both lists'
        // formatting.
        for (ListView list : new ListView[] {openTab(R.id.CandyPageTab).findViewById(R.id.listv_candy),
                open(ActivityCenterFragment.class).findViewById(R.id.listv_activity)}) {
            waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("2018-05-01 - 2018-05-31 ", text(list.getAdapter().getView(0, null, list), R.id.tv_show_time));
        }
    }
}
