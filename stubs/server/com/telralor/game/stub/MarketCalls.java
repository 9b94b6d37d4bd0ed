/*
 * Registers one handler per market, news and comment path on the given server. Each handler reads
 * its request parameters and then reads or changes the market object shared in the server's state,
 * or objects kept on the requesting player, created on first use. Replies are built with
 * GameServer.ok or GameServer.fail. Construction reads "market" from the state, so that object
 * must exist before register is called. The price history is seeded from the coin's bid and the
 * period, so the same request gives the same points apart from their dates.
 */
package com.telralor.game.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the game server's market calls (/currencyMarket/...): coins, their price history,
 * a player's followed coins, news articles and comments, kept in the "market" part of the game's
 * state. Prices are in CNY; a coin's history is a walk that ends at its current price, the same
 * walk on every call.
 */
class MarketCalls {
    private final GameServer server;
    private final JSONObject market;

    private MarketCalls(GameServer server) throws JSONException {
        this.server = server;
        this.market = server.state.getJSONObject("market");
    }

    static void register(GameServer server) throws JSONException {
        new MarketCalls(server).register();
    }

    private void register() {
        String root = "/currencyMarket/market/";
        server.on(root + "get_market_navs", p -> GameServer.ok("").put("items", market.getJSONArray("navs")));
        server.on(root + "get_market_contrast_navs", p -> GameServer.ok("").put("items", market.getJSONArray("contrasts")));
        server.on(root + "get_market_list", this::marketList);
        server.on(root + "seo_coin_reglist", p -> {
            String match = p.get("match").toLowerCase(Locale.ROOT);
            JSONArray items = new JSONArray();
            for (JSONObject coin : list(coins())) {
                if ((coin.getString("bid") + coin.getString("name") + coin.getString("complete_name"))
                        .toLowerCase(Locale.ROOT).contains(match)) {
                    items.put(GameServer.copy(coin, new JSONObject(), "bid", "name", "complete_name"));
                }
            }
            return GameServer.ok("").put("items", items);
        });
        server.on(root + "add_optional", p -> {
            if (followed(p).has(p.get("bid"))) {
                return GameServer.fail("已在自选中");
            }
            coin(p.get("bid"));
            followed(p).put(p.get("bid"), 0);
            return GameServer.ok("添加成功");
        });
        server.on(root + "del_optional", p -> followed(p).remove(p.get("bid")) == null
                ? GameServer.fail("不在自选中") : GameServer.ok("已取消"));
        server.on(root + "open_optional_notification", p -> notification(p, 1, "已开启提醒"));
        server.on(root + "close_optional_notification", p -> notification(p, 0, "已关闭提醒"));
        server.on(root + "get_coin_market", p -> GameServer.ok("").put("items", history(coin(p.get("bid")),
                Integer.parseInt(p.get("type")), Integer.parseInt(p.get("num")))));
        server.on(root + "get_coin_market_info", p -> GameServer.ok("").put("0", GameServer.copy(coin(p.get("bid")),
                new JSONObject(), "bid", "name", "complete_name", "intro", "official_website").put("image",
                image(coin(p.get("bid"))))));

        String news = "/currencyMarket/News/";
        server.on(news + "get_article_by_bid", p -> {
            JSONArray items = new JSONArray();
            for (JSONObject article : list(market.getJSONArray("news"))) {
                if (article.getString("bid").equals(p.get("bid"))) {
                    items.put(GameServer.copy(article, new JSONObject(), "article_id", "title", "source", "hdate",
                            "reading").put("bannerJson", "").put("image", server.url() + article.getString("image")));
                }
            }
            return GameServer.ok("").put("items", items);
        });
        server.on(news + "get_article_info", p -> {
            JSONObject article = article(p);
            return GameServer.copy(article, GameServer.ok(""), "content", "reading", "title", "hdate")
                    .put("comment_no", String.valueOf(commentsOn(article.getString("article_id")).size()));
        });
        server.on(news + "add_article_reading", p -> {
            JSONObject article = article(p);
            article.put("reading", String.valueOf(article.getInt("reading") + 1));
            return GameServer.ok("").put("content", article.getString("reading"));
        });
        server.on(news + "add_article_enshrine", p -> {
            enshrined(p).put(article(p).getString("article_id"), 1);
            return GameServer.ok("已收藏");
        });
        server.on(news + "del_article_enshrine", p -> enshrined(p).remove(p.get("article_id")) == null
                ? GameServer.fail("未收藏") : GameServer.ok("取消收藏"));

        String comment = "/currencyMarket/comment/";
        server.on(comment + "get_comment", this::comments);
        server.on(comment + "write_comment", p -> {
            if (p.get("content") == null || p.get("content").trim().isEmpty()) {
                return GameServer.fail("评论内容不能为空");
            }
            JSONArray all = market.getJSONArray("comments");
            all.put(new JSONObject().put("pjno", "c" + (all.length() + 1)).put("relevance_id", p.get("relevance_id"))
                    .put("uuid", server.current(p).getString("uuid")).put("comment", p.get("content"))
                    .put("createdate", now()).put("likes", new JSONArray()).put("replys", new JSONArray()));
            return GameServer.ok("您已评论");
        });
        server.on(comment + "reply_comment", p -> {
            if (p.get("content") == null || p.get("content").trim().isEmpty()) {
                return GameServer.fail("回复内容不能为空");
            }
            JSONArray replies = GameServer.find(market.getJSONArray("comments"), "pjno", p.get("pjno"))
                    .getJSONArray("replys");
            JSONObject player = server.current(p);
            replies.put(new JSONObject().put("content", p.get("content")).put("receive_name", player.getString("nickname"))
                    .put("pjno", p.get("pjno")).put("type", "reply").put("avatarUrl", player.getString("t_pic"))
                    .put("id", p.get("pjno") + "-" + (replies.length() + 1)));
            return GameServer.ok("您已回复");
        });
        server.on(comment + "like_comment", p -> like(p, true));
        server.on(comment + "cancel_like_comment", p -> like(p, false));
    }

