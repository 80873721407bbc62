/*
 * Shows a list of topic comments in a RecyclerView and passes thumb-up and comment taps to a
 * listener. setComments replaces the list and appendComments extends it; both refresh through a
 * separately supplied adapter, so setNotifyAdapter must come first. Each row's holder is filled
 * from one comment by bindComment. A thumb-up tap only reports the requested state to the
 * listener. updateLiked then applies a result to the row, either raising the count with an
 * expanding animation or shaking the icon.
 */
package com.alretec.reader.adapter.comment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.entities.TopicCommentEntity;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.draweetext.DraweeTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference: appendComments adds into this same list, so it changes whatever list was
     * passed to setComments.
     */
    private List<TopicCommentEntity.CommentToTopic> comments;
    private OnCommentActionListener listener;
    private Context context;
    //数据变化时由该适配器刷新列表
    private RecyclerView.Adapter notifyAdapter;

    public CommentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * setComments and appendComments call notifyDataSetChanged on this adapter, not on this one,
     * so it must be set before either is used.
     */
    public void setNotifyAdapter(RecyclerView.Adapter notifyAdapter) {
        this.notifyAdapter = notifyAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    /**
     * Public so other code can create rows of this layout; attachToRoot is false because the
     * RecyclerView attaches the view itself.
     */
    public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2130903265, parent,
                false);
        return new CommentViewHolder(view);
    }

    /**
     * Does nothing when the list is null or empty, when position is past the end, or when the
     * entry is null; the recycled holder then keeps whatever it showed before.
     */
    public void bindComment(final CommentViewHolder holder, int position) {
        if (comments != null && comments.size() != 0) {
            if (position < comments.size()) {
                final TopicCommentEntity.CommentToTopic topic = comments.get(position);
                if (topic != null) {
                    // Avatar, name and content are written when non-empty and cleared when
                    // empty.
                    if (!TextUtils.isEmpty(topic.getUserAvatar())) {
                        holder.avatar.setImageURI(topic.getUserAvatar());
                    } else {
                        holder.avatar.setImageURI((String) null);
                    }
                    if (!TextUtils.isEmpty(topic.getUserName())) {
                        holder.tvReaderName.setText(topic.getUserName());
                    } else {
                        holder.tvReaderName.setText("");
                    }
                    // The stored time is multiplied by 1000 to get the milliseconds Date expects,
                    // and the L suffix makes the product a long. For example, 1500000000 becomes
                    // 1500000000000 ms, shown as month-day hour:minute in the default time zone.
                    String commentTime = new SimpleDateFormat("MM-dd HH:mm").format(new Date
                            (topic.getCommentTime() * 1000L));
                    holder.tvCommentTime.setText(commentTime);
                    if (!TextUtils.isEmpty(topic.getCommentContent())) {
                        holder.tvCommentContent.setText(topic.getCommentContent());
                    } else {
                        holder.tvCommentContent.setText("");
                    }
                    // A negative count leaves the text unchanged, so a recycled row keeps the
                    // previous comment's number.
                    if (topic.getLikedCount() >= 0) {
                        holder.tvSupportNum.setText(String.valueOf(topic.getLikedCount()));
                    }
                    if (topic.getReplyCount() >= 0) {
                        holder.tvCommentNum.setText(String.valueOf(topic.getReplyCount()));
                    }

                    if (!TextUtils.isEmpty(topic.getCommentTitle())) {
                        holder.tvCommentTitle.setVisibility(View.VISIBLE);
                        holder.tvCommentTitle.setText(topic.getCommentTitle());
                    } else {
                        holder.tvCommentTitle.setVisibility(View.GONE);
                    }

                    if (topic.isHot()) {
                        holder.ivIsHotComment.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivIsHotComment.setVisibility(View.GONE);
                    }

                    if (topic.isVip()) {
                        holder.tvReaderVip.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvReaderVip.setVisibility(View.GONE);
                    }

                    if (topic.isLiked()) {
                        holder.ivIsThumbUp.setSelected(true);
                    } else {
                        holder.ivIsThumbUp.setSelected(false);
                    }

                    // The listener gets the opposite of the icon's current selected state, so true
                    // means a request to like. Nothing changes locally here; updateLiked applies
                    // the outcome.
                    holder.ll_thumb_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!holder.ivIsThumbUp.isSelected()) {
                                if (listener != null) {
                                    listener.onThumbUpClicked(true, topic, holder, position);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onThumbUpClicked(false, topic, holder, position);
                                }
                            }
                        }
                    });
                    // Both the comment area and the whole row report the same comment.
                    holder.ll_comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onCommentClicked(topic);
                        }
                    });

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onCommentClicked(topic);
                        }
                    });

                    holder.tvReaderVipLevel.setSelected(true);
                    // Shows LV followed by the level, for example LV3 for level 3.
                    holder.tvReaderVipLevel.setText("LV" + topic.getExpLv());
                    String honourTitleId = topic.getHonourTitleId();
                    // Only the ids "1" to "4" map to a badge background; any other non-empty id
                    // hides the badge, just as an empty one does.
                    if (!TextUtils.isEmpty(honourTitleId)) {
                        holder.tvReaderHonourTitle.setVisibility(View.VISIBLE);
                        if (honourTitleId.equals("1")) {
                            holder.tvReaderHonourTitle.setBackgroundResource(2130838011);
                        } else if (honourTitleId.equals("2")) {
                            holder.tvReaderHonourTitle.setBackgroundResource(2130838009);
                        } else if (honourTitleId.equals("3")) {
                            holder.tvReaderHonourTitle.setBackgroundResource(2130838008);
                        } else if (honourTitleId.equals("4")) {
                            holder.tvReaderHonourTitle.setBackgroundResource(2130838010);
                        } else {
                            holder.tvReaderHonourTitle.setVisibility(View.GONE);
                        }
                    } else {
                        holder.tvReaderHonourTitle.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return comments == null ? 0 : comments.size();
    }

    //简单地利用属性动画制作一个外扩缩小的动画
    private void playThumbUpAnimation(final CommentViewHolder holder) {
        // The overlay grows from 1x to 2.5x while fading from opaque to clear over 400 ms. The end
        // callback hides it again, and it still fires although it is added after start, because
        // the set runs on later frames.
        holder.ivIsThumbUp.setSelected(true);
        holder.ivThumbUpAnimation.setVisibility(View.VISIBLE);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(holder.ivThumbUpAnimation, "scaleX",
                1.0f, 2.5f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(holder.ivThumbUpAnimation, "scaleY",
                1.0f, 2.5f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(holder.ivThumbUpAnimation, "alpha",
                1.0f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(400);
        set.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                holder.ivThumbUpAnimation.setVisibility(View.GONE);
            }
        });
    }

    //简单地利用平移动画制作一个抖动
    private void shakeThumbUp(final CommentViewHolder holder) {
        // translationX moves the icon in pixels; CycleInterpolator(3) swings it between -5 and +5
        // three times within the 400 ms, ending where it started.
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(holder.ivIsThumbUp, "translationX", 0,
                5);
        shakeAnimator.setInterpolator(new CycleInterpolator(3));
        shakeAnimator.setDuration(400);
        shakeAnimator.start();
    }

    /**
     * Replaces the list reference and redraws everything through notifyAdapter.
     */
    public void setComments(List<TopicCommentEntity.CommentToTopic> comments) {
        this.comments = comments;
        notifyAdapter.notifyDataSetChanged();
    }

    /**
     * Adds into the list last given to setComments, so that list must exist and accept additions.
     */
    public void appendComments(List<TopicCommentEntity.CommentToTopic> comments) {
        this.comments.addAll(comments);
        notifyAdapter.notifyDataSetChanged();
    }

    public void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * position must be within the list, or get throws. A like applies only once: if the comment is
     * already liked, nothing happens, so the count is never raised twice. For example, likedCount
     * 7 becomes 8 and 8 is shown. A false result only shakes the icon and leaves state, count and
     * selection as they are.
     */
    public void updateLiked(int position, boolean isLiked, final CommentViewHolder holder) {
        TopicCommentEntity.CommentToTopic comment = comments.get(position);
        if (isLiked) {
            if (!comment.isLiked()) {
                comment.setLiked(isLiked);
                holder.ivIsThumbUp.setSelected(isLiked);
                playThumbUpAnimation(holder);
                int likedCount = comment.getLikedCount();
                comment.setLikedCount(likedCount + 1);
                holder.tvSupportNum.setText(String.valueOf(comment.getLikedCount()));
            }
        } else {
            shakeThumbUp(holder);
        }
    }

    /**
     * onThumbUpClicked passes the holder and position that updateLiked takes back to update the
     * right row.
     */
    public interface OnCommentActionListener {
        void onThumbUpClicked(boolean isLiked, TopicCommentEntity.CommentToTopic commentToTopic,
                              CommentViewHolder holder, int position);

        void onCommentClicked(TopicCommentEntity.CommentToTopic commentToTopic);
    }

    /**
     * Non-static, so each holder belongs to an adapter instance; its fields are filled in the
     * constructor and are non-null from then on.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.sdv_reader_icon)
        Base2345ImageView avatar;
        @BindView(R.id.tv_reader_vip)
        TextView tvReaderVip;
        @BindView(R.id.tv_reader_name)
        TextView tvReaderName;
        @BindView(R.id.tv_reader_vip_level)
        TextView tvReaderVipLevel;
        @BindView(R.id.tv_reader_honour_title)
        TextView tvReaderHonourTitle;
        @BindView(R.id.iv_is_hot_comment)
        ImageView ivIsHotComment;
        @BindView(R.id.tv_comment_time)
        TextView tvCommentTime;
        @BindView(R.id.tv_comment_title)
        DraweeTextView tvCommentTitle;
        @BindView(R.id.tv_comment_content)
        DraweeTextView tvCommentContent;
        @BindView(R.id.iv_is_support)
        ImageView ivIsThumbUp;
        @BindView(R.id.iv_support_animation)
        ImageView ivThumbUpAnimation;
        @BindView(R.id.tv_support_num)
        TextView tvSupportNum;
        @BindView(R.id.iv_comment_icon)
        ImageView ivCommentIcon;
        @BindView(R.id.tv_comment_num)
        TextView tvCommentNum;
        @BindView(R.id.ll_book_comment_item_reader_comment_layout)
        RelativeLayout llBookCommentItemReaderCommentLayout;
        @BindView(R.id.ll_thumb_up)
        LinearLayout ll_thumb_up;
        @BindView(R.id.ll_comment)
        LinearLayout ll_comment;

        public CommentViewHolder(View itemView) {
            super(itemView);
            // Binding in the constructor means every field is set before bindComment uses it; a
            // view missing from the layout fails when the row is created rather than when it is
            // bound.
            ButterKnife.bind(this, itemView);
        }
    }
}
