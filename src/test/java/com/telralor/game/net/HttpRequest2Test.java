/*
 * Tests HttpRequest2 against the server and JsonUtil on its own. Reply records what the callback
 * received and can declare itself invalid. send() issues a request to the server and waits until
 * Reply.done is set. The tests cover an ok reply with its whole JSON object, a failed reply whose
 * error message comes from the server or from a fallback, a dropped reply for an invalid callback,
 * and JsonUtil's empty-string defaults.
 */
package com.telralor.game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.AppTestBase;
import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;
import org.junit.Test;

public class HttpRequest2Test extends AppTestBase {

    /** What a callback was handed. */
    static class Reply extends HttpRequest2.ApiCallback {
        /**
         * Returned from isValid. When false, the request must not call onResult.
         */
        boolean valid = true;
        boolean done;
        String msg;
        JSONObject json;
        boolean ok;

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public void onResult(Object tag, String msg, JSONObject json, boolean ok) {
            this.done = true;
            this.msg = msg;
            this.json = json;
            this.ok = ok;
        }
    }

    private Reply send(String path) throws Exception {
        final Reply reply = new Reply();
        // The path is appended to the current test's base URL.
        new HttpRequest2(HttpRequest2.baseUrl + path, 1).execute(reply);
        waitFor(() -> reply.done);
        return reply;
    }

    @Test
    public void anOkReplyHandsOnTheWholeObject() throws Exception {
        Reply reply = send("/mining/exchange_details");
        assertTrue(reply.ok);
        assertEquals(2, reply.json.getJSONArray("items").length());
    }

    @Test
    public void aFailedReplyGivesTheServersMessageOrTheFallback() throws Exception {
        Reply reply = send("/mining/is_add_public");
        assertFalse(reply.ok);
        // The server answers this path with a failure, so getErrorMessage returns the server's
        // message instead of the fallback.
        assertEquals("暂未关注公众号", HttpRequest2.getErrorMessage(reply.json, reply.msg, "未知错误"));

        // With the server stopped no reply arrives, so the fallback is returned.
        server.stop();
        Reply none = send("/mining/is_add_public");
        assertFalse(none.ok);
        assertEquals("未知错误", HttpRequest2.getErrorMessage(none.json, none.msg, "未知错误"));
    }

    @Test
    public void aReplyIsDroppedWhenTheCallbackIsNoLongerValid() throws Exception {
        Reply dropped = new Reply();
        dropped.valid = false;
        new HttpRequest2(HttpRequest2.baseUrl + "/mining/exchange_details", 1).execute(dropped);
        // Waiting on a second request to the same path gives the first one time to finish before
        // the check.
        send("/mining/exchange_details");
        assertFalse(dropped.done);
    }

    @Test
    public void jsonStringsDefaultToEmpty() throws Exception {
        JSONObject object = new JSONObject("{\"a\":null,\"n\":12}");
        assertEquals("", JsonUtil.getString(object, "missing"));
        // A JSON null maps to "" just like a missing key, and the number 12 becomes the string
        // "12".
        assertEquals("", JsonUtil.getString(object, "a"));
        assertEquals("12", JsonUtil.getString(object, "n"));
    }
}