    private JSONObject marketList(Map<String, String> p) throws JSONException {
        JSONObject followed = followed(p);
        List<JSONObject> coins = new ArrayList<>();
        for (JSONObject coin : list(coins())) {
            boolean shown = "2".equals(p.get("type")) ? followed.has(coin.getString("bid"))
                    : p.get("classify_name") == null || p.get("classify_name").isEmpty()
                    || p.get("classify_name").equals(coin.getString("classify_name"));
            if (shown) {
                coins.add(coin);
            }
        }
        final String field = p.get("orderByType") == null || p.get("orderByType").isEmpty() ? "ranking" : p.get("orderByType");
        Comparator<JSONObject> order = (a, b) -> Double.compare(a.optDouble(field), b.optDouble(field));
        Collections.sort(coins, "DESC".equals(p.get("orderBy")) && !field.equals("ranking") ? order.reversed() : order);
        String code = p.get("code") == null ? "" : p.get("code");
        JSONArray items = new JSONArray();
        int start = Integer.parseInt(p.get("start")), limit = Integer.parseInt(p.get("limit"));
        for (JSONObject coin : coins.subList(Math.min(start, coins.size()), Math.min(start + limit, coins.size()))) {
            double price = coin.getDouble("price");
            JSONObject item = GameServer.copy(coin, new JSONObject(), "bid", "name", "complete_name", "rose", "ranking",
                    "createdate", "max_price", "min_price")
                    .put("image", image(coin)).put("contrast", code)
                    .put("contrast1", code.isEmpty() || code.equals(coin.getString("bid")) ? ""
                            : format(price / coin(code).getDouble("price")))
                    .put("new_price", format(price)).put("sub_price", price / market.getDouble("usd_rate"))
                    .put("roseprice", price * coin.getDouble("rose") / 100).put("new_volume", coin.getString("volume"))
                    .put("new_essence", String.valueOf((long) (price * coin.getLong("volume"))))
                    .put("is_optional", followed.has(coin.getString("bid")) ? 1 : 0)
                    .put("is_notification", followed.optInt(coin.getString("bid")));
            items.put(item);
        }
        return GameServer.ok("").put("page_type", p.get("page_type")).put("items", items);
    }

    /** num points, period days apart, ending today at the coin's price. */
    private static JSONArray history(JSONObject coin, int period, int num) throws JSONException {
        Random random = new Random(coin.getString("bid").hashCode() * 31L + period);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        long day = 24L * 3600 * 1000;
        JSONObject[] points = new JSONObject[num];
        double end = coin.getDouble("price");
        for (int i = num - 1; i >= 0; i--) {
            double begin = end * (1 + (random.nextDouble() - 0.5) * 0.08);
            double max = Math.max(begin, end) * (1 + random.nextDouble() * 0.03);
            double min = Math.min(begin, end) * (1 - random.nextDouble() * 0.03);
            long volume = (long) (coin.getLong("volume") * (0.5 + random.nextDouble()));
            points[i] = new JSONObject().put("mkno", coin.getString("bid") + "-" + period + "-" + i)
                    .put("bid", coin.getString("bid")).put("name", coin.getString("name"))
                    .put("complete_name", coin.getString("complete_name")).put("ranking", coin.getString("ranking"))
                    .put("cdate", format.format(new Date(System.currentTimeMillis() - (long) (num - 1 - i) * period * day)))
                    .put("begin_price", begin).put("end_price", end).put("max_price", max).put("min_price", min)
                    .put("rose", (end - begin) / begin * 100).put("volume", String.valueOf(volume))
                    .put("essence", String.valueOf((long) (volume * end)));
            end = begin;
        }
        return new JSONArray(java.util.Arrays.asList(points));
    }

