/*
 * Checks the share sheets and QR helpers with real bitmap rendering. The share popup must show a
 * code that decodes back to the link and must share the picture to QQ. The QR popup must load the
 * picture it is given, and a code with the launcher logo added must still decode.
 */
package com.telralor.game.ui.user.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telralor.game.AppTestBase;
import com.telralor.game.ui.user.home.ExchangeMarketFragment;
import com.telralor.game.ui.user.mine.QrCodeSharePopup;
import com.telralor.game.wakuang.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives real pixels, which both PNG encoding and reading a QR code back from
 * a bitmap need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSheetTest extends AppTestBase {
    private static final String LINK = "http://127.0.0.1/invite?u=u1001";

    private static String savedPicture() throws Exception {
        // Every call writes the same file in the cache directory, a blank 40 by 40 PNG, and
        // returns its path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void theSheetShowsTheLinksCodeAndSharesThePicture() throws Exception {
        Activity activity = open(ExchangeMarketFragment.class);
        new SharePopupWindow(activity, savedPicture(), LINK, "3", null)
                .show(activity.findViewById(R.id.fragment_container));
        ImageView code = latestPopup().findViewById(R.id.iv_two_code_shwo);
        // Decoding the shown bitmap proves the code carries the exact link, not just that some
        // image is present.
        assertEquals(LINK, decodeQr(((BitmapDrawable) code.getDrawable()).getBitmap()));

        latestPopup().findViewById(R.id.ll_share_qq).performClick();
        // The share is read back from ShareAction.SHARED, whose last entry is the QQ click just
        // made.
        ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.QQ, shared.platform);
        assertNotNull(shared.image.bitmap);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Sharing dismisses the sheet, so the latest popup is no longer showing.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        new SharePopupWindow(activity, savedPicture(), LINK, "3", null)
                .show(activity.findViewById(R.id.fragment_container));
        latestPopup().findViewById(R.id.ll_close_share).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theQrPopupShowsTheGivenPicture() throws Exception {
        Activity activity = open(ExchangeMarketFragment.class);
        final String picture = savedPicture();
        new QrCodeSharePopup(activity, "file://" + picture, null).show(activity.findViewById(R.id.fragment_container));
        final ImageView image = latestPopup().findViewById(R.id.iv_two_code2);
        waitFor(() -> image.getDrawable() != null);
        // A width of 40 matches the saved picture, showing the popup displays that file.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void qrCodesWithTheLogoReadBackToTheirText() throws Exception {
        Bitmap logo = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.ic_launcher);
        // Size 500 sets the generated bitmap's size, and the added logo must not stop the code
        // from reading back to LINK.
        assertEquals(LINK, decodeQr(QrCodeUtils.createQrCodeWithLogoOfSize(LINK, 500, logo)));
    }
}
