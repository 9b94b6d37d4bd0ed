/*
 * Tests the QR code screens: the capture screen decoding a code drawn into a raw preview frame,
 * the scan screen that shows, copies and acts on a scanned text, and the promotion page that draws
 * a register or buy code. scan opens QRCodeScan, checks that it asked CaptureActivity for a
 * result, and feeds back the given text, or a cancel for null. showPromotion hosts
 * PromotionQRCodeCreatorFrag in a QRCodeScan screen through FragmentNavigator, and the generated
 * codes are read back with decodeQr. PROMOTION is the prefix that every promotion code's text
 * starts with.
 */
package com.telralor.game.ui.promotioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.telralor.game.AppTestBase;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.qrcode.CaptureActivity;
import com.telralor.game.qrcode.view.CaptureView;
import com.telralor.game.ui.login.RegisterActivity;
import com.telralor.game.ui.user.webview.CNWebView;
import com.telralor.game.ui.user.webview.WebViewBase;
import com.telralor.game.ui.user.widget.QrCodeUtils;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

public class QrCodeScreensTest extends AppTestBase {
    private static final String PROMOTION = PromotionQRCodeCreatorFrag.URL_PREFIX;

    @Test
    public void aCameraFrameWithACodeInsideTheFrameGivesItsText() throws Exception {
        // The camera permission is granted before the screen starts, so it can open the camera
        // that is read through reflection below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview's luminance: white, with a code in the middle, inside the scan frame.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The frame has the size of a YUV 4:2:0 preview: width × height luminance bytes followed
        // by half as many chroma bytes, hence width × height × 3 / 2; only the luminance part is
        // drawn into, and 255 makes it white.
        Arrays.fill(frame, (byte) 255);
        Bitmap code = QrCodeUtils.createQrCodeOfSize("http://example.org/a", 80);
        // The 80-pixel code is centred: for a 640 by 480 preview, left is 280 and top is 200.
        int left = size.width / 2 - 40;
        int top = size.height / 2 - 40;
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 80; x++) {
                // Row top + y of the luminance plane starts at (top + y) × width; the pixel's low
                // byte, its blue channel, stands for its luminance because the code is black and
                // white.
                frame[(top + y) * size.width + left + x] = (byte) (code.getPixel(x, y) & 0xff);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The result arrives later, so the test waits for the screen to finish with the text as
        // its result.
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("http://example.org/a", shadowOf(capture).getResultIntent().getStringExtra("result"));
        // The marks of the points found lie on the code, the view drawing them from its frame's corner.
        CaptureView view = ReflectionHelpers.getField(capture, "captureView");
        List<Object> marks = ReflectionHelpers.getField(view, "ripples");
        assertFalse(marks.isEmpty());
        for (Object mark : marks) {
            // Marks are stored relative to the frame rect, so its left and top are added to get
            // view coordinates.
            float x = view.getFrameRect().left + ReflectionHelpers.<Float>getField(mark, "x");
            float y = view.getFrameRect().top + ReflectionHelpers.<Float>getField(mark, "y");
            // The code's bounds are scaled from preview pixels to view pixels with int arithmetic,
            // so each bound is rounded down; for example, left 280 in a 640-wide preview on a
            // 1080-wide view gives 472.
            assertTrue(x >= left * view.getWidth() / size.width && x <= (left + 80) * view.getWidth() / size.width);
            assertTrue(y >= top * view.getHeight() / size.height && y <= (top + 80) * view.getHeight() / size.height);
        }
    }

    /** Opens the scan screen and hands it the scanner's result. */
    private static Activity scan(String text) {
        Activity screen = open(QRCodeScan.class);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // A null text stands for a cancelled scanner, which the scan screen answers by finishing.
        shadowOf(screen).receiveResult(request.intent, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("result", text));
        return screen;
    }

    @Test
    public void theScanScreenShowsTheTextCopiesItOpensLinksAndPromotionCodes() throws Exception {
        Activity screen = scan("http://example.org/a");
        assertEquals("http://example.org/a", text(screen, R.id.scan_result_tv));
        screen.findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.org/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.visit_btn).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(CNWebView.class.getName(), page.getStringExtra("fragment"));
        assertEquals("http://example.org/a", page.getStringExtra(WebViewBase.EXTRA_URL));

