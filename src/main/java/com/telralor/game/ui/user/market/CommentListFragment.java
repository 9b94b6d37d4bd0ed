/*
 * Shows the comments attached to one item, whose id arrives as an intent extra of the host
 * activity, and lets the user post a comment or answer a reply. Every fetch requests the list
 * again with a limit taken from pageSize, and each result replaces the comments list that the
 * RecyclerView adapter reads. Pulling to load more, posting a comment and posting a reply each
 * raise pageSize by 20 and fetch again. Each row rebuilds its reply box on bind, and a
 * fragment-wide expanded flag picks between the collapsed and the expanded rendering.
 */
package com.telralor.game.ui.user.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.wakuang.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends FragmentRoot {
    private View rootView;
    /**
     * Backing list for CommentAdapter. Each load result clears and refills it in place, so the
     * adapter never needs a new list reference.
     */
    private ArrayList<MarketComment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    /**
     * Row limit sent with every fetch. It starts at 20 and only grows, so after two load-more
     * gestures the request asks for 60 rows.
     */
    private int pageSize = 20;
    /**
     * Name of the intent extra that must carry the relevance id read in createView.
     */
    public static String extraKey = "CommentListFragment_key";
    private String relevanceId;
    /**
     * Kept from createView so reply rows can be inflated later, during binding.
     */
    private LayoutInflater inflater;
    /**
     * Holds the most recently opened reply dialog. Its confirm handler reads the typed text back
     * through this field.
     */
    private CommentPopWnd replyDialog;
    /**
     * One flag for the whole fragment, not one per row. It becomes true when a more label is
     * tapped and false after collapsing, and renderCollapsedReplies reads it to decide whether
     * replies past the fifth are hidden.
     */
    private boolean expanded;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_comment_list, container, false);
        // Read before the first fetch because every request sends it as relevance_id.
        relevanceId = getActivity().getIntent().getStringExtra(extraKey);
        setupTitleBar();
        setupInputBar();
        // setupList must run before loadComments, because the result handler notifies the adapter
        // that setupList creates.
        setupList();
        loadComments(pageSize);
        return rootView;
    }

    /**
     * Refetches the first pageSize comments, which replace the list when the reply comes. If the
     * request fails, the list is left empty and the empty adapter is still notified.
     */
    private void loadComments(int pageSize) {
        showLoading(true, false);
        String url = String.format("%s/currencyMarket/comment/get_comment", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("relevance_id", relevanceId);

        request.addParam("limit", "" + pageSize);
        request.addParam("start", "");

        request.execute(new HttpRequest2.ApiCallback() {

            @Override
            public boolean isValid() {
                // Reports the fragment's active state back to the request.
                return CommentListFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject rspData, boolean isOK) {
                // Cleared before parsing, so the result replaces earlier rows instead of appending
                // to them. A JSON error part-way through leaves only the items parsed so far.
                comments.clear();
                if (isOK)
                    try {
                        // JSONObject.get throws when the key is missing, so a response without
                        // items lands in the catch below.
                        JSONArray items = (JSONArray) rspData.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                MarketComment info = new MarketComment();
                                JSONObject item = items.getJSONObject(i);
                                info.type = JsonUtil.getString(item, "type");
                                info.relevanceId = JsonUtil.getString(item, "relevance_id");
                                info.title = JsonUtil.getString(item, "title");
                                info.content = JsonUtil.getString(item, "comment");
                                info.phone = JsonUtil.getString(item, "phone");
                                info.name = JsonUtil.getString(item, "name");
                                info.avatarUrl = JsonUtil.getString(item, "avatarUrl");
                                info.createDate = JsonUtil.getString(item, "createdate");
                                // The key may be absent or null. In that case replies stays null,
                                // which bindItem treats the same as an empty list.
                                Object replys = item.opt("replys");
                                if (!JSONObject.NULL.equals(replys)) {
                                    // A fresh list is made for each comment, so a comment whose
                                    // replys value is an empty array ends with an empty list
                                    // rather than null.
                                    info.replies = new ArrayList<>();
                                    JSONArray jsonArray = (JSONArray) replys;
                                    if (jsonArray != null && jsonArray.length() > 0)
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject reply = (JSONObject) jsonArray.get(j);
                                            MarketComment.CommentReply temp = new MarketComment.CommentReply();
                                            temp.content = JsonUtil.getString(reply, "content");
                                            temp.receiveName = JsonUtil.getString(reply, "receive_name");
                                            temp.pjNo = JsonUtil.getString(reply, "pjno");
                                            temp.type = JsonUtil.getString(reply, "type");
                                            temp.avatarUrl = JsonUtil.getString(reply, "avatarUrl");
                                            temp.id = JsonUtil.getString(reply, "id");
                                            info.replies.add(temp);
                                        }
                                }
                                comments.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // Runs whether or not parsing succeeded, so the loading indicator is always
                // cleared and the list is redrawn from whatever comments holds.
                showLoading(false, false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setupList() {
        RefreshLayout smartRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-down refresh is turned off, so only the load-more footer triggers fetches.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Pages by widening the window: each gesture asks for 20 more rows counted from
                // the start, for example 20, then 40, then 60, and the reply replaces the whole
                // list.
                pageSize += 20;
                loadComments(pageSize);
                // Closes the footer after a 2000 ms delay without waiting for the request to
                // finish.
                refreshlayout.finishLoadMore(2000);
            }
        });
        RecyclerView rvComment = (RecyclerView) rootView.findViewById(R.id.rvComment);
        rvComment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommentAdapter();
        rvComment.setAdapter(adapter);
        rvComment.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("全部评论");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatarView;
        private TextView phoneView, contentView, dateView, titleView, moreView;
        private final LinearLayout titleLayout, contentLayout, replyLayout;

        public CommentViewHolder(View view) {
            super(view);
            avatarView = (RoundImageView) view.findViewById(R.id.iv_commentPic);
            phoneView = (TextView) view.findViewById(R.id.tv_commentPhoneNum);
            contentView = (TextView) view.findViewById(R.id.tv_commentContent);
            dateView = (TextView) view.findViewById(R.id.tv_commentDate);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            moreView = (TextView) view.findViewById(R.id.tv_more);
            titleLayout = (LinearLayout) view.findViewById(R.id.ll_commentTitle);
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_commentContent);
            replyLayout = (LinearLayout) view.findViewById(R.id.ll_addReplay);
        }
    }

    /**
     * Raw adapter type. onBindViewHolder casts every holder to CommentViewHolder, which holds
     * because onCreateViewHolder only creates that type.
     */
    class CommentAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CommentViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public CommentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment_list, parent, false);
            return new CommentViewHolder(v);
        }

        public void bindItem(CommentViewHolder holder, int position) {
            MarketComment info = comments.get(position);
            String type = info.type;
            // Rows typed my, new or hot show the title block with the item title and hide the
            // content block; every other type shows the content block instead. Both visibilities
            // are set on each bind so a recycled holder never keeps the previous row's layout.
            if (type.equals("my") || type.equals("new") || type.equals("hot")) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.titleView.setText(info.title);
            } else {
                holder.titleLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
            }
            ImageLoader.load(info.avatarUrl, holder.avatarView, true);
            holder.phoneView.setText(info.phone);
            holder.contentView.setText(info.content);
            holder.dateView.setText(info.createDate);
            // Passed down to the reply click handlers, so a reply is posted against this comment's
            // relevance id rather than the fragment's.
            String relevanceId = info.relevanceId;
            List<MarketComment.CommentReply> replies = info.replies;
            // The reply box and the more label are rebuilt on every bind because recycled holders
            // still carry the previous row's.
            holder.moreView.setVisibility(View.GONE);
            holder.moreView.setText("查看更多");
            if (replies != null && replies.size() > 0) {
                holder.replyLayout.setVisibility(View.VISIBLE);
                renderCollapsedReplies(holder.replyLayout, replies, holder.moreView, relevanceId);
            } else
                holder.replyLayout.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return comments == null ? 0 : comments.size();
        }
    }

    private void setupInputBar() {
        EditText editText = (EditText) rootView.findViewById(R.id.et_inputCommentContent);
        Button sendButton = (Button) rootView.findViewById(R.id.send_msg_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and shows the toast
                // instead of posting.
                String input = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(input))
                    submitComment(input);
                else
                    ToastUtil.show(getActivity(), "请输入内容");
            }
        });
    }

    @Override
    public void onReload(int viewIdx) {

    }

    private void renderCollapsedReplies(LinearLayout replyBoxLayout, final List<MarketComment.CommentReply> replyList, final TextView moreView, final String relevanceId) {
        // The same box is refilled on each bind and on each expand or collapse toggle. Without
        // clearing it first, reply views would pile up.
        replyBoxLayout.removeAllViews();
        for (int i = 0; i < replyList.size(); i++) {
            final MarketComment.CommentReply reply = replyList.get(i);
            View replyView = inflater.inflate(R.layout.add_comment_view, null);
            RoundImageView ivHead = (RoundImageView) replyView.findViewById(R.id.iv_head);
            TextView nameView = (TextView) replyView.findViewById(R.id.tv_name);
            TextView replayContent = (TextView) replyView.findViewById(R.id.tv_replayContent);
            ImageLoader.load(reply.avatarUrl, ivHead, true);
            nameView.setText((reply.receiveName + ":"));
            replayContent.setText(reply.content);
            replyBoxLayout.addView(replyView);
            // until expanded, only the first replies are visible
            if (!expanded && i > 4) {
                replyView.setVisibility(View.GONE);
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        expanded = true;
                        renderExpandedReplies(replyBoxLayout, replyList, moreView, relevanceId);
                    }
                });
            }
            // Tapping any reply opens a dialog. On confirm, this reply's pjno, type, receiver name
            // and id, captured here, are sent together with the typed text.
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String pjno = reply.pjNo;
                    final String type = reply.type;
                    final String name = reply.receiveName;
                    final String id = reply.id;
                    replyDialog = new CommentPopWnd(getActivity(), "", new CommentPopWnd.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Read through the field rather than a local, so it refers to
                            // whichever dialog was opened most recently.
                            String input = replyDialog.getTipText();
                            if (!TextUtils.isEmpty(input))
                                submitReply(pjno, type, name, id, input, relevanceId);
                            else
                                ToastUtil.show(getActivity(), "请输入内容");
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
     * Shows every reply with none hidden and turns the more label into a collapse control. The
     * label's visibility is not touched here, so it stays as the collapsed render left it.
     */
    private void renderExpandedReplies(LinearLayout replyBoxLayout, final List<MarketComment.CommentReply> replyList, final TextView moreView, final String relevanceId) {
        replyBoxLayout.removeAllViews();
        for (int i = 0; i < replyList.size(); i++) {
            final MarketComment.CommentReply reply = replyList.get(i);
            View replyView = inflater.inflate(R.layout.add_comment_view, null);
            RoundImageView ivHead = (RoundImageView) replyView.findViewById(R.id.iv_head);
            TextView nameView = (TextView) replyView.findViewById(R.id.tv_name);
            TextView replayContent = (TextView) replyView.findViewById(R.id.tv_replayContent);
            ImageLoader.load(reply.avatarUrl, ivHead, true);
            nameView.setText((reply.receiveName + ":"));
            replayContent.setText(reply.content);
            replyBoxLayout.addView(replyView);
            // Set again on every pass with the same text and handler. With an empty list the label
            // keeps its previous text and handler.
            moreView.setText("收起");
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared flag is cleared before rendering again, so renderCollapsedReplies
                    // hides the replies past the fifth. The label text is restored afterwards
                    // because the collapsed render does not reset it.
                    expanded = false;
                    renderCollapsedReplies(replyBoxLayout, replyList, moreView, relevanceId);
                    moreView.setText("查看更多");
                }
            });
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String pjno = reply.pjNo;
                    final String type = reply.type;
                    final String name = reply.receiveName;
                    final String id = reply.id;
                    replyDialog = new CommentPopWnd(getActivity(), "", new CommentPopWnd.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            String input = replyDialog.getTipText();
                            if (!TextUtils.isEmpty(input))
                                submitReply(pjno, type, name, id, input, relevanceId);
                            else
                                ToastUtil.show(getActivity(), "请输入内容");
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
     * Posts the text against the fragment's relevance id. On success the list is fetched again
     * with 20 more rows than the last request; on failure nothing is shown and the list stays as
     * it is.
     */
    private void submitComment(String input) {
        String url = String.format("%s/currencyMarket/comment/write_comment", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("relevance_id", relevanceId);
        request.addParam("content", input);
        request.execute(new HttpRequest2.ApiCallback() {

            @Override
            public boolean isValid() {
                return CommentListFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject rspData, boolean isOK) {
                if (isOK) {
                    pageSize += 20;
                    loadComments(pageSize);
                }
            }
        });
    }

    /**
     * Sends the fields of the reply being answered along with the new content. On success it shows
     * a toast and fetches with a wider limit; on failure it shows the text returned by
     * getErrorMessage, given the server msg and a fallback.
     */
    private void submitReply(String pjno, final String type, String receiveName, String id, String content, final String relevanceId) {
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
                return CommentListFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject rspData, boolean isOK) {
                if (isOK) {
                    ToastUtil.show(getActivity(), "您已回复！！！！");
                    pageSize += 20;
                    loadComments(pageSize);
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(null, msg, "回复失败"));
                }
            }
        });
    }

}
