/*
 * Tests the mining-pool screens: collecting a bubble, leaving a pool, and the create and manage
 * forms, with the fake server's player and pool records checked after each action. openPool fixes
 * the member counts so the header can be checked. The save helper types a pool name and presses a
 * chosen button, since both forms share the name field.
 */
package com.telralor.game.ui.user.miningpool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telralor.game.AppTestBase;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class PoolScreensTest extends AppTestBase {

    private static Activity openPool(int mode, String uuid) {
        // The counts 3 and 10 are passed through to the header, which shows them as 3/10; the mode
        // decides whether quitting really leaves the pool.
        return open(MiningPoolFragment.class, MiningPoolFragment.EXTRA_FROM, mode, MiningPoolFragment.EXTRA_UUID, uuid,
                MiningPoolFragment.EXTRA_COUNT, "3", MiningPoolFragment.EXTRA_TOTAL_COUNT, "10");
    }

    @Test
    public void inMyPoolABubbleIsCollectedAndQuitLeavesThePool() throws Exception {
        server.player().put("joined_pool", "p1");
        final Activity activity = openPool(MiningPoolFragment.MODE_MINE, "p1");
        final ViewGroup bubbles = activity.findViewById(R.id.ll_absolutelayout);
        waitFor(() -> bubbles.getChildCount() == 1 && "128.5".equals(text(activity, R.id.tv_home_gold)));
        assertEquals("3/10", text(activity, R.id.tv_show_count));

        // Collecting the only bubble adds 5 to the balance, taking it from 128.5 to 133.5.
        bubbles.getChildAt(0).findViewById(R.id.ll_random_pao).performClick();
        // Advancing the main looper clock by a second runs anything the click posted with a delay,
        // before the test waits for the new balance.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> "133.5".equals(text(activity, R.id.tv_home_gold)));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_quit_pool).performClick();
        waitFor(activity::isFinishing);
        // Quitting in mine mode clears the player's pool on the server, where it is stored as an
        // empty string rather than removed.
        assertEquals("", server.player().getString("joined_pool"));
    }

    @Test
    public void quittingAPoolOnlyViewedJustCloses() throws Exception {
        server.player().put("joined_pool", "p1");
        Activity activity = openPool(MiningPoolFragment.MODE_VIEW, "p2");
        // In view mode the screen finishes at once, so isFinishing is checked without waiting, and
        // the server record stays at p1.
        activity.findViewById(R.id.tv_quit_pool).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("p1", server.player().getString("joined_pool"));
    }

    /**
     * The create and manage forms use the same name field id, so one helper serves both, and the
     * button id picks which form's save runs.
     */
    private static void save(Activity form, int buttonId, String name) {
        ((EditText) form.findViewById(R.id.edit_creat_pool_name)).setText(name);
        form.findViewById(buttonId).performClick();
    }

    @Test
    public void creatingAPoolChecksTheFormAndUploadsThePicture() throws Exception {
        File file = picture();
        final Activity form = open(CreatMiningPoolFragment.class);
        save(form, R.id.tv_btn_save_creat, "新矿池");
        // With a name but no picture, the picture check fails first; the empty name is tried only
        // once a picture is set.
        assertEquals("矿池头像不能为空!", ShadowToast.getTextOfLatestToast());
        pickPicture(form, R.id.ll_creat_pool_head);
        save(form, R.id.tv_btn_save_creat, "");
        assertEquals("矿池名称不能为空!", ShadowToast.getTextOfLatestToast());

        save(form, R.id.tv_btn_save_creat, "新矿池");
        waitFor(form::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // The new pool is appended after the server's two existing pools, so it sits at index 2.
        JSONObject pool = server.pools().getJSONObject(2);
        assertEquals("新矿池", pool.getString("name"));
        assertEquals("u1001", pool.getString("owner"));
        // Downloading the stored image and comparing its bytes with the picked file shows that the
        // upload reached the server unchanged.
        assertArrayEquals(Files.readAllBytes(file.toPath()), download(pool.getString("image")));
    }

    @Test
    public void managingMyPoolSavesTheForm() throws Exception {
        picture();
        // Pool 1 is given owner u1001, the same owner a newly created pool gets in the test above,
        // before the manage form opens.
        server.pools().getJSONObject(1).put("owner", "u1001");
        Activity form = open(ManageMiningPoolFragment.class);
        pickPicture(form, R.id.ll_creat_pool_head);
        save(form, R.id.tv_btn_save_change, "改名矿池");
        waitFor(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("改名矿池", server.pools().getJSONObject(1).getString("name"));
    }

    private static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop, and each chunk is copied only up
        // to the n bytes actually read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
