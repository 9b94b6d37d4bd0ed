/*
 * Builds and sends one POST request. Params and files are gathered on the object, execute appends
 * the logged-in session id, and post runs on a new thread, encoding the body as a URL-encoded form
 * or, once any file is added, as multipart/form-data. The reply is parsed as a JSON object and
 * posted to the main looper, where the callback's isValid decides whether onReply runs; isOk and
 * message read code and msg for the callback subclasses.
 */
package com.telralor.game.net;

import android.os.Handler;
import android.os.Looper;

import com.telralor.game.account.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one POST request to the game's server (form-encoded, or multipart when it carries files)
 * on a worker thread and hands the reply to its callback on the main thread, unless the callback
 * is no longer valid by then. While an account is logged in, its session goes along as the
 * parameter sessionid.
 * <p>
 * Every reply is a JSON object {"code": 0, "msg": "text", ...fields}: code 0 means ok, msg is the
 * text for the user and the other fields are the call's data.
 */
public class HttpRequest {
    /**
     * Handler on the main looper, so every callback runs on the UI thread whichever thread
     * finished the request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    private final List<String[]> params = new ArrayList<String[]>();
    private final List<String[]> files = new ArrayList<String[]>();

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        // A null value is sent as an empty string, so the encoders below never meet null.
        params.add(new String[] {name, value == null ? "" : value});
    }

    /**
     * Sends the file at path as the field name; the request then goes as multipart/form-data.
     */
    public void addFile(String path, String name) {
        files.add(new String[] {name, path});
    }

    public void execute(final ReplyCallback callback) {
        // Params accumulate on this object, so each call of execute appends another sessionid and
        // resends every earlier param; use one object per request.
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
                        // A null callback, or one whose isValid has turned false while the request
                        // ran, drops the reply.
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
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (files.isEmpty()) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                for (String[] param : params) {
                    // Pairs are joined with & once the body holds anything; for example name a
                    // with value "x y" gives a=x+y, and a second pair b=1 makes a=x+y&b=1.
                    body.write(((body.size() > 0 ? "&" : "") + URLEncoder.encode(param[0], "UTF-8") + "="
                            + URLEncoder.encode(param[1], "UTF-8")).getBytes("UTF-8"));
                }
            } else {
                String boundary = "wakuang" + System.nanoTime();
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                for (String[] param : params) {
                    // In the multipart branch values go as raw UTF-8 text, not URL-encoded.
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
                            + "\"\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
                }
                for (String[] file : files) {
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[0]
                            + "\"; filename=\"" + new File(file[1]).getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // Each file is read whole into the in-memory body before anything is sent.
                    copy(new FileInputStream(file[1]), body);
                    body.write("\r\n".getBytes("UTF-8"));
                }
                body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            OutputStream out = connection.getOutputStream();
            body.writeTo(out);
            out.close();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw, which ends in a null reply like any
            // other failure.
            copy(connection.getInputStream(), reply);
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read returns -1 at end of stream; only the input is closed here, and the
        // caller closes the output.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
    }

    static boolean isOk(JSONObject reply) {
        // A null reply, or one without code, gets -1 and counts as failed.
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

        /**
         * Package-private, so callbacks outside this package extend ResponseCallback or
         * HttpRequest2.ApiCallback rather than this class directly.
         */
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
