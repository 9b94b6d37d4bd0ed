package com.telralor.game.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.telralor.game.chongnengbase.Md5Util;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's server, which does not exist here: a small HTTP server on 127.0.0.1 that
 * keeps the game's state in memory, seeded from stubs/server/game-data.json, and answers the app's
 * calls from that state. Paths are matched without regard to case (the app writes both /Mining/
 * and /mining/). Parameters come from the query and from a form-encoded body. Files under
 * /static/ come from stubs/server/static/. A multipart request's files are kept and served under
 * /upload/.
 * <p>
 * Every reply is a JSON object {"code": 0, "msg": "text", ...fields}: code 0 means ok, msg is the
 * text for the user, the other fields are the call's data. An unknown path answers code 404, a
 * call on data that is not there (an unknown id) code 1.
 */
public class GameServer {
    /** The game's state: what the data file holds, changed by the calls that act. */
    public final JSONObject state;
    /** The codes the server would text, by phone number. */
    public final Map<String, String> vcodes = new HashMap<>();

    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** Uploaded files, by the path they are served under. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();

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
        on("/mining/is_add_public", p -> current(p).optBoolean("follows_public_account")
                ? ok("已关注公众号") : fail("暂未关注公众号"));
        on("/mining/mall_msg", p -> {
            current(p).put("user_tips", "0");
            return ok("").put("items", state.getJSONArray("messages"));
        });
        on("/mining/mall_detail_msg", p -> {
            JSONArray details = find(state.getJSONArray("messages"), "id", p.get("id")).getJSONArray("details");
            JSONArray items = new JSONArray();
            for (int i = 0; i < details.length(); i++) {
                items.put(new JSONObject().put("content", details.getString(i)));
            }
            return ok("").put("items", items);
        });
        on("/Mining/get_assistant_info", p -> ok("").put("items", state.getJSONArray("assistant")));
        on("/mining/activity_center", p -> {
            JSONArray activities = state.getJSONArray("activities");
            int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : activities.length();
            JSONArray items = new JSONArray();
            for (int i = 0; i < Math.min(limit, activities.length()); i++) {
                items.put(activities.get(i));
            }
            return ok("").put("items", items);
        });
        on("/mining/receive_luck", p -> ok("").put("items",
                find(state.getJSONArray("activities"), "id", p.get("id")).getJSONObject("luck")));
        on("/mining/luck_rank", p -> ok("").put("items",
                find(state.getJSONArray("activities"), "id", p.get("id")).getJSONArray("rank")));
        on("/mining/understand_luck", p -> ok("").put("items", state.getJSONArray("luck_knowledge")));
        on("/Mining/get_register_url", p -> ok("").put("url", url() + "/register?inviter=" + current(p).getString("uuid")));
        on("/mining/add_friend", p -> {
            JSONObject invite = state.getJSONObject("invite");
            return ok("").put("url", p.get("url") + "&type=" + p.get("type")).put("title", invite.getString("title"))
                    .put("content", invite.getString("content")).put("image", invite.getString("image"));
        });
        on("/mining/invite_friend_log", p -> copy(current(p), ok(""), "receive_total_gold", "first_level_count", "second_level_count"));
        on("/mining/login", p -> {
            JSONObject player = find(players(), "userid", p.get("userid"));
            return player.getString("password").equals(p.get("password")) ? login(player) : fail("账号或密码错误");
        });
        on("/mining/quick_login", p -> {
            JSONObject player = find(players(), "userid", p.get("userid"));
            String key = Md5Util.md5(String.format("KEY_SALT_PREFIX%sKEY_SALT_SUFFIX", player.optString("lk")));
            return Md5Util.md5(String.format("LK_SALT_PREFIX%sLK_SALT_SUFFIX", key)).equals(p.get("lk"))
                    ? login(player) : fail("登录已失效");
        });
        on("/user/logout", p -> {
            sessions.remove(p.get("sessionid"));
            return ok("已退出");
        });
        on("/user/update_user_device_info", p -> {
            current(p).put("device_id", p.get("device_id"));
            return ok("");
        });
        on("/mining/send_vcode", p -> {
            vcodes.put(p.get("phone"), String.valueOf(100000 + random.nextInt(900000)));
            return ok("验证码已发送");
        });
        on("/mining/forget_password", p -> p.get("vcode").equals(vcodes.get(p.get("phone")))
                ? ok("") : fail("验证码错误"));
        on("/mining/modify_login_password", p -> {
            if (!p.get("new_password").equals(p.get("confirm_password"))) {
                return fail("两次输入的密码不一致");
            }
            find(players(), "userid", p.get("phone")).put("password", p.get("new_password"));
            return ok("修改成功");
        });
        on("/mining/regist", p -> {
            if (!p.get("vcode").equals(vcodes.get(p.get("userid")))) {
                return fail("验证码错误");
            }
            for (int i = 0; i < players().length(); i++) {
                if (players().getJSONObject(i).getString("userid").equals(p.get("userid"))) {
                    return fail("该手机号已注册");
                }
            }
            players().put(new JSONObject(state.getJSONObject("new_player").toString())
                    .put("uuid", "u" + (3000 + players().length()))
                    .put("userid", p.get("userid")).put("password", p.get("password")));
            return ok("注册成功");
        });
        on("/mining/is_first_login", p -> current(p).optInt("logins") == 1 ? ok("") : fail("不是首次登录"));
        on("/mining/get_announcement", p -> copy(state.getJSONObject("announcement"), ok(""),
                "enabled", "min_version", "title", "content"));
        on("/mining/gold_fuel", p -> ok("").put("items", new JSONArray()
                .put(copy(current(p), new JSONObject(), "uuid", "gold", "fuel", "power"))));
        on("/mining/steal_gold", p -> {
            JSONArray items = new JSONArray();
            for (int i = 0; i < players().length(); i++) {
                JSONObject player = players().getJSONObject(i);
                if (player != current(p)) {
                    items.put(copy(player, new JSONObject(), "uuid", "t_pic", "grade").put("nick_name", player.get("nickname")));
                }
            }
            return ok("").put("items", items);
        });
        on("/mining/steal_gold_count", p -> stealCount(current(p), "steal_count"));
        on("/mining/mining_pool_steal_gold_count", p -> stealCount(current(p), "pool_steal_count"));
        on("/mining/mining_pool_steal_gold", p -> ok("").put("items", state.getJSONArray("pools")));
        on("/mining/steal_gold_list", p -> ok("")
                .put("items", find(players(), "uuid", p.get("stolen_uuid")).getJSONArray("bubbles")));
        on("/mining/mining_pool_steal_gold_list", p -> ok("")
                .put("items", find(state.getJSONArray("pools"), "uuid", p.get("stolen_uuid")).getJSONArray("bubbles")));
        on("/mining/steal_gold_action", p -> steal(current(p), "steal_count",
                find(players(), "uuid", p.get("stolen_uuid")), p.get("id")));
        on("/mining/mining_pool_steal_gold_action", p -> steal(current(p), "pool_steal_count",
                find(state.getJSONArray("pools"), "uuid", p.get("stolen_uuid")), p.get("id")));
        on("/mining/rank_list", p -> {
            List<JSONObject> ranked = new ArrayList<>();
            for (int i = 0; i < players().length(); i++) {
                ranked.add(players().getJSONObject(i));
            }
            ranked.sort((a, b) -> Double.compare(b.optDouble("gold"), a.optDouble("gold")));
            JSONArray items = new JSONArray();
            for (JSONObject player : ranked) {
                items.put(copy(player, new JSONObject(), "uuid", "power", "gold").put("nick_name", player.get("nickname")));
            }
            return ok("").put("items", items);
        });
        on("/mining/img_show", p -> {
            JSONArray groups = new JSONArray(state.getJSONArray("image_groups").toString());
            for (int i = 0; i < groups.length(); i++) {
                JSONArray images = groups.getJSONObject(i).getJSONArray("img");
                for (int n = 0; n < images.length(); n++) {
                    images.put(n, url() + images.getString(n));
                }
            }
            return ok("").put("items", groups);
        });
        on("/mining/mine_pool_list", p -> ok("").put("items", pools()));
        on("/mining/user_join_mine_pool", p -> ok("").put("items", poolsWhere("uuid", current(p).getString("joined_pool"))));
        on("/mining/my_mine_pool", p -> ok("").put("items", poolsWhere("owner", current(p).getString("uuid"))));
        on("/mining/join_mine_pool", p -> {
            JSONObject player = current(p);
            if (player.getString("joined_pool").length() > 0) {
                return fail("您已经加入矿池");
            }
            if (player.optInt("fuel") < 2) {
                return fail("燃料不足");
            }
            JSONObject pool = find(pools(), "uuid", p.get("uuid"));
            player.put("fuel", String.valueOf(player.optInt("fuel") - 2)).put("joined_pool", pool.get("uuid"));
            pool.put("count", String.valueOf(pool.optInt("count") + 1));
            return ok("加入成功");
        });
        on("/mining/leave_mine_pool", p -> {
            JSONObject pool = find(pools(), "uuid", p.get("uuid"));
            current(p).put("joined_pool", "");
            pool.put("count", String.valueOf(pool.optInt("count") - 1));
            return ok("已退出矿池");
        });
        on("/mining/mine_pool_gold_list", p -> ok("").put("items", find(pools(), "uuid", p.get("uuid")).getJSONArray("bubbles")));
        on("/mining/get_pool_gold", p -> {
            JSONObject bubble = takeBubble(find(pools(), "uuid", p.get("uuid")), p.get("id"));
            JSONObject player = current(p);
            player.put("gold", player.getDouble("gold") + bubble.getDouble("gold"));
            return ok("领取成功");
        });
        on("/mining/receive_mine_pool_gold", p -> {
            JSONObject pool = find(pools(), "owner", current(p).getString("uuid"));
            JSONObject player = current(p);
            double gold = pool.getDouble("owner_gold");
            player.put("gold", player.getDouble("gold") + gold);
            pool.put("owner_gold", 0);
            return ok("").put("uuid", player.get("uuid")).put("gold", String.valueOf(gold))
                    .put("receive_time", System.currentTimeMillis() / 1000);
        });
        on("/mining/create_mine_pool", p -> {
            if (poolsWhere("owner", current(p).getString("uuid")).length() > 0) {
                return fail("您已经创建过矿池");
            }
            pools().put(new JSONObject().put("uuid", "p" + (pools().length() + 1)).put("name", p.get("name"))
                    .put("image", p.get("userfile")).put("grade", "1").put("count", "1").put("total_count", "10")
                    .put("owner", current(p).get("uuid")).put("owner_gold", 0).put("bubbles", new JSONArray()));
            return ok("创建成功");
        });
        on("/mining/update_mine_pool", p -> {
            find(pools(), "owner", current(p).getString("uuid")).put("name", p.get("name")).put("image", p.get("userfile"));
            return ok("修改成功");
        });
        on("/mining/gold_list", p -> ok("").put("items", current(p).getJSONArray("bubbles")));
        on("/mining/user_receive_gold", p -> {
            JSONObject player = current(p);
            player.put("gold", player.getDouble("gold") + takeBubble(player, p.get("id")).getDouble("gold"));
            return ok("领取成功");
        });
        on("/mining/use_fuel_speed", p -> {
            JSONObject player = current(p);
            if (player.optInt("fuel") < 1) {
                return fail("燃料不足");
            }
            player.put("fuel", String.valueOf(player.optInt("fuel") - 1))
                    .put("power", String.valueOf(player.optInt("power") + 5));
            return ok("加速成功，算力+5");
        });
        on("/mining/banner_msg", p -> ok("").put("items", state.getJSONArray("notices")));
        on("/mining/is_exchange_show", p -> ok("").put("is_show", state.getString("exchange_shown")));
        on("/mining/user_tips", p -> ok("").put("user_tips", current(p).getString("user_tips")));
        on("/mining/is_create_mining_pool", p -> ok("").put("status", current(p).optInt("grade") >= 3
                && poolsWhere("owner", current(p).getString("uuid")).length() == 0 ? "1" : "0"));
        on("/mining/personal_center", p -> {
            JSONObject player = current(p);
            return ok("").put("items", new JSONArray().put(copy(player, new JSONObject(), "t_pic", "grade", "sex", "address")
                    .put("nick_name", player.get("nickname")).put("phone", player.get("userid"))));
        });
        on("/mining/user_all_finance", p -> {
            JSONObject player = current(p);
            JSONArray items = new JSONArray().put(new JSONObject().put("logo", "").put("title", "BIYU")
                    .put("gold", String.valueOf(player.get("gold"))));
            for (int i = 0; i < player.getJSONArray("coins").length(); i++) {
                items.put(player.getJSONArray("coins").get(i));
            }
            return ok("").put("items", items);
        });
        on("/mining/day_receive_gold", p -> ok("").put("total_gold", current(p).get("today_gold")));
        on("/mining/receive_gold_list", p -> {
            JSONObject player = current(p);
            boolean answered = player.getString("answered").equals("1");
            boolean claimed = player.getString("award_claimed").equals("1");
            return ok("").put("items", new JSONArray()
                    .put(task("答题赢算力", "回答挖矿小知识", "10", answered ? "已完成" : "去答题", answered))
                    .put(task("邀请挖友", "每邀请一位好友注册", "10", "去邀请", false))
                    .put(task("优秀矿工奖", "本周挖矿达标即可领取", "20", claimed ? "已领取" : "领取", claimed)));
        });
        on("/mining/excellent_miner_award", p -> {
            JSONObject player = current(p);
            if (player.getString("award_claimed").equals("1")) {
                return fail("奖励已领取");
            }
            player.put("award_claimed", "1").put("gold", player.getDouble("gold") + 20);
            return ok("领取成功");
        });
        on("/mining/get_wakuang_introduce", p -> {
            JSONObject introduce = state.getJSONObject("introduce");
            return ok("").put("title", introduce.get("title")).put("items", introduce.get("items"));
        });
        on("/mining/knowledge_class_problem", p -> ok("").put("items", state.getJSONArray("questions")));
        on("/mining/small_knowledge_class", p -> {
            JSONObject player = current(p);
            if (player.getString("answered").equals("1")) {
                return fail("礼包已领取");
            }
            player.put("answered", "1").put("power", String.valueOf(player.optInt("power") + 10));
            return ok("领取成功，算力+10");
        });
        on("/mining/edit_personal_infos", p -> {
            current(p).put("nickname", p.get("nick_name")).put("sex", p.get("sex")).put("address", p.get("address"))
                    .put("t_pic", p.get("userfile"));
            return ok("修改成功");
        });
        on("/mining/stream_flow_logo", p -> ok("").put("items", current(p).getJSONArray("flows")));
        on("/mining/get_coin_shougou_info", p -> {
            JSONObject buyback = state.getJSONObject("buyback");
            return copy(buyback, ok(""), "expire", "condition", "amount", "ratio", "coin_type");
        });
        on("/mining/logout", p -> {
            sessions.remove(p.get("sessionid"));
            return ok("已退出");
        });
        MarketCalls.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/static/", this::serveFile);
        server.createContext("/upload/", exchange -> send(exchange, uploads.get(exchange.getRequestURI().getPath())));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JSONArray pools() throws JSONException {
        return state.getJSONArray("pools");
    }

