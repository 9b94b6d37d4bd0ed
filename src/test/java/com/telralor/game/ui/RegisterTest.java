/*
 * Drives the registration screen end to end against the server: form checks that refuse bad input
 * with a toast, the code button's one-second countdown, a wrong code and then the server's real
 * code, and the link back to login. Every attempt goes through fill, which types all three fields
 * and taps register, so the toast read right after it is the one that tap raised.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.account.UserManager;
import com.telralor.game.ui.login.RegisterActivity;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterTest extends AppTestBase {

    /**
     * Sets every field on each call, so no value is left over from an earlier case.
     */
    private static void fill(Activity activity, String phone, String password, String code) {
        ((EditText) activity.findViewById(R.id.edit_regist_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.edit_regist_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_regist_code)).setText(code);
        activity.findViewById(R.id.tv_register).performClick();
    }

    @Test
    public void theFormIsCheckedTheCodeCountsDownAndANewAccountOpensTheMainScreen() throws Exception {
        final Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds phone, password, code and the expected toast: a seven-digit phone, a
        // five-character password, then an empty code, each failing one rule while the fields
        // before it pass.
        String[][] refused = {{"1380000", "123456", "1", "请输入正确的手机号!"}, {"13900000009", "12345", "1", "密码长度不能小于6位!"},
                {"13900000009", "123456", "", "验证码不能为空!"}};
        for (String[] c : refused) {
            fill(activity, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }

        TextView getCode = activity.findViewById(R.id.tv_get_code);
        // No phone is typed here: the field still holds the number from the last refused case, and
        // that is the number the server's code is awaited for.
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        // Idling runs the first tick, which sets the label to 60; one more second of looper time
        // takes it to 59.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60秒后重新获取", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", getCode.getText().toString());
        waitFor(() -> server.vcodes.containsKey("13900000009"));

        // A made-up code is sent first, so the refusal toast is seen before the right code from
        // server.vcodes is used.
        fill(activity, "13900000009", "123456", "000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(activity, "13900000009", "123456", server.vcodes.get("13900000009"));
        waitFor(activity::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        again.findViewById(R.id.tv_login_now).performClick();
        assertTrue(again.isFinishing());
    }
}
