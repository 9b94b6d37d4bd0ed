/*
 * Tests LoginManager through UserManager against the server: auto-login from the stored login,
 * logout clearing it, the thirty-day validity of auto-login, and the list of saved accounts. Each
 * asynchronous call reports through a callback that sets a flag or slot, which waitFor polls.
 * callback() builds one AccountCallback whose every method marks the same flag, so save, query and
 * delete can each be awaited.
 */
package com.telralor.game.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telralor.game.AppTestBase;
import com.telralor.game.account.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginManagerTest extends AppTestBase {

    private static LoginManager manager() {
        // Each test starts with a fresh UserManager from AppTestBase, so this is a new
        // LoginManager for the current application.
        return UserManager.getInstance().getLoginManager();
    }

    @Test
    public void autoLoginRepeatsTheStoredLoginWithoutAPassword() throws Exception {
        // A Boolean slot, so null can mean no answer yet, apart from true and false.
        final Boolean[] result = {null};
        UserManager.getInstance().autoLogin((ok, info, msg) -> result[0] = ok);
        // Without a stored login the answer is checked with no wait, so it must arrive during the
        // call.
        assertEquals(Boolean.FALSE, result[0]);

        login("13800000002", "123456");
        // Blanking the uuid before auto-login shows that the value read afterwards came back from
        // a fresh login.
        UserManager.getInstance().getAccountInfo().uuid = "";
        result[0] = null;
        UserManager.getInstance().autoLogin((ok, info, msg) -> result[0] = ok);
        waitFor(() -> result[0] != null);
        assertTrue(result[0]);
        assertEquals("u2001", UserManager.getInstance().getAccountInfo().uuid);
    }

    @Test
    public void logoutResetsTheStoredLogin() throws Exception {
        login("13800000001", "123456");
        final int[] result = {-1};
        UserManager.getInstance().logout(code -> result[0] = code);
        // Code 0 is the only code that ends the wait, so any other code runs until the timeout.
        waitFor(() -> result[0] == 0);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(UserManager.getInstance().hasSavedAccount());
    }

    @Test
    public void autoLoginIsValidForThirtyDaysAfterTheLastLogin() {
        long day = 24L * 3600 * 1000;
        // 29 and 31 days lie on either side of the thirty-day limit: the first must be valid and
        // the second not.
        for (long days : new long[] {29, 31}) {
            // commit() writes the preferences synchronously, so the values are in place before the
            // validity check.
            RuntimeEnvironment.getApplication().getSharedPreferences(LoginManager.PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putBoolean("auto_login", true)
                    .putLong("last_login_time", System.currentTimeMillis() - days * day).commit();
            manager().setLoginInfo(null);
            assertEquals(days < 30, manager().isAutoLoginValid());
        }
    }

    @Test
    public void savedAccountsComeNewestFirstAndAtMostEight() throws Exception {
        for (int i = 1; i <= 9; i++) {
            final boolean[] saved = {false};
            AccountEntity entity = new AccountEntity();
            entity.setAccountId("1380000000" + i);
            manager().saveAccount(entity, callback(null, saved));
            waitFor(() -> saved[0]);
            // A short pause between saves, so consecutive saves are not made in the same
            // millisecond.
            Thread.sleep(2);
        }
        final ArrayList<HashMap<String, Object>> accounts = new ArrayList<>();
        final boolean[] queried = {false};
        manager().loadSavedAccounts(callback(accounts, queried));
        waitFor(() -> queried[0]);
        // Nine accounts were saved but eight come back. The newest (…9) is first and the eighth
        // newest (…2) is last, so the oldest (…1) is dropped.
        assertEquals(8, accounts.size());
        assertEquals("13800000009", accounts.get(0).get("item_account_id"));
        assertEquals("13800000002", accounts.get(7).get("item_account_id"));
    }

    private static LoginCallbacks.AccountCallback callback(final ArrayList<HashMap<String, Object>> into,
            final boolean[] done) {
        return new LoginCallbacks.AccountCallback() {
            @Override
            public void onQueried(ArrayList<HashMap<String, Object>> accounts) {
                into.addAll(accounts);
                done[0] = true;
            }

            @Override
            public void onSaved() {
                done[0] = true;
            }

            @Override
            public void onDeleted() {
                done[0] = true;
            }
        };
    }
}
