package com.telralor.game;

import android.app.Application;
import android.provider.Settings;

import com.telralor.game.net.HttpRequest2;
import com.telralor.game.wakuang.R;

/**
 * The application: points the server calls at the server named by the string resource server_url,
 * and gives the app's context to the parts that keep data.
 */
public class GameApp extends Application {
    /**
     * The device's id, sent with the login; "" when the device has none.
     */
    public static String deviceId = "";

    private static GameApp instance;

    public static GameApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId == null ? "" : androidId;
        HttpRequest2.baseUrl = getString(R.string.server_url);
    }
}
