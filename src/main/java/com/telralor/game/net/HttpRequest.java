package com.telralor.game.net;

import android.os.Handler;
import android.os.Looper;

import com.telralor.game.account.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one POST request to the game's server on a worker thread and hands the reply to its
 * callback on the main thread, unless the callback is no longer valid by then. While an account
 * is logged in, its session goes along as the parameter sessionid.
 * <p>
 * Every reply is a JSON object {"code": 0, "msg": "text", ...fields}: code 0 means ok, msg is the
 * text for the user and the other fields are the call's data.
 */
public class HttpRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    private final StringBuilder form = new StringBuilder();

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        if (form.length() > 0) {
            form.append('&');
        }
        try {
            form.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void execute(final ReplyCallback callback) {
        String session = UserManager.getInstance().getAccountInfo().getSessionId();
        if (session.length() > 0) {
            addParam("sessionid", session);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = post();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && callback.isValid()) {
                            callback.onReply(reply);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The reply, or null when the server could not be reached or did not answer a JSON object.
     */
    private JSONObject post() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    static boolean isOk(JSONObject reply) {
        return reply != null && reply.optInt("code", -1) == 0;
    }

    static String message(JSONObject reply) {
        return reply == null ? null : reply.optString("msg", null);
    }

    /**
     * What every callback has: isValid() is asked on the main thread before the reply is handed on.
     */
    public abstract static class ReplyCallback {
        public boolean isValid() {
            return true;
        }

        abstract void onReply(JSONObject reply);
    }

    public abstract static class ResponseCallback extends ReplyCallback {
        public abstract void onResult(Object tag, boolean ok, String msg);

        @Override
        void onReply(JSONObject reply) {
            onResult(null, isOk(reply), message(reply));
        }
    }
}
