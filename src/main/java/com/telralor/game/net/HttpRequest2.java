/*
 * Wraps an HttpRequest for callers outside the net package: each object sends one request to its
 * URL, and ApiCallback turns the raw JSON reply into onResult with message, reply and ok.
 * Enveloped callbacks take ok and msg from the reply's code and msg, while plain ones, for static
 * JSON files, count any parsed object as ok. getErrorMessage picks the text to show when a call
 * fails.
 */
package com.telralor.game.net;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;

import org.json.JSONObject;

/**
 * A call to the game's server, sent through HttpRequest. The reply is a JSON object
 * {"code": 0, "msg": "text", ...fields}, code 0 meaning ok; the callback gets the message, the
 * whole reply (an empty object when none came) and ok.
 */
public class HttpRequest2 {
    /**
     * The API root, set by GameApp from the string resource server_url.
     */
    public static String baseUrl;

    /**
     * The root of the static files (plain JSON files and pictures), set by GameApp from the string
     * resource static_url.
     */
    public static String STATIC_HOST;

    private final HttpRequest request = new HttpRequest();

    /**
     * Every request is a POST; the second argument does not change that.
     */
    public HttpRequest2(String url, int method) {
        request.setUrl(url);
    }

    public void addParam(String name, String value) {
        request.addParam(name, value);
    }

    /**
     * Sends the request; a null callback hears nothing.
     */
    public void execute(ApiCallback callback) {
        request.execute(callback);
    }

    /**
     * Fetches a plain JSON file, which has no envelope: give it a callback made with false.
     */
    public void load(ApiCallback callback) {
        // Sends just as execute does; only the callback's enveloped flag makes the reply read as a
        // plain file.
        request.execute(callback);
    }

    /**
     * Adds the pairs in their order, then sends.
     */
    public void sendParams(NamePairsList params, ApiCallback callback) {
        for (String[] pair : params) {
            request.addParam(pair[0], pair[1]);
        }
        execute(callback);
    }

    /**
     * The reply's msg, else the given message, else the fallback.
     */
    public static String getErrorMessage(JSONObject json, String msg, String fallback) {
        // For example a reply with an empty msg, a null msg argument and fallback "Failed" gives
        // "Failed"; a reply msg "Bad key" wins over both.
        String text = HttpRequest.message(json);
        if (text == null || text.isEmpty()) {
            text = msg;
        }
        return text == null || text.isEmpty() ? fallback : text;
    }

    public abstract static class ApiCallback extends HttpRequest.ReplyCallback {
        private final boolean enveloped;

        public ApiCallback() {
            this(true);
        }

        /**
         * With false the reply is a plain JSON file: the callback gets all of it, ok when it came.
         */
        public ApiCallback(boolean enveloped) {
            this.enveloped = enveloped;
        }

        public abstract void onResult(Object tag, String msg, JSONObject json, boolean ok);

        @Override
        void onReply(JSONObject reply) {
            if (!enveloped) {
                // Without an envelope the message is always empty, and ok only says whether a JSON
                // object came.
                onResult(null, "", reply == null ? new JSONObject() : reply, reply != null);
                return;
            }
            // A null reply becomes an empty JSONObject, so onResult never gets null json; ok is
            // then false and msg null.
            onResult(null, HttpRequest.message(reply), reply == null ? new JSONObject() : reply,
                    HttpRequest.isOk(reply));
        }
    }
}
