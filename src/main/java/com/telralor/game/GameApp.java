package com.telralor.game;

import android.app.Application;

import com.telralor.game.net.HttpRequest2;
import com.telralor.game.wakuang.R;

/**
 * The application: points the server calls at the server named by the string resource server_url.
 */
public class GameApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HttpRequest2.baseUrl = getString(R.string.server_url);
    }
}
