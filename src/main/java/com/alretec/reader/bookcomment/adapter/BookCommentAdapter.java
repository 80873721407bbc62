/*
 * Adapter that turns a list of book comments into rows of item_book_comment. onCreateViewHolder
 * inflates a row and binds its views into a CommentViewHolder. onBindViewHolder fills the avatar,
 * name, time, content, badges and like state from the comment at that position. When a listener is
 * set, it routes taps on the like area, the row and the comment text to
 * CommentClickListener.onCommentAction. updateLike applies a like change to both the stored
 * comment and the row, and plays playLikeAnimation when liking.
 */
package com.alretec.reader.bookcomment.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.bookcomment.entities.BookCommentEntity;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.draweetext.DraweeTextRenderer;
import com.alretec.reader.views.draweetext.DraweeTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @描述: 书评列表适配器
 * @类名: BookCommentAdapter
 */
public class BookCommentAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Backing list. It is null until setComments is called, and the adapter shows no rows while it
     * is null.
     */
    protected List<BookCommentEntity.CommentToBook> comments;
    private CommentClickListener clickListener;

    public BookCommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same comment row.
        return createCommentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CommentViewHolder instances.
        bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    public void setComments(List<BookCommentEntity.CommentToBook> comments) {
        // Keeps the caller's list itself, so later addComments calls append into that same list.
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void addComments(List<BookCommentEntity.CommentToBook> comments) {
        // Needs setComments to have been given a non-null list that supports addAll. The whole
        // list is then redrawn.
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void setClickListener(CommentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_comment, parent, false);
        return new CommentViewHolder(view);
    }


    public void bindCommentViewHolder(final CommentViewHolder holder, final int position) {
        // Skips binding for a null or empty list, a null holder, or a position past the end,
        // leaving whatever the recycled row showed before.
        if (comments == null || comments.size() == 0 || holder == null || position >= comments.size()) {
            return;
        }
        final BookCommentEntity.CommentToBook comment = comments.get(position);
        if (comment == null) {
            return;
        }
        holder.reader_head_photo.setImageURI(comment.getUserAvatar());
        holder.reader_head_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        holder.reader_head_name.setText(comment.getUserName());
        // VIP names get one color and other names another. Both branches set a color, so a
        // recycled row never keeps the previous one.
        if (comment.isVip()) {
            holder.reader_head_name.setTextColor(context.getResources().getColor(R.color.red_0));
        } else {
            holder.reader_head_name.setTextColor(context.getResources().getColor(R.color.book_desc));
        }
        holder.reader_comment_num.setText(comment.getReplyCount() + "");
        //格式化日期
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Date d = new Date(comment.getCommentTime() * 1000L);
        String time = sdf.format(d);
        holder.reader_head_comment_time.setText(time);
        // Newlines become spaces so the content renders as one run of text before
        // DraweeTextRenderer draws it.
        String comment_content = comment.getCommentContent().replace("\n", " ");
        DraweeTextRenderer.render(holder.reader_comment, comment_content);
        if (comment.isVip()) {
            holder.reader_head_vip.setVisibility(View.VISIBLE);
        } else {
            holder.reader_head_vip.setVisibility(View.GONE);
        }
        // The level badge is always hidden here, whatever the comment holds.
        holder.reader_head_vip_level.setVisibility(View.GONE);
        String honourTitleId = comment.getHonourTitleId();
        // Honour ids 1 to 4 each pick a background; an empty id or any other value hides the
        // title.
        if (!TextUtils.isEmpty(honourTitleId)) {
            holder.reader_head_honour_title.setVisibility(View.VISIBLE);
            if (honourTitleId.equals("1")) {
                holder.reader_head_honour_title.setBackgroundResource(R.drawable.bb_h_grad);
            } else if (honourTitleId.equals("2")) {
                holder.reader_head_honour_title.setBackgroundResource(R.drawable.bb_hm_grad);
            } else if (honourTitleId.equals("3")) {
                holder.reader_head_honour_title.setBackgroundResource(R.drawable.bb_hb_grad);
            } else if (honourTitleId.equals("4")) {
                holder.reader_head_honour_title.setBackgroundResource(R.drawable.bb_hs_grad);
            } else {
                holder.reader_head_honour_title.setVisibility(View.GONE);
            }
        } else {
            holder.reader_head_honour_title.setVisibility(View.GONE);
        }

        if (comment.isHot()) {
            holder.reader_head_is_hot_comment.setVisibility(View.VISIBLE);
        } else {
            holder.reader_head_is_hot_comment.setVisibility(View.GONE);
        }

        // The thumb icon's selected state records whether the comment is liked, and the like-area
        // click below reads it back.
        if (comment.isLiked()) {
            holder.reader_is_support.setSelected(true);
        } else {
            holder.reader_is_support.setSelected(false);
        }

        holder.reader_support_num.setText(comment.getLikedCount() + "");

        // Listeners are attached only when a listener exists, so rows bound without one get no
        // click handling from this method.
        if (clickListener != null) {
            holder.support_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Selected means already liked, so the tap asks to unlike (false);
                        // unselected asks to like (true).
                        if (holder.reader_is_support.isSelected()) {
                            clickListener.onCommentAction(false, holder, v, comment, position);
                        } else {
                            clickListener.onCommentAction(true, holder, v, comment, position);
                        }
                    }
                }
            });
            // Taps on the row or on the comment text always pass false, so they never request a
            // like.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentAction(false, holder, v, comment, position);
                }
            });
            holder.reader_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentAction(false, holder, v, comment, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return comments != null ? comments.size() : 0;
    }

    /**
     * Updates the stored comment, the icon and the count together. Example: with likedCount 5,
     * islike true plays the animation and shows 6; islike false from 6 shows 5. position must
     * index the current list.
     */
    public void updateLike(int position, boolean islike, CommentViewHolder holder) {
        BookCommentEntity.CommentToBook comment = comments.get(position);
        comment.setLiked(islike);
        holder.reader_is_support.setSelected(islike);
        if (islike) {
            playLikeAnimation(holder);
            comment.setLikedCount(comment.getLikedCount() + 1);
        } else {
            comment.setLikedCount(comment.getLikedCount() - 1);
        }
        holder.reader_support_num.setText(String.valueOf(comment.getLikedCount()));
    }

    /**
     * Views of one comment row, filled by ButterKnife when the holder is constructed.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.reader_head_photo)
        Base2345ImageView reader_head_photo;
        @BindView(R.id.reader_head_vip)
        TextView reader_head_vip;
        @BindView(R.id.reader_head_name)
        TextView reader_head_name;
        @BindView(R.id.reader_head_vip_level)
        TextView reader_head_vip_level;
        @BindView(R.id.reader_head_honour_title)
        TextView reader_head_honour_title;
        @BindView(R.id.reader_head_comment_time)
        TextView reader_head_comment_time;
        @BindView(R.id.reader_head_is_hot_comment)
        ImageView reader_head_is_hot_comment;
        @BindView(R.id.reader_comment)
        DraweeTextView reader_comment;
        @BindView(R.id.support_layout)
        LinearLayout support_layout;
        @BindView(R.id.reader_is_support)
        ImageView reader_is_support;
        @BindView(R.id.ivThumbUpAnimation)
        ImageView ivThumbUpAnimation;
        @BindView(R.id.reader_support_num)
        TextView reader_support_num;
        @BindView(R.id.reader_comment_icon)
        ImageView reader_comment_icon;
        @BindView(R.id.reader_comment_num)
        TextView reader_comment_num;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Scales the overlay from 1 to 2.5 on both axes while fading it from opaque to transparent
     * over 400 ms. It hides the overlay again when the set ends.
     */
    public void playLikeAnimation(final CommentViewHolder holder) {
        holder.reader_is_support.setSelected(true);
        holder.ivThumbUpAnimation.setVisibility(View.VISIBLE);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(holder.ivThumbUpAnimation, "scaleX", 1f, 2.5f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.ivThumbUpAnimation, "scaleY", 1f, 2.5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.ivThumbUpAnimation, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(400);
        animatorSet.play(animatorX).with(animator).with(alpha);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                holder.ivThumbUpAnimation.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Nudges the thumb icon sideways over 400 ms. CycleInterpolator(3) swings the 0-to-5 range
     * through three sine cycles, so translationX moves between -5 and 5 and ends at 0.
     */
    public void playShakeAnimation(CommentViewHolder holder) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.reader_is_support, "translationX", 0, 5);
        animator.setInterpolator(new CycleInterpolator(3));
        animator.setDuration(400);
        animator.start();
    }

    /**
     * isLike is the requested like state for like-area taps and is false for row or text taps;
     * shadowView is the tapped view.
     */
    public interface CommentClickListener {
        public void onCommentAction(boolean isLike,
                                    CommentViewHolder holder,
                                    View shadowView,
                                    BookCommentEntity.CommentToBook comment,
                                    int position);
    }
}