    private JSONArray poolsWhere(String field, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < pools().length(); i++) {
            if (pools().getJSONObject(i).getString(field).equals(value)) {
                found.put(pools().getJSONObject(i));
            }
        }
        return found;
    }

    public JSONArray players() throws JSONException {
        return state.getJSONArray("players");
    }

    /** The first player: the one a request without a session plays as. */
    public JSONObject player() throws JSONException {
        return players().getJSONObject(0);
    }

    /** The player of the request's session, else the first player. */
    JSONObject current(Map<String, String> params) throws JSONException {
        JSONObject player = session(params);
        return player == null ? player() : player;
    }

    /** The player of the request's session, or null. */
    JSONObject session(Map<String, String> params) {
        return sessions.get(params.get("sessionid"));
    }

    /** Starts a session for the player, with a new key for the next quick login. */
    private JSONObject login(JSONObject player) throws JSONException {
        String session = Long.toHexString(random.nextLong());
        sessions.put(session, player);
        player.put("logins", player.optInt("logins") + 1);
        player.put("lk", Long.toHexString(random.nextLong()));
        return copy(player, ok("登录成功"), "uuid", "userid", "nickname", "user_tips", "lk")
                .put("sessionid", session).put("today_sign", 0);
    }

    private static JSONObject stealCount(JSONObject player, String count) throws JSONException {
        return ok("").put("items", new JSONArray().put(new JSONObject()
                .put("uuid", player.get("uuid")).put("has_steal_count", player.getInt(count))));
    }

    /** Moves a bubble of the owner's gold to the thief, using up one of the thief's steals. */
    private static JSONObject steal(JSONObject thief, String count, JSONObject owner, String bubbleId)
            throws JSONException {
        if (thief.getInt(count) <= 0) {
            return fail("今日偷取次数已用完");
        }
        JSONObject bubble = takeBubble(owner, bubbleId);
        thief.put(count, thief.getInt(count) - 1);
        thief.put("gold", thief.getDouble("gold") + bubble.getDouble("gold"));
        return ok("偷取成功，获得" + bubble.get("gold") + "金币");
    }

    /** Removes the bubble from the owner's bubbles and returns it. */
    static JSONObject takeBubble(JSONObject owner, String bubbleId) throws JSONException {
        JSONArray bubbles = owner.getJSONArray("bubbles");
        JSONObject bubble = find(bubbles, "id", bubbleId);
        for (int i = 0; i < bubbles.length(); i++) {
            if (bubbles.getJSONObject(i) == bubble) {
                bubbles.remove(i);
            }
        }
        return bubble;
    }

    private static JSONObject task(String title, String content, String gold, String button, boolean finished)
            throws JSONException {
        return new JSONObject().put("title", title).put("content", content).put("gold", gold).put("extra_data", "")
                .put("button", button).put("grade", "").put("is_finish", finished ? "1" : "0");
    }

    /** Puts the fields of from into to. */
    static JSONObject copy(JSONObject from, JSONObject to, String... fields) throws JSONException {
        for (String field : fields) {
            to.put(field, from.opt(field));
        }
        return to;
    }

    void on(String path, Call call) {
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
        byte[] request = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parseForm(new String(request, StandardCharsets.UTF_8), params);
        }
        Call call = calls.get(exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT));
        JSONObject reply;
        try {
            synchronized (this) {
                reply = call == null ? reply(404, "no such call") : call.answer(params);
            }
        } catch (JSONException e) {
            reply = fail(e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Files under stubs/server/static/, such as the page for the in-app web page. */
    private void serveFile(HttpExchange exchange) throws IOException {
        send(exchange, Files.readAllBytes(Paths.get("stubs/server", exchange.getRequestURI().getPath())));
    }

    /** Fields become parameters; a file is kept and its parameter is the URL it is served at. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find()) {
                continue;
            }
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headerEnd).contains("filename=")) {
                String path = "/upload/" + (uploads.size() + 1);
                uploads.put(path, content);
                params.put(name.group(1), url() + path);
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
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
