/*
 * Drives one RecyclerView for a market detail screen in one of three modes, chosen by the viewType
 * field: coin brief rows, news rows, or comment rows with likes and nested replies. Every position
 * reports the same view type, so getItemCount and onBindViewHolder both switch on viewType to pick
 * the backing list and the holder class. Comment rows change the like icon and count at once from
 * the adapter-held liked set, then post a like or cancel request. Tapping a reply opens a
 * CommentPopWnd whose confirm posts reply_comment. Each successful request calls
 * fragment.refresh(), and each request callback reports fragment.isActive() as its validity check.
 */
package com.telralor.game.ui.user.market;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MarketDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mode values for viewType; onCreateViewHolder maps each one to a layout and holder class and
     * returns null for any other value.
     */
    public static final int TYPE_BRIEF = 0;
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_COIN = 2;

    /**
     * Sets the mode of the whole adapter. getItemViewType, getItemCount and onBindViewHolder read
     * it on every call, so all rows share one type.
     */
    public int viewType = 0;
    private Context context = null;
    private final LayoutInflater inflater;
    private MarketDetailFragment fragment = null;
    private ArrayList<MarketComment> commentList;
    private ArrayList<MarketDetailFragment.CoinInfo> briefList;
    private ArrayList<MarketDetailFragment.NewsItem> newsList;
    /**
     * Sent as relevance_id only by replyComment; like and cancel requests use each comment's own
     * relevanceId instead.
     */
    private String relevanceId;
    // The numbers of the comments liked here.
    private final Set<String> liked = new HashSet<>();
    /**
     * Anchor view passed to CommentPopWnd.show when a reply dialog opens.
     */
    private View rootView = null;
    /**
     * Holds the most recently opened reply dialog. Its onConfirm reads the typed text back through
     * this field, so the field must still point at the dialog being confirmed.
     */
    private CommentPopWnd replyDialog;

    public interface OnNewsClickListener {
        void onNewsClick(int position);
    }
    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }
    public interface OnCoinClickListener {
        void onCoinClick(int position);
    }
    public interface OnCommentClickListener {
        void onCommentClick(int position);
    }
    /**
     * Set through the setters below and may stay null; every click handler checks for null before
     * calling.
     */
    OnNewsClickListener newsClickListener;
    OnMoreClickListener moreClickListener;
    OnCoinClickListener coinClickListener;
    OnCommentClickListener commentListener;

    /**
     * The three lists are kept as given. Only the one matching viewType is read, and a null list
     * counts as zero rows in getItemCount.
     */
    public MarketDetailAdapter(MarketDetailFragment fragment, View rootView, Context context, int viewType, ArrayList<MarketComment> commentList, ArrayList<MarketDetailFragment.CoinInfo> briefList, ArrayList<MarketDetailFragment.NewsItem> newsList, String relevanceId) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.context = context;
        this.viewType = viewType;
        this.commentList = commentList;
        this.briefList = briefList;
        this.newsList = newsList;
        this.relevanceId = relevanceId;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // The switch has only a default branch, so every position returns the adapter-wide
        // viewType.
        switch(position){
            default:
                return viewType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType parameter comes from getItemViewType, so it equals the field's value at the
        // moment the holder is created.
        if (viewType == TYPE_BRIEF) {
            return new BriefDetailHolder(inflater.inflate(R.layout.list_item_brief_detail, null), context);
        }
        else if (viewType == TYPE_NEWS) {
            return new NewsDetailHolder(inflater.inflate(R.layout.list_item_news_detail, null), context);
        }
        else if (viewType == TYPE_COIN) {
            return new CoinDetailHolder(inflater.inflate(R.layout.list_item_coin_detail, null), context);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Switches on the field rather than on holder.getItemViewType(), then casts holder to the
        // class onCreateViewHolder built for that mode; position indexes the list that belongs to
        // that mode.
        switch (viewType) {
            case TYPE_BRIEF:
                BriefDetailHolder bdh = (BriefDetailHolder)holder;
                MarketDetailFragment.CoinInfo coinInfo = briefList.get(position);
                bdh.introView.setText(coinInfo.intro);
                bdh.briefNameView.setText(coinInfo.bid);
                bdh.enNameView.setText(coinInfo.completeName);
                bdh.cnNameView.setText(coinInfo.name);
                bdh.webView.setText(coinInfo.officialWebsite);
                // 设置 图标
                ImageLoader.load(coinInfo.image, bdh.coinIconView, true);

                break;
            case TYPE_NEWS:
                NewsDetailHolder ndh = (NewsDetailHolder)holder;
                MarketDetailFragment.NewsItem newsItem = newsList.get(position);
                ndh.titleView.setText(newsItem.title);
                // Source and extra are joined with no separator between them.
                ndh.sourceView.setText(newsItem.source + newsItem.extra);
                ndh.readingView.setText(newsItem.reading);

                ImageLoader.load(newsItem.image, ndh.picView, false);

                // The listener captures position as it was at bind time; with no newsClickListener
                // set, a tap does nothing.
                ndh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (newsClickListener != null) {
                            newsClickListener.onNewsClick(position);
                        }
                    }
                });

                break;
            case TYPE_COIN:
                // comment.type must be non-null, since equals is called on it directly.
                final MarketComment comment = commentList.get(position);
                String type = comment.type;
                final CoinDetailHolder hd = (CoinDetailHolder)holder;

                // "my"、"new"、"hot" 三个用一个模板
                if (type.equals("my") || type.equals("new")  || type.equals("hot")) {
                    // Rows of these three types show the title header in place of the comment
                    // body; rows of any other type show the body and hide the header.
                    hd.commentTitleLayout.setVisibility(View.VISIBLE);
                    hd.commentLayout.setVisibility(View.GONE);
                    hd.titleView.setText(comment.title);

                }
                else {
                    // Both branches set both visibilities, so a recycled holder never keeps the
                    // previous row's layout.
                    hd.commentTitleLayout.setVisibility(View.GONE);
                    hd.commentLayout.setVisibility(View.VISIBLE);
                }

                hd.phoneView.setText(comment.phone);
                hd.coinTypeView.setText(comment.content);
                ImageLoader.load(comment.avatarUrl, hd.headView, true);

                // priseCount is the count at bind time, and the click handler shows either it or
                // it plus one, never a running total. Example: likeCount 7 shows 7; a tap on an
                // unliked comment shows 8, and a second tap shows 7 again.
                final int priseCount = comment.likeCount;
                final String commentId = comment.pjNo;
                final String relevance = comment.relevanceId;

                hd.priseCountView.setText(priseCount+"");
                // The icon comes from the liked set, which lives on the adapter and so survives
                // holder recycling. The count shown stays the bound likeCount until refresh brings
                // new data.
                hd.priseIconView.setImageResource(liked.contains(commentId) ? R.drawable.market_detail_prise_icon
                        : R.drawable.market_detail_prise_un_icon);

                hd.priseIconView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // The like branch updates the views first, then sends like_comment and
                        // records commentId. The other branch restores the views and drops
                        // commentId before sending cancel_like_comment. Neither branch waits for
                        // the server before changing what is shown.
                        if (!liked.contains(commentId)) {
                            int likeCount = priseCount + 1;
                            hd.priseCountView.setText(likeCount + "");
                            hd.priseIconView.setImageResource(R.drawable.market_detail_prise_icon);
                            likeComment(commentId, relevance);
                            liked.add(commentId);
                        } else {
                            hd.priseCountView.setText(priseCount+"");
                            hd.priseIconView.setImageResource(R.drawable.market_detail_prise_un_icon);
                            liked.remove(commentId);
                            cancelLike(commentId, relevance);
                        }
                    }
                });

                // Taps on the content text pass the bound position to coinClickListener when one
                // is set.
                hd.coinTypeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (coinClickListener != null) {
                            coinClickListener.onCoinClick(position);
                        }
                    }
                });

                final List<MarketComment.CommentReply> replyDataList = comment.replies;
                // With null or empty replies, showReplies is not called. Children left from a
                // recycled holder stay in addReplyLayout, but the layout is hidden. The more view is
                // reset here, as showReplies shows it only for rows with six or more replies.
                hd.moreView.setVisibility(View.GONE);
                hd.moreView.setText("查看更多");
                // Both a null list and an empty list take the else branch.
                if (replyDataList != null && replyDataList.size() > 0) {
                    hd.addReplyLayout.setVisibility(View.VISIBLE);
                    showReplies(hd.addReplyLayout, replyDataList, hd.moreView);
                } else {
                    hd.addReplyLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Posts cancel_like_comment with the comment's pjno and relevance_id. Through isValid the
     * callback reports fragment.isActive(), and onResult touches the fragment and context.
     */
    private void cancelLike(String pjno, String relevanceId) {
        String url = String.format("%s/currencyMarket/comment/cancel_like_comment", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("pjno", pjno);
        request.addParam("relevance_id", relevanceId);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isActive();
            }

            @Override
            public void onResult(Object caller, String errMsg, JSONObject object, boolean success) {
                // On success the fragment reloads its data. On failure the toast shows the
                // server's message, or "取消点赞失败" as the fallback text.
                if (success) {
                    fragment.refresh();
                } else {
                    ToastUtil.show(context, HttpRequest2.getErrorMessage(null, errMsg, "取消点赞失败"));
                }
            }
        });
    }

    /**
     * Same request shape as cancelLike but against like_comment; the fallback failure text here is
     * "您已点赞".
     */
    private void likeComment(String pjno, String relevanceId) {
        String url = String.format("%s/currencyMarket/comment/like_comment", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("pjno", pjno);
        request.addParam("relevance_id", relevanceId);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isActive();
            }

            @Override
            public void onResult(Object caller, String errMsg, JSONObject object, boolean success) {
                if (success) {
                    fragment.refresh();
                } else {
                    ToastUtil.show(context, HttpRequest2.getErrorMessage(null, errMsg, "您已点赞"));
                }
            }
        });
    }

    /**
     * One flag for the whole adapter, not one per row. Expanding any comment's replies sets it,
     * and until a collapse clears it, every later showReplies call on any row shows all replies.
     */
    private boolean commentsExpanded;

    /**
     * Rebuilds a single row's reply list inside container. The container, the list and moreView
     * all belong to that row, and the click listeners below capture them.
     */
    private void showReplies(final LinearLayout container, final List<MarketComment.CommentReply> replyDataList, final TextView moreView) {
        /**
         * 这里需要每次先 removeAllViews 然后再addView
         * 如果之前没移除，子 view 会重复添加，影响显示效果
         */
        container.removeAllViews();

        for (int i = 0; i < replyDataList.size(); i++) {
            final MarketComment.CommentReply commentReply = replyDataList.get(i);
            // Each reply gets a freshly inflated add_comment_view, so no reply view is reused
            // between calls.
            View itemView = inflater.inflate(R.layout.add_comment_view, null);
            RoundImageView headView = (RoundImageView) itemView.findViewById(R.id.iv_head);
            TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
            TextView contentView = (TextView) itemView.findViewById(R.id.tv_replayContent);
            ImageLoader.load(commentReply.avatarUrl, headView, true);
            nameView.setText(commentReply.receiveName + ":");
            contentView.setText(commentReply.content);

            container.addView(itemView);

            // While collapsed, index 5 and up are hidden, which is the sixth reply onward.
            // Example: with 8 replies, indices 0 to 4 show, 5 to 7 are hidden and moreView
            // appears. With 5 replies nothing is hidden and moreView stays as the caller left it.
            // The same listener is set again for each hidden index.
            if (!commentsExpanded && i > 4) {
                itemView.setVisibility(View.GONE);

                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        commentsExpanded = true;
                        showAllReplies(container, replyDataList, moreView);
                    }
                });
            }

            // 点击回复评论
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply's pjNo, type, receiveName and id are passed on unchanged;
                    // replyComment adds the adapter's relevanceId.
                    final String pjno = commentReply.pjNo;
                    final String type = commentReply.type;
                    final String receiveName = commentReply.receiveName;
                    final String id = commentReply.id;
                    // Each tap builds a new dialog and replaces the replyDialog field before
                    // showing it.
                    replyDialog = new CommentPopWnd(context, "", new CommentPopWnd.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            String text = replyDialog.getTipText();
                            // TextUtils.isEmpty treats null and "" the same, so either one shows
                            // the prompt toast and sends nothing.
                            if (TextUtils.isEmpty(text)) {
                                ToastUtil.show(context, "请输入内容");
                            }
                            else {
                                replyComment(pjno, type, receiveName, id, text);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    replyDialog.show(rootView);
                }
            });
        }
    }

    /**
     * Builds the expanded form of the reply list. The "more" view turns into a collapse control
     * that hands back to showReplies.
     */
    private void showAllReplies(final LinearLayout container, final List<MarketComment.CommentReply> replyDataList, final TextView moreView) {
        // Clears the old children first for the same reason showReplies does, otherwise replies
        // would be added twice.
        container.removeAllViews();

        for (int i = 0; i < replyDataList.size(); i++) {
            final MarketComment.CommentReply commentReply = replyDataList.get(i);
            // Unlike showReplies, no index check runs here, so every reply stays visible.
            View itemView = inflater.inflate(R.layout.add_comment_view, null);
            RoundImageView headView = (RoundImageView) itemView.findViewById(R.id.iv_head);
            TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
            TextView contentView = (TextView) itemView.findViewById(R.id.tv_replayContent);
            ImageLoader.load(commentReply.avatarUrl, headView, true);
            nameView.setText(commentReply.receiveName + ":");
            contentView.setText(commentReply.content);
            container.addView(itemView);

            // Set on each pass with the same values. moreView's visibility is left unchanged, and
            // it is still visible because this method runs only from a moreView click.
            moreView.setText("收起");
            moreView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Collapsing clears the flag before rebuilding, so showReplies hides replies
                    // past the fifth again.
                    commentsExpanded = false;
                    showReplies(container, replyDataList, moreView);
                    // The text is reset after showReplies because showReplies never sets
                    // moreView's text.
                    moreView.setText("查看更多");
                }
            });

            // Tapping a reply here opens the same reply dialog flow as in the collapsed form.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String pjno = commentReply.pjNo;
                    final String type = commentReply.type;
                    final String receiveName = commentReply.receiveName;
                    final String id = commentReply.id;
                    replyDialog = new CommentPopWnd(context, "", new CommentPopWnd.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            String text = replyDialog.getTipText();
                            if (TextUtils.isEmpty(text)) {
                                ToastUtil.show(context, "请输入内容");
                            }
                            else {
                                replyComment(pjno, type, receiveName, id, text);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    replyDialog.show(rootView);
                }
            });
        }
    }

    /**
     * Posts reply_comment with the reply's own fields, the adapter's relevanceId and the typed
     * content. On success it shows a confirmation toast and calls fragment.refresh(). On failure
     * it shows the server's message, or "回复失败" as the fallback text.
     */
    private void replyComment(String pjno, String type, String receiveName, String id, String content) {
        String url = String.format("%s/currencyMarket/comment/reply_comment", HttpRequest2.baseUrl);

        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("pjno", pjno);
        request.addParam("type", type);
        request.addParam("receive_name", receiveName);
        request.addParam("relevance_id", relevanceId);
        request.addParam("id", id);
        request.addParam("content", content);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isActive();
            }

            @Override
            public void onResult(Object caller, String errMsg, JSONObject jsonObject, boolean success) {
                if (success) {
                    ToastUtil.show(context, "您已回复！！！！");
                    fragment.refresh();
                } else {
                    ToastUtil.show(context, HttpRequest2.getErrorMessage(null, errMsg, "回复失败"));
                }
            }
        });
    }

    /**
     * Caches the views of list_item_brief_detail once per holder, so binding does not search the
     * view tree again.
     */
    class BriefDetailHolder extends RecyclerView.ViewHolder {

        private Context context = null;
        private TextView introView;
        private TextView briefNameView;
        private TextView enNameView;
        private TextView cnNameView;
        private TextView webView;
        private final ImageView coinIconView;

        public BriefDetailHolder(final View itemView, Context context) {
            super(itemView);
            this.context = context;
            introView = (TextView) itemView.findViewById(R.id.tv_introduce);
            briefNameView = (TextView) itemView.findViewById(R.id.tv_briefName);
            enNameView = (TextView) itemView.findViewById(R.id.tv_briefENName);
            cnNameView = (TextView) itemView.findViewById(R.id.tv_briefCNName);
            webView = (TextView) itemView.findViewById(R.id.tv_offcialWeb);
            coinIconView = (ImageView)itemView.findViewById(R.id.iv_coinIcon);
        }
    }

    /**
     * Caches the title, source, reading and picture views of list_item_news_detail for
     * onBindViewHolder.
     */
    class NewsDetailHolder extends RecyclerView.ViewHolder {

        private Context context = null;
        private TextView titleView;
        private TextView sourceView;
        private TextView readingView;
        private ImageView picView;

        public NewsDetailHolder(final View itemView, Context context) {
            super(itemView);
            this.context = context;
            titleView = (TextView) itemView.findViewById(R.id.tv_newsTitle);
            sourceView = (TextView) itemView.findViewById(R.id.tv_newsSource);
            readingView = (TextView) itemView.findViewById(R.id.tv_newsReading);
            picView = (ImageView) itemView.findViewById(R.id.iv_newsPic);
        }
    }

    /**
     * Caches the views of one comment row. addReplyLayout and moreView are the parts that
     * showReplies and showAllReplies rebuild and retarget.
     */
    class CoinDetailHolder extends RecyclerView.ViewHolder {
        private Context context = null;
        private TextView titleView;
        private TextView moreView;
        private TextView phoneView;
        private TextView coinTypeView;
        private TextView priseCountView;
        private ImageView priseIconView;
        private RoundImageView headView;
        private LinearLayout addReplyLayout;
        private LinearLayout commentTitleLayout;
        private LinearLayout commentLayout;

        public CoinDetailHolder(final View itemView, Context context) {
            super(itemView);

            this.context = context;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            moreView = (TextView) itemView.findViewById(R.id.tv_more);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phoneNumber);
            coinTypeView =(TextView) itemView.findViewById(R.id.tv_coinType);
            priseCountView = (TextView) itemView.findViewById(R.id.tv_givePriseNum);
            priseIconView = (ImageView) itemView.findViewById(R.id.iv_priseIcon);
            headView = (RoundImageView) itemView.findViewById(R.id.iv_messageHead);
            addReplyLayout = (LinearLayout) itemView.findViewById(R.id.ll_addReplay);
            commentTitleLayout = (LinearLayout) itemView.findViewById(R.id.ll_commentTitle);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);

        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, and so does a viewType outside the three modes, so
        // onBindViewHolder is never asked to bind such rows.
        int count = 0;
        switch (viewType) {
            case TYPE_BRIEF:
                if (briefList != null) {
                    count = briefList.size();
                }
                break;
            case TYPE_NEWS:
                if (newsList != null) {
                    count = newsList.size();
                }
                break;
            case TYPE_COIN:
                if (commentList != null) {
                    count = commentList.size();
                }
                break;
        }
        return count;
    }

    /**
     * Row click handlers read this field when the tap happens, so a new listener takes effect on
     * rows that are already bound, with no rebind.
     */
    public void setNewsClickListener(OnNewsClickListener newsClickListener) {
        this.newsClickListener = newsClickListener;
    }

    public void setMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Like the news listener, this is read when the tap happens; passing null turns content taps
     * into no-ops.
     */
    public void setCoinClickListener(OnCoinClickListener coinClickListener) {
        this.coinClickListener = coinClickListener;
    }

    public void setCommentListener(OnCommentClickListener commentListener) {
        this.commentListener = commentListener;
    }
}
