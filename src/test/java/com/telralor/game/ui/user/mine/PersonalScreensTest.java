/*
 * Exercises the personal screens inside the shared test harness: the quiz that gates a gift, the
 * personal center with its cache clearing, navigation and logout, the profile form, the password
 * form, the wallet and income lists, and saving the public-account code. Each test opens a screen,
 * drives it through its views, and checks both the toasts shown and the records the fake server
 * then holds. Navigation is checked two ways. Some clicks start another activity, whose screen
 * class is read back, while others swap the page inside the same activity, which shows only as a
 * title change.
 */
package com.telralor.game.ui.user.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.GameApp;
import com.telralor.game.account.UserManager;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.ui.NewLoginActivity;
import com.telralor.game.wakuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PersonalScreensTest extends AppTestBase {

    /**
     * Replaces the whole text of the field, so passing an empty string clears it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void answersMustBeRightToMoveOnAndTheLastOpensTheGift() throws Exception {
        final Activity activity = open(AnswerQuestionFragment.class);
        waitFor(() -> "挖矿宝里挖到的是什么？".equals(text(activity, R.id.tv_title_question)));
        assertEquals("共2题", text(activity, R.id.tv_show_question_count));
        ((RadioButton) activity.findViewById(R.id.RadioB)).setChecked(true);
        assertEquals("回答错误，请重新选择", ShadowToast.getTextOfLatestToast());
        // A wrong answer keeps the counter on the first question; only the right answer moves it
        // on.
        assertEquals("正在回答第1题", text(activity, R.id.tv_show_now_count));
        ((RadioButton) activity.findViewById(R.id.RadioA)).setChecked(true);
        assertEquals("正在回答第2题", text(activity, R.id.tv_show_now_count));
        assertEquals("怎样提升算力？", text(activity, R.id.tv_title_question));

        ((RadioButton) activity.findViewById(R.id.RadioB)).setChecked(true);
        // The right answer to the last question opens the gift dialog instead of a further
        // question.
        Dialog gift = ShadowDialog.getLatestDialog();
        gift.findViewById(R.id.tv_receive_gift).performClick();
        waitFor(activity::isFinishing);
        assertEquals("领取成功，算力+10", ShadowToast.getTextOfLatestToast());
        // The server's player record is read directly, to show that the +10 reported in the toast
        // was stored and not just displayed.
        assertEquals("40", server.player().getString("power"));
    }

    @Test
    public void personalCenterShowsTheProfileClearsTheCacheAndLogsOut() throws Exception {
        login("13800000001", "123456");
        final Activity activity = open(PersonalCenterFragment.class);
        // Both the profile name and the two menu rows load asynchronously, so the test waits for
        // both before checking anything.
        waitFor(() -> "矿工一号".equals(text(activity, R.id.tv_name))
                && ((ListView) activity.findViewById(R.id.listv_customer)).getAdapter().getCount() == 2);
        assertEquals("当前版本：1.0", text(activity, R.id.tv_show_banben));

        File cached = new File(GameApp.getCachePath("old.txt"));
        // The file is created first so that its disappearance proves clear-cache deleted real
        // contents; createNewFile returns false if the file already existed, which fails the test
        // here.
        assertTrue(cached.createNewFile());
        activity.findViewById(R.id.ll_clear_cache).performClick();
        confirm("是否清除缓存？");
        assertFalse(cached.exists());
        assertEquals("清除缓存完成", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_gongzhongaho).performClick();
        // These two clicks start new activities, so the started screen's class is compared. The
        // password item instead swaps the page inside this activity, so only the title changes,
        // and back returns to the center.
        assertEquals(PersonalShowZxingFragment.class.getName(), startedScreen(activity));
        activity.findViewById(R.id.tv_change_personal_info).performClick();
        assertEquals(ChangePersonalInfoFragment.class.getName(), startedScreen(activity));
        activity.findViewById(R.id.ll_modify_password).performClick();
        waitFor(() -> "修改登录密码".equals(text(activity, R.id.title_text)));
        activity.onBackPressed();
        waitFor(() -> "个人中心".equals(text(activity, R.id.title_text)));

        activity.findViewById(R.id.tv_quit_register).performClick();
        confirm("是否退出登录？");
        waitFor(activity::isFinishing);
        assertEquals(NewLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logging out must both open the login screen and clear the saved account.
        assertFalse(UserManager.getInstance().hasSavedAccount());
    }

    @Test
    public void theProfileFormChecksEachFieldThenUploads() throws Exception {
        picture();
        // The form is opened from the personal center, which shows the new nickname once the form closes.
        ActivityController<CommonFragmentActivity> center = Robolectric.buildActivity(CommonFragmentActivity.class,
                open(PersonalCenterFragment.class).getIntent()).setup();
        waitFor(() -> "矿工一号".equals(text(center.get(), R.id.tv_name)));
        center.get().findViewById(R.id.tv_change_personal_info).performClick();
        // Pausing and stopping the center puts it in the background behind the form, so that
        // restarting and resuming it later lets the test see what it shows on return.
        center.pause().stop();
        // Builds the activity that the center just started, which is the profile form.
        final Activity form = openStarted(center.get());
        waitFor(() -> "矿工一号".equals(text(form, R.id.edit_change_name)));
        form.findViewById(R.id.tv_btn_save_change).performClick();
        // Saving before a picture is picked fails on the avatar, so the picture check comes ahead
        // of the text fields.
        assertEquals("头像不能为空!", ShadowToast.getTextOfLatestToast());
        pickPicture(form, R.id.ll_change_head);
        // Each row pairs the error for an emptied field with the new value typed back in. For
        // example, row 0 clears the nickname, expects its error, then leaves 矿工1 in place, so
        // after the loop all three fields hold new values.
        String[][] emptied = {{"昵称不能为空!", "矿工1"}, {"性别不能为空!", "女"}, {"地区不能为空!", "北京"}};
        int[] fields = {R.id.edit_change_name, R.id.edit_change_sex, R.id.edit_change_address};
        for (int i = 0; i < fields.length; i++) {
            // Only the field under test is empty on each pass, so the toast can only come from
            // that field's own check.
            type(form, fields[i], "");
            form.findViewById(R.id.tv_btn_save_change).performClick();
            assertEquals(emptied[i][0], ShadowToast.getTextOfLatestToast());
            type(form, fields[i], emptied[i][1]);
        }
        form.findViewById(R.id.tv_btn_save_change).performClick();
        waitFor(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("矿工1", server.player().getString("nickname"));
        assertEquals("女", server.player().getString("sex"));
        // The picture must have been uploaded, so the stored link points under the fake server's
        // upload path rather than at a local file.
        assertTrue(server.player().getString("t_pic").startsWith(server.url() + "/upload/"));
        center.restart().resume();
        // The center shows the new nickname once it resumes, after the form has closed.
        waitFor(() -> "矿工1".equals(text(center.get(), R.id.tv_name)));
    }

    @Test
    public void aNewPasswordIsCheckedThenSaved() throws Exception {
        login("13800000002", "123456");
        final Activity activity = open(ModifyPasswordFragment.class);
        type(activity, R.id.edit_newpassword, "abc");
        activity.findViewById(R.id.tv_sure).performClick();
        // Three characters is below the six-character minimum, and this check runs before the two
        // entries are compared.
        assertEquals("密码长度不能小于6位!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_newpassword, "abcdef");
        type(activity, R.id.edit_checknewpassword, "abcdeg");
        activity.findViewById(R.id.tv_sure).performClick();
        assertEquals("密码重新输入错误！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_checknewpassword, "abcdef");
        // The stored value is read before and after, so the test only requires that it changes and
        // does not depend on how the server stores passwords.
        String before = server.players().getJSONObject(1).getString("password");
        activity.findViewById(R.id.tv_sure).performClick();
        waitFor(activity::isFinishing);
        assertFalse(before.equals(server.players().getJSONObject(1).getString("password")));
    }

    @Test
    public void theWalletListsCoinsAndBiyuShowsItsBuyback() throws Exception {
        final Activity activity = open(MyWalletFragment.class);
        final ListView coins = activity.findViewById(R.id.listv_allmoney);
        waitFor(() -> coins.getAdapter().getCount() == 2);
        // performItemClick with a null view still runs the list's item listener for that position;
        // row 0 opens the buyback page inside the same activity.
        coins.performItemClick(null, 0, 0);
        waitFor(() -> "截止时间：2018-12-31".equals(text(activity, R.id.tv_expire)));
        assertEquals("回购", text(activity, R.id.title_text));
        assertEquals("128.5", text(activity, R.id.tv_show_coin_num));
        activity.findViewById(R.id.tv_coin_huigou).performClick();
        // The buyback button only answers with a not-yet-available toast.
        assertEquals("此功能尚未开通，敬请期待!", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        waitFor(() -> "我的钱包".equals(text(activity, R.id.title_text)));
        // Back returns to the wallet list, and row 1 opens the withdrawal page instead.
        coins.performItemClick(null, 1, 1);
        waitFor(() -> "提币".equals(text(activity, R.id.title_text)));
    }

    @Test
    public void incomeShowsGainsAndSpendsInTheirColours() throws Exception {
        final Activity activity = open(IntegralInfoFragment.class);
        final ListView flows = activity.findViewById(R.id.listv_integral);
        waitFor(() -> flows.getAdapter().getCount() == 2);
        TextView gain = flows.getAdapter().getView(0, null, flows).findViewById(R.id.tv_integral_num);
        TextView spend = flows.getAdapter().getView(1, null, flows).findViewById(R.id.tv_integral_num);
        // Gains are prefixed with a plus and coloured #FF6600, and spends with a minus and
        // #313131, so the two rows read "+ 5" and "- 2".
        assertEquals("+ 5", gain.getText().toString());
        assertEquals(Color.parseColor("#FF6600"), gain.getCurrentTextColor());
        assertEquals("- 2", spend.getText().toString());
        assertEquals(Color.parseColor("#313131"), spend.getCurrentTextColor());
    }

    @Test
    public void thePublicAccountCodeSaves() {
        Activity activity = open(PersonalShowZxingFragment.class);
        activity.findViewById(R.id.bigImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_save_pic).performClick();
        // Only the number of files is checked here, and it must be exactly one.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "挖矿宝").listFiles().length);
    }

    @Test
    public void thePublicAccountCodeSaysNothingSavedWhenTheFolderCannotBeMade() throws Exception {
        // Any toast other than the success one passes, so the test pins only that success is not
        // claimed when the folder is missing.
        savePictureWithoutFolder(PersonalShowZxingFragment.class);
        assertNotEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemSettingsShowTheVersionAndOpenThePasswordPage() throws Exception {
        final Activity activity = open(SetSystenFragment.class);
        assertEquals("当前版本：1.0", text(activity, R.id.tv_show_banben));
        activity.findViewById(R.id.ll_modify_password).performClick();
        // The settings page reaches the password form the same way the personal center does, by
        // swapping the page in place.
        waitFor(() -> "修改登录密码".equals(text(activity, R.id.title_text)));
    }
}
