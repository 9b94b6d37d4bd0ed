/*
 * Holds one comment's fields as public values with no behaviour. likeCount is the only number and
 * the rest are kept as strings. replies nests CommentReply entries, each with its own content,
 * receiveName, avatarUrl and id.
 */
package com.telralor.game.ui.user.market;

import java.util.List;

/**
 * A comment on a coin or an article, with its replies, as get_comment returns it.
 */
public class MarketComment {
    public String content;
    public String type;
    public String title;
    public String relevanceId;
    public String phone;
    public String name;
    public int likeCount;
    public String hotNo;
    public String createDate;
    public String hdate;
    public String isHot;
    public String bid;
    public String pjNo;
    public String avatarUrl;
    public List<CommentReply> replies;

    public static class CommentReply {
        public String content;
        public String receiveName;
        public String pjNo;
        public String type;
        public String avatarUrl;
        public String id;
    }
}
