/*
 * Drives the customer-service screen in Robolectric. It waits for the contact list to load, then
 * checks two rows: the first row's picture copies a handle to the clipboard, and the second starts
 * the dialler. It also checks that the big picture's dialog saves one non-empty file into the
 * app's folder on external storage. A second test checks that no success toast appears when that
 * folder cannot be created.
 */
package com.telralor.game.ui.user.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CustomerServiceTest extends AppTestBase {

    @Test
    public void rowsCopyOrDialAndThePictureSaves() throws Exception {
        Activity activity = open(CustomerServiceFragment.class);
        final ListView list = activity.findViewById(R.id.listv_customer);
        // The rows arrive asynchronously, so the test polls until both are present before asking
        // the adapter for views.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Passing null as the recycled view makes the adapter inflate a fresh row, so the
        // listeners checked are the ones that row sets up.
        View wechat = list.getAdapter().getView(0, null, list);
        assertEquals("微信：", ((TextView) wechat.findViewById(R.id.tv_customer_title)).getText().toString());
        wechat.findViewById(R.id.img_customer_pic).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wakuang_kefu", clipboard.getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        list.getAdapter().getView(1, null, list).findViewById(R.id.img_customer_pic).performClick();
        // ACTION_DIAL only opens the dialler with the number filled in, and Robolectric records
        // the intent instead of starting anything.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        activity.findViewById(R.id.bigImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_save_pic).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "挖矿宝").listFiles();
        // Exactly one file is expected, so the folder must start empty for each test; a
        // zero-length file would mean the picture bytes were never written.
        assertTrue(saved.length == 1 && saved[0].length() > 0);
    }

    @Test
    public void thePictureSaysNothingSavedWhenTheFolderCannotBeMade() throws Exception {
        savePictureWithoutFolder(CustomerServiceFragment.class);
        assertNotEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
