/*
 * Callback interfaces that asynchronous login and account work uses to hand results back to the
 * caller. They cover login outcomes, numeric results and statuses, bitmaps, plain completion, and
 * the query, save and delete events for saved accounts.
 */
package com.telralor.game.login;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;

import com.telralor.game.logic.user.AccountInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginCallbacks {
    public interface LoginCallback {
        /**
         * On failure the login code passes a null account. On success it passes the shared account
         * object from UserManager.
         */
        public void onLoginResult(boolean bLoginOK, @Nullable AccountInfo account, @Nullable String msg);
    }

    public interface ResultCallback {
        public void onResult(int nResult);
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap, int imgId);
    }

    public interface StatusCallback {
        void onStatus(int nStatus);
    }

    public interface SimpleCallback {
        void onDone();
    }

    public interface AccountCallback {
        public void onQueried(ArrayList<HashMap<String, Object>> accounts);
        public void onSaved();
        public void onDeleted();
    }

    public static interface ImageCallback {
        public void onImageLoaded(String url, String tag, View container, Bitmap bitmap);
    }

    public interface AccountLoadCallback {
        public void onStart();
        public void onLoaded(ArrayList<HashMap<String, Object>> result);
        public void onError();
    }

}