    /** Header rows "my" (the session player's own), "hot" (liked ones) and "new", each followed by its comments. */
    private JSONObject comments(Map<String, String> p) throws JSONException {
        List<JSONObject> all = commentsOn(p.get("relevance_id"));
        Collections.reverse(all);
        int limit = Integer.parseInt(p.get("limit"));
        JSONObject me = server.session(p);
        List<JSONObject> mine = new ArrayList<>(), hot = new ArrayList<>();
        for (JSONObject comment : all) {
            if (me != null && comment.getString("uuid").equals(me.getString("uuid"))) {
                mine.add(comment);
            }
            if (comment.getJSONArray("likes").length() > 0) {
                hot.add(comment);
            }
        }
        Collections.sort(hot, (a, b) -> b.optJSONArray("likes").length() - a.optJSONArray("likes").length());
        JSONArray items = new JSONArray();
        section(items, "my", "我的评论", mine, limit);
        section(items, "hot", "热门评论", hot, 3);
        section(items, "new", "最新评论", all, limit);
        return GameServer.ok("").put("items", items);
    }

    private void section(JSONArray items, String type, String title, List<JSONObject> comments, int limit)
            throws JSONException {
        if (comments.isEmpty()) {
            return;
        }
        items.put(new JSONObject().put("type", type).put("title", title).put("comment", "").put("phone", "")
                .put("relevance_id", comments.get(0).getString("relevance_id")));
        for (JSONObject comment : comments.subList(0, Math.min(limit, comments.size()))) {
            JSONObject author = GameServer.find(server.players(), "uuid", comment.getString("uuid"));
            String phone = author.getString("userid");
            int likes = comment.getJSONArray("likes").length();
            items.put(GameServer.copy(comment, new JSONObject(), "pjno", "relevance_id", "comment", "createdate", "replys")
                    .put("type", "comment").put("title", "").put("bid", comment.getString("relevance_id"))
                    .put("phone", phone.substring(0, 3) + "****" + phone.substring(7)).put("name", author.getString("nickname"))
                    .put("avatarUrl", author.getString("t_pic")).put("likeno", likes).put("hotno", String.valueOf(likes))
                    .put("hdate", comment.getString("createdate")).put("is_hot", likes > 0 ? "1" : "0"));
        }
    }

    private JSONObject like(Map<String, String> p, boolean like) throws JSONException {
        JSONArray likes = GameServer.find(market.getJSONArray("comments"), "pjno", p.get("pjno")).getJSONArray("likes");
        String uuid = server.current(p).getString("uuid");
        for (int i = 0; i < likes.length(); i++) {
            if (likes.getString(i).equals(uuid)) {
                if (like) {
                    return GameServer.fail("您已点赞");
                }
                likes.remove(i);
                return GameServer.ok("已取消点赞");
            }
        }
        if (!like) {
            return GameServer.fail("您还未点赞");
        }
        likes.put(uuid);
        return GameServer.ok("点赞成功");
    }

    private JSONObject notification(Map<String, String> p, int on, String msg) throws JSONException {
        if (!followed(p).has(p.get("bid"))) {
            return GameServer.fail("不在自选中");
        }
        followed(p).put(p.get("bid"), on);
        return GameServer.ok(msg);
    }

    private List<JSONObject> commentsOn(String relevanceId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : list(market.getJSONArray("comments"))) {
            if (comment.getString("relevance_id").equals(relevanceId)) {
                found.add(comment);
            }
        }
        return found;
    }

    /** The request player's followed coins: bid to 1 when price notices are on, else 0. */
    private JSONObject followed(Map<String, String> p) throws JSONException {
        return own(p, "optional");
    }

    private JSONObject enshrined(Map<String, String> p) throws JSONException {
        return own(p, "enshrined");
    }

    private JSONObject own(Map<String, String> p, String name) throws JSONException {
        JSONObject player = server.current(p);
        if (!player.has(name)) {
            player.put(name, new JSONObject());
        }
        return player.getJSONObject(name);
    }

    private JSONObject article(Map<String, String> p) throws JSONException {
        return GameServer.find(market.getJSONArray("news"), "article_id", p.get("article_id"));
    }

    private JSONArray coins() throws JSONException {
        return market.getJSONArray("coins");
    }

    private JSONObject coin(String bid) throws JSONException {
        return GameServer.find(coins(), "bid", bid);
    }

    private String image(JSONObject coin) throws JSONException {
        return server.url() + coin.getString("image");
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, value < 1 ? "%.6f" : "%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
