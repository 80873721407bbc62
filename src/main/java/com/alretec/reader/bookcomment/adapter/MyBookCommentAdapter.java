/*
 * Shows the current user's own book comments in a RecyclerView, each row with the comment text,
 * book cover, title, author and time. Unlike the reply adapter, it refreshes itself: setComments
 * replaces the list and addComments appends to it, and both call notifyDataSetChanged. When a
 * click listener is set, tapping a row or its text goes to openCommentDetail. That method drops
 * taps that come too close together, reports an event, and opens BookCommentToUserActivity for
 * that comment.
 */
package com.alretec.reader.bookcomment.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.bookcomment.activity.BookCommentToUserActivity;
import com.alretec.reader.entities.UserGeneralInfoEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.draweetext.DraweeTextRenderer;
import com.alretec.reader.views.draweetext.DraweeTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @description 个人中心==》我的书评
 */

public class MyBookCommentAdapter extends RecyclerView.Adapter {
    /**
     * Null until setComments, in which case getItemCount gives 0. addComments needs setComments to
     * have stored a non-null list that can be changed.
     */
    protected List<UserGeneralInfoEntity.CommentEntity> comments;
    private Context context;
    private RecyclerView.Adapter linkedAdapter;

    public MyBookCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it reach the rows.
     */
    public void setComments(List<UserGeneralInfoEntity.CommentEntity> newComments) {
        this.comments = newComments;
        notifyDataSetChanged();
    }

    public void addComments(List<UserGeneralInfoEntity.CommentEntity> list) {
        this.comments.addAll(list);
        notifyDataSetChanged();
    }

    private CommentClickListener clickListener;

    public void setClickListener(CommentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface CommentClickListener {
        void onCommentClick(View commentView, UserGeneralInfoEntity.CommentEntity comment);
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2130903273, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Returns without changes for an empty list, a null holder, a position past the end or a null
     * item.
     */
    public void bindCommentViewHolder(CommentViewHolder holder, final int position) {
        if (null == comments || comments.size() == 0
                || null == holder || position >= comments.size()) {
            return;
        }
        final UserGeneralInfoEntity.CommentEntity comment = comments.get(position);
        if (null == comment) {
            return;
        }
        // 用户评论内容
        if (!TextUtils.isEmpty(comment.getCommentContent())) {
            String comment_content = comment.getCommentContent().replace("\n", " ");
            DraweeTextRenderer.setText(holder.mComment, comment_content);
        } else {
            holder.mComment.setText("");
        }

        // 书籍封面信息
        holder.mBookCover.setImageURI(comment.getImage_link());

        // 书籍名称
        holder.mBookName.setText(comment.getTitle());

        // 书籍作者
        holder.mBookAuthor.setText(comment.getAuthor());

        // 用户评论时间
        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // Seconds times 1000L gives milliseconds in long arithmetic, shown as month, day, hour and
        // minute with no year.
        String date = sdf.format(new Date(comment.getCommentTime() * 1000L));
        holder.mCommentTime.setText(date);
        // clickListener only decides whether taps are wired; its onCommentClick is never called
        // here, because both taps go to openCommentDetail for this row's item.
        if (null != clickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentDetail(comment);
                }
            });
            holder.mComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentDetail(comment);

                }
            });
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        // 用户评论内容
        @BindView(R.id.reader_comment)
        DraweeTextView mComment;
        // 书籍封面信息
        @BindView(R.id.book_cover)
        Base2345ImageView mBookCover;
        // 书籍名称
        @BindView(R.id.book_name)
        TextView mBookName;
        // 书籍作者
        @BindView(R.id.book_author)
        TextView mBookAuthor;
        // 用户评论时间
        @BindView(R.id.comment_time)
        TextView mCommentTime;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return null != comments ? comments.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    public void setLinkedAdapter(RecyclerView.Adapter linkedAdapter) {
        this.linkedAdapter = linkedAdapter;
    }

    private void openCommentDetail(UserGeneralInfoEntity.CommentEntity comment) {
        // When checkThrottle(500L) returns true, the tap does nothing: no event is reported and no
        // activity starts.
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        CommonMethod.reportEvent(context, "my_book_comment");
        Intent intent = new Intent(context, BookCommentToUserActivity.class);
        // These four extras are all the activity receives: a flag for where it was opened from,
        // plus the comment's id, type and type id.
        intent.putExtra("is_from_user_general_info", true);
        intent.putExtra("comment_id", comment.getId());
        intent.putExtra("type", comment.getType());
        intent.putExtra("type_id", comment.getTid());
        context.startActivity(intent);
    }
}