        // 确定 steps back once.
        final int[] backs = {0};
        FragmentRoot scanPage = (FragmentRoot) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The listener counts presses and returns true for each, so exactly one press coming from
        // confirm is expected.
        scanPage.setBackPressListener(true, () -> ++backs[0] > 0);
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals(1, backs[0]);

        Activity plain = scan("hello");
        // A plain text that is not a link leaves the visit button hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.visit_btn).getVisibility());

        // A register promotion code opens registration with its tg_id and register type 1, and the
        // scan screen finishes.
        Activity register = scan(PROMOTION + "{\"tg_id\":\"77\",\"type\":\"register\"}");
        Intent opened = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("register_promotionid"));
        assertEquals(1, opened.getIntExtra("regtype_key", 0));
        assertTrue(register.isFinishing());

        // A code without tg_id and a code of type gift are both refused, showing the invalid-code
        // hint block.
        for (String invalid : new String[] {"{\"type\":\"register\"}", "{\"tg_id\":\"77\",\"type\":\"gift\"}"}) {
            Activity screenOfInvalid = scan(PROMOTION + invalid);
            assertEquals("无效的二维码!", text(screenOfInvalid, R.id.buy_hint_text));
            assertEquals(View.VISIBLE, screenOfInvalid.findViewById(R.id.telralor_qrcode_ll).getVisibility());
        }

        assertTrue(scan(null).isFinishing());
    }

    /** Shows the promotion code page, as a screen that opens it does. */
    private static PromotionQRCodeCreatorFrag showPromotion(int type, String id, NamePairsList buy) {
        // The scan screen serves as the host whose fragment container the page is pushed onto.
        Activity from = open(QRCodeScan.class);
        PromotionQRCodeCreatorFrag page = new PromotionQRCodeCreatorFrag();
        page.setPromotion(type, id);
        page.setBuyParams(buy);
        FragmentNavigator.startFragment((FragmentRoot) ((FragmentActivity) from).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container), page, 0, false);
        // Idling lets the fragment transaction and the page's first view run before its views are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void thePromotionPageShowsTheRegisterOrBuyCodeWithItsHintOrTheFailure() throws Exception {
        PromotionQRCodeCreatorFrag register = showPromotion(PromotionQRCodeCreatorFrag.TYPE_REGISTER, "77", null);
        View view = register.getView();
        // The code image is set later than the view is created, so the test waits for it before
        // decoding.
        waitFor(() -> ((ImageView) view.findViewById(R.id.qrcode_img)).getDrawable() != null);
        Bitmap code = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap();
        assertEquals(PROMOTION + "{\"tg_id\":\"77\",\"type\":\"register\"}", decodeQr(code));
        assertEquals(R.drawable.qrcode_hint_register,
                shadowOf(((ImageView) view.findViewById(R.id.top_hint_img)).getDrawable()).getCreatedFromResId());

        NamePairsList buy = new NamePairsList();
        buy.add("goods", "g1");
        View buyView = showPromotion(PromotionQRCodeCreatorFrag.TYPE_BUY, "78", buy).getView();
        waitFor(() -> ((ImageView) buyView.findViewById(R.id.qrcode_img)).getDrawable() != null);
        // The buy code carries the buy pairs as a nested object after tg_id and type.
        assertEquals(PROMOTION + "{\"tg_id\":\"78\",\"type\":\"buy\",\"buy\":{\"goods\":\"g1\"}}",
                decodeQr(((BitmapDrawable) ((ImageView) buyView.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap()));
        assertEquals(R.drawable.qrcode_hint_buy,
                shadowOf(((ImageView) buyView.findViewById(R.id.top_hint_img)).getDrawable()).getCreatedFromResId());

        // More than a code holds.
        char[] tooLong = new char[5000];
        Arrays.fill(tooLong, 'x');
        NamePairsList huge = new NamePairsList();
        huge.add("goods", new String(tooLong));
        View failed = showPromotion(PromotionQRCodeCreatorFrag.TYPE_BUY, "79", huge).getView();
        assertEquals("唉呀, 二维码生成失败了:(", text(failed, R.id.hint_text));
    }
}
