/*
 * Exercises the login screen against the test server: a correct login, refusals for a wrong
 * password or empty fields, the link to registration, and the list of saved accounts. fill builds
 * a fresh login activity, types both fields and taps the login button, then returns the activity
 * so each test can read its toasts, result and started intents. After a good login the test checks
 * the account manager, the shared preferences and the ormlite account table, and that neither
 * store keeps the password.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.telralor.game.AppTestBase;
import com.telralor.game.account.UserManager;
import com.telralor.game.logic.crypto.PasswordUtil;
import com.telralor.game.login.AccountEntity;
import com.telralor.game.login.DbHelper;
import com.telralor.game.login.LoginManager;
import com.telralor.game.ui.login.RegisterActivity;
import com.telralor.game.wakuang.R;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private static Activity fill(String account, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        Activity activity = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_account)).setText(account);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        // The click only starts the login; its outcome comes later, so callers wait for it.
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    @Test
    public void theRightPasswordLogsInStoresTheLoginAndClosesTheScreen() throws Exception {
        Activity activity = fill("13800000001", "123456");
        // A successful login finishes the screen, so isFinishing signals that the reply has been
        // handled.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The login of the app's start goes on to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("u1001", UserManager.getInstance().getAccountInfo().uuid);
        // The account number is kept under last_login_accountid in the login preferences.
        assertEquals("13800000001", activity.getSharedPreferences(LoginManager.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("last_login_accountid", ""));
        // Neither the preferences nor the saved accounts keep the password.
        assertFalse(activity.getSharedPreferences(LoginManager.PREFS_NAME, Context.MODE_PRIVATE).getAll()
                .containsValue(PasswordUtil.encrypt("123456")));
        // The account row is written after the login returns, so it is polled with idExists before
        // it is read.
        Dao<AccountEntity, String> accounts = DbHelper.getInstance(activity).getAccountDao();
        waitFor(() -> accounts.idExists("13800000001"));
        // The row keeps the account, but its password field is null.
        assertNull(accounts.queryForId("13800000001").getPassword());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefusedAndTheScreenLinksToRegister() throws Exception {
        Activity activity = fill("13800000001", "654321");
        // A wrong password is refused by the server, so its toast is awaited; the empty-field
        // toasts below show at once, before any request.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        // Each fill builds a new activity; activity still refers to the first one, which the
        // register link below is clicked on.
        fill("", "123456");
        assertEquals("请输入账号!", ShadowToast.getTextOfLatestToast());
        fill("13800000001", "");
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());

        // The register link starts RegisterActivity directly, without a login.
        activity.findViewById(R.id.tv_register_now).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInAccountIsListedAndPickingItFillsTheField() throws Exception {
        // Logging this account in first puts it among the saved accounts that the new screen
        // lists.
        login("13800000002", "123456");
        Activity activity = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        final ListView saved = activity.findViewById(R.id.listv_saved_accounts);
        // The saved-accounts list loads after the screen opens, so its count is polled.
        waitFor(() -> saved.getAdapter().getCount() == 1);
        saved.performItemClick(null, 0, 0);
        assertEquals("13800000002", ((EditText) activity.findViewById(R.id.edit_account)).getText().toString());
    }
}
