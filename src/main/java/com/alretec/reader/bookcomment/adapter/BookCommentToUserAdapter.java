/*
 * Feeds a RecyclerView with CommentToUser rows, with replies listed above comments. Comments and
 * replies are kept in separate lists, and displayList, which both the item count and binding read,
 * is built from them: setData and addDataAtEnd append to both comments and displayList, while
 * addReplyToHead rebuilds displayList as the reversed replies followed by every comment. After
 * each change these methods notify only linkedAdapter, if one is set, and never call notify on
 * this adapter. onCreateViewHolder and onBindViewHolder delegate to createCommentViewHolder and
 * bindCommentViewHolder, which fill one row from one item and wire its taps to the click listener.
 */
package com.alretec.reader.bookcomment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.bookcomment.entities.BookCommentToUserEntity;
import com.alretec.reader.bookcomment.entities.BookCommentToUserEntity.CommentToUser;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.draweetext.DraweeTextRenderer;
import com.alretec.reader.views.draweetext.DraweeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @description 书评回复Adapter
 */
public class BookCommentToUserAdapter extends RecyclerView.Adapter {
    private static final String TAG = "BookCommentToUserAdapter";

    /**
     * Rows in screen order; every position handed to binding is an index into this list.
     */
    protected List<CommentToUser> displayList;
    /**
     * All items added through setData and addDataAtEnd, kept so addReplyToHead can rebuild
     * displayList with them after the replies.
     */
    protected List<CommentToUser> comments;
    /**
     * Replies from the latest addReplyToHead call, stored in reversed order.
     */
    protected List<CommentToUser> replies;
    private Context context;

    /**
     * While this is null, data changes are stored but no adapter is told to refresh.
     */
    private RecyclerView.Adapter linkedAdapter;

    public BookCommentToUserAdapter(Context context) {
        this.context = context;
        comments = new ArrayList<>();
        replies = new ArrayList<>();
        displayList = new ArrayList<>();
    }

    public void setLinkedAdapter(RecyclerView.Adapter linkedAdapter) {
        this.linkedAdapter = linkedAdapter;
    }

