package com.telralor.game.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the game's server, which does not exist here: a small HTTP server on 127.0.0.1 that
 * keeps the game's state in memory, seeded from stubs/server/game-data.json, and answers the app's
 * calls from that state. Paths are matched without regard to case (the app writes both /Mining/
 * and /mining/). Parameters come from the query and from a form-encoded body. Files under
 * /static/ come from stubs/server/static/.
 * <p>
 * Every reply is a JSON object {"code": 0, "msg": "text", ...fields}: code 0 means ok, msg is the
 * text for the user, the other fields are the call's data. An unknown path answers code 404, a
 * call on data that is not there (an unknown id) code 1.
 */
public class GameServer {
    /** The game's state: what the data file holds, changed by the calls that act. */
    public final JSONObject state;

    private final HttpServer server;
    private final Map<String, Call> calls = new HashMap<>();

    interface Call {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    /** Starts the server on the port, or on a free one for 0. */
    public GameServer(int port) throws IOException, JSONException {
        state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/game-data.json")),
                StandardCharsets.UTF_8));
        on("/mining/exchange_details", p -> ok("").put("items", state.getJSONArray("exchange")));
        on("/mining/is_add_public", p -> player().optBoolean("follows_public_account")
                ? ok("已关注公众号") : fail("暂未关注公众号"));
        on("/mining/mall_msg", p -> ok("").put("items", state.getJSONArray("messages")));
        on("/mining/mall_detail_msg", p -> {
            JSONArray details = find(state.getJSONArray("messages"), "id", p.get("id")).getJSONArray("details");
            JSONArray items = new JSONArray();
            for (int i = 0; i < details.length(); i++) {
                items.put(new JSONObject().put("content", details.getString(i)));
            }
            return ok("").put("items", items);
        });
        on("/Mining/get_assistant_info", p -> ok("").put("items", state.getJSONArray("assistant")));
        on("/mining/activity_center", p -> ok("").put("items", state.getJSONArray("activities")));
        on("/mining/receive_luck", p -> ok("").put("items",
                find(state.getJSONArray("activities"), "id", p.get("id")).getJSONObject("luck")));
        on("/mining/luck_rank", p -> ok("").put("items",
                find(state.getJSONArray("activities"), "id", p.get("id")).getJSONArray("rank")));
        on("/mining/understand_luck", p -> ok("").put("items", state.getJSONArray("luck_knowledge")));
        on("/Mining/get_register_url", p -> ok("").put("url", url() + "/register?inviter=" + player().getString("uuid")));
        on("/mining/add_friend", p -> {
            JSONObject invite = state.getJSONObject("invite");
            return ok("").put("url", p.get("url") + "&type=" + p.get("type")).put("title", invite.getString("title"))
                    .put("content", invite.getString("content")).put("image", invite.getString("image"));
        });
        on("/mining/invite_friend_log", p -> ok("").put("receive_total_gold", player().getString("receive_total_gold"))
                .put("first_level_count", player().getString("first_level_count"))
                .put("second_level_count", player().getString("second_level_count")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/static/", this::serveFile);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The player the app plays as. */
    public JSONObject player() throws JSONException {
        return state.getJSONObject("player");
    }

    private void on(String path, Call call) {
        calls.put(path.toLowerCase(Locale.ROOT), call);
    }

    /** The element of the array whose field has the value; JSONException when there is none. */
    static JSONObject find(JSONArray array, String field, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(field).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        throw new JSONException("no " + field + " " + value);
    }

    static JSONObject ok(String msg) {
        return reply(0, msg);
    }

    static JSONObject fail(String msg) {
        return reply(1, msg);
    }

    private static JSONObject reply(int code, String msg) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("code", code);
        fields.put("msg", msg);
        return new JSONObject(fields);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        Call call = calls.get(exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT));
        JSONObject reply;
        try {
            synchronized (this) {
                reply = call == null ? reply(404, "no such call") : call.answer(params);
            }
        } catch (JSONException e) {
            reply = fail(e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Files under stubs/server/static/, such as the page for the in-app web page. */
    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] body = Files.readAllBytes(Paths.get("stubs/server", exchange.getRequestURI().getPath()));
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server on port 8088, where the app's server_url points by default. */
    public static void main(String[] args) throws Exception {
        new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
    }
}
