/*
 * Tests the forgot-password flow hosted in CommonFragmentActivity: a code request for a phone, a
 * countdown that survives leaving the screen, and setting a new password. checkCode requests a
 * code, waits until the server has issued one for that phone, types it and confirms, then returns
 * once the title shows the new-password page. The countdown's remaining seconds are kept in
 * LocalStore under ForgetVCode_Time, which is how a new screen picks them up.
 */
package com.telralor.game.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.telralor.game.AppTestBase;
import com.telralor.game.LocalStore;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.logic.crypto.PasswordUtil;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for a code for the phone and answers it, which opens the new-password page. */
    private Activity checkCode(String phone) throws Exception {
        final Activity activity = open(ForgetPassWordFragment.class);
        type(activity, R.id.edit_forget_phone, phone);
        activity.findViewById(R.id.tv_get_code).performClick();
        waitFor(() -> server.vcodes.containsKey(phone));
        type(activity, R.id.edit_forget_code, server.vcodes.get(phone));
        activity.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "设置新密码".equals(text(activity, R.id.title_text)));
        return activity;
    }

    @Test
    public void aCodeForAValidPhoneStartsTheCountdownAndOpensTheNewPasswordPage() throws Exception {
        Activity activity = open(ForgetPassWordFragment.class);
        // A three-digit phone is refused with the phone toast.
        type(activity, R.id.edit_forget_phone, "138");
        activity.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());

        activity = checkCode("13800000001");
        assertTrue(text(activity, R.id.tv_get_code).endsWith("秒后重新获取"));
    }

    @Test
    public void leavingKeepsTheCountdownAndComingBackResumesIt() throws Exception {
        // The plain activity only serves as the context for building the host's intent; it is
        // never set up.
        Activity from = Robolectric.buildActivity(Activity.class).get();
        ActivityController<CommonFragmentActivity> controller = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(from, ForgetPassWordFragment.class.getName())).setup();
        Activity activity = controller.get();
        type(activity, R.id.edit_forget_phone, "13800000001");
        activity.findViewById(R.id.tv_get_code).performClick();
        waitFor(() -> text(activity, R.id.tv_get_code).equals("60秒后重新获取"));
        // Destroying the screen while the countdown shows 60 stores 59 as the seconds left, and
        // the reopened screen resumes from that stored 59.
        controller.pause().stop().destroy();
        assertEquals("59", LocalStore.get("ForgetVCode_Time"));

        Activity again = open(ForgetPassWordFragment.class);
        waitFor(() -> text(again, R.id.tv_get_code).equals("59秒后重新获取"));
    }

    @Test
    public void aNewPasswordIsCheckedAndSaved() throws Exception {
        Activity activity = checkCode("13800000002");
        // Checks run in order: a five-character password fails on length first, then a
        // six-character one that differs from its repeat fails on the match.
        type(activity, R.id.edit_newpassword, "12345");
        type(activity, R.id.edit_checknewpassword, "12345");
        activity.findViewById(R.id.tv_sure).performClick();
        assertEquals("密码长度不能小于6位!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_newpassword, "abcdef");
        activity.findViewById(R.id.tv_sure).performClick();
        assertEquals("密码重新输入错误！", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edit_checknewpassword, "abcdef");
        activity.findViewById(R.id.tv_sure).performClick();
        waitFor(activity::isFinishing);
        // Once the page finishes, the saved password in the server's second player entry must no
        // longer be the encrypted form of 123456.
        assertTrue(!server.players().getJSONObject(1).getString("password").equals(PasswordUtil.encrypt("123456")));
    }
}