    /**
     * Appends rather than replaces: calling it twice with the same list shows every item twice.
     * Items go after any replies already at the head, so displayList stays replies followed by
     * comments.
     */
    public void setData(List<CommentToUser> comments) {
        Logger.info(TAG, "setData");
        this.comments.addAll(comments);
        displayList.addAll(comments);
        if (null != linkedAdapter) {
            linkedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for later pages, so their items show below everything already listed.
     */
    public void addDataAtEnd(List<CommentToUser> newData) {
        Logger.info(TAG, "addDataInEnd");
        comments.addAll(newData);
        displayList.addAll(newData);
        if (null != linkedAdapter) {
            linkedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier replies. For example, replies [r1, r2] with comments [c1] give
     * displayList [r2, r1, c1].
     */
    public void addReplyToHead(List<CommentToUser> replies) {
        Logger.info(TAG, "addDataFromUserReplyInHead");
        this.replies.clear();
        this.replies.addAll(replies);
        displayList.clear();
        // Reverses the adapter's own copy, leaving the caller's list untouched. It must run before
        // the copy into displayList, or the replies would show in their given order.
        Collections.reverse(this.replies);
        displayList.addAll(this.replies);
        displayList.addAll(this.comments);
        if (null != linkedAdapter) {
            linkedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes the caller makes to it change the rows.
     */
    public List<CommentToUser> getDisplayList() {
        return displayList;
    }

    private CommentToUserClickListener clickListener;

    public void setClickListener(CommentToUserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface CommentToUserClickListener {
        void onCommentClick(View commentView, BookCommentToUserEntity.CommentToUser comment);
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2130903266, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Returns without touching the holder when the list is empty, the holder is null or the
     * position is past the end; a null item also returns early.
     */
    public void bindCommentViewHolder(CommentViewHolder holder, final int position) {
        if (null == displayList || displayList.size() == 0
                || null == holder || position >= displayList.size()) {
            return;
        }
        final CommentToUser comment = displayList.get(position);
        if (comment == null) {
            return;
        }

        // 用户头像
        holder.reader_head_photo.setImageURI(comment.getUserAvatar());

        // 用户昵称
        holder.reader_name.setText(comment.getUserName());
        // Both branches set a colour so that a recycled holder never keeps the previous row's name
        // colour.
        if (comment.isVip()) {
            holder.reader_name.setTextColor(context.getResources().getColor(2131493099));
        } else {
            holder.reader_name.setTextColor(context.getResources().getColor(2131492922));
        }

        // 隐藏vip等级标识
        holder.reader_vip_level.setVisibility(View.GONE);

        // 荣誉称号1-4显示对应背景，其余隐藏
        String honourTitleId = comment.getHonourTitleId();
        // Only ids "1" to "4" show the title, each with its own background; a null, empty or other
        // id such as "5" hides it.
        if (!TextUtils.isEmpty(honourTitleId)) {
            holder.reader_honour_title.setVisibility(View.VISIBLE);
            if (honourTitleId.equals("1")) {
                holder.reader_honour_title.setBackgroundResource(2130838011);
            } else if (honourTitleId.equals("2")) {
                holder.reader_honour_title.setBackgroundResource(2130838009);
            } else if (honourTitleId.equals("3")) {
                holder.reader_honour_title.setBackgroundResource(2130838008);
            } else if (honourTitleId.equals("4")) {
                holder.reader_honour_title.setBackgroundResource(2130838010);
            } else {
                holder.reader_honour_title.setVisibility(View.GONE);
            }
        } else {
            holder.reader_honour_title.setVisibility(View.GONE);
        }

        // 用户评论时间
        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // The stored time is taken as seconds; the 1000L turns it into milliseconds in long
        // arithmetic, so 60 becomes 60000 ms, one minute after the epoch, shown in the device's
        // default time zone.
        String date = sdf.format(new Date(comment.getCommentTime() * 1000L));
        holder.reader_comment_time.setText(date);

        String replaceComment = comment.getCommentContent().replace("\n", " ");
        // 评论是否有Vip标志
        if (comment.isVip()) {
            holder.reader_is_vip.setVisibility(View.VISIBLE);
        } else {
            holder.reader_is_vip.setVisibility(View.GONE);
        }

        // With a non-empty replyTo, the text gets a reply prefix with the name in an orange font
        // tag: replyTo "A" and content "hi" give 回复<font color='#ff8000'>A</font>：hi.
        if (TextUtils.isEmpty(comment.getReplyTo())) {
            DraweeTextRenderer.setText(holder.reader_comment, replaceComment);
        } else {
            String r_comment = "回复<font color='#ff8000'>" + comment.getReplyTo() + "</font>：" + replaceComment;
            DraweeTextRenderer.setText(holder.reader_comment, r_comment);
        }
        // Taps are wired only when a listener is set. Both the whole row and the comment text
        // report the item at this position, and each rebind replaces the captured item.
        if (null != clickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentClick(v, comment);
                }
            });
            holder.reader_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentClick(v, comment);
                }
            });
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        // 用户头像
        @BindView(R.id.reader_head_photo)
        Base2345ImageView reader_head_photo;
        // 作者
        @BindView(R.id.reader_is_author)
        TextView reader_is_author;
        // 用户昵称
        @BindView(R.id.reader_name)
        TextView reader_name;
        // 用户VIP等级
        @BindView(R.id.reader_vip_level)
        TextView reader_vip_level;
        // 用户荣誉称号
        @BindView(R.id.reader_honour_title)
        TextView reader_honour_title;
        //用户是否是vip
        @BindView(R.id.reader_is_vip)
        TextView reader_is_vip;
        // 评论时间
        @BindView(R.id.reader_comment_time)
        TextView reader_comment_time;
        // 评论内容
        @BindView(R.id.reader_comment)
        DraweeTextView reader_comment;
        // 回复的评论
        @BindView(R.id.reader_from_comment)
        TextView reader_from_comment;


        public CommentViewHolder(View itemView) {
            super(itemView);
            // Fills all nine fields through the matching ViewBinder; a missing view raises an
            // error here instead of leaving a field null.
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return null != displayList ? displayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder, which only builds
        // CommentViewHolder.
        bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }
}
