/*
 * Feeds a RecyclerView with forum posts. Each row shows the author's avatar, VIP mark, level,
 * honour badge and time, the topic and title, the sub-content, and the like and comment counts.
 * setPosts, appendPosts and prependPosts edit the shared posts list and then notify wrappedAdapter
 * rather than this adapter, so setWrappedAdapter must be called before them. Row clicks and
 * topic-span clicks go to the OnPostActionListener. updateLikeState, playThumbUpAnimation and
 * shakeSupportIcon act on a given holder and are public for outside callers.
 */
package com.alretec.reader.bbs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.alretec.reader.bbs.model.BBSEntity.PostsItemEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.Base2345ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Uses the raw Adapter type, so onBindViewHolder casts each holder to PostsViewHolder; the holders
 * here come only from createPostsViewHolder.
 */
public class BBSAdapter extends RecyclerView.Adapter {

    private Context                 context;
    /**
     * Created empty in the constructor and refilled in place by setPosts, so this class never
     * replaces the list object.
     */
    protected List<PostsItemEntity> posts;
    private OnPostActionListener    listener;

    public void setWrappedAdapter (
            RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    /**
     * Receives the change notifications from setPosts, appendPosts and prependPosts; setPosts
     * calls it even for empty input, so it must be set before that call.
     */
    private RecyclerView.Adapter wrappedAdapter;

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        bindPostsViewHolder((PostsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        return createPostsViewHolder(parent, viewType);
    }

    public BBSAdapter (Context context) {
        this.context = context;
        posts = new LinkedList<>();
    }


    /**
     * Replaces the contents; null or empty input just clears the list, and in both cases
     * wrappedAdapter is notified so the view empties too.
     */
    public void setPosts (List<PostsItemEntity> posts) {
        if (posts == null || posts.isEmpty()) {
            this.posts.clear();
        } else {
            this.posts.clear();
            // Copies the given elements into the owned list, so later adds or removes on the
            // caller's list do not change this adapter.
            this.posts.addAll(posts);
        }
        wrappedAdapter.notifyDataSetChanged();
    }

    public void appendPosts (List<PostsItemEntity> olderPosts) {
        // Null or empty input is ignored and sends no notification.
        if (olderPosts != null && !olderPosts.isEmpty()) {
            posts.addAll(olderPosts);
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    public void prependPosts (List<PostsItemEntity> newestPosts) {
        if (newestPosts != null && !newestPosts.isEmpty()) {
            // Index 0 puts the whole batch before existing posts in its own order; for example,
            // [c, d] prepended to [a, b] gives [c, d, a, b].
            posts.addAll(0, newestPosts);
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    public void setActionListener (OnPostActionListener listener) {
        this.listener = listener;
    }

    public PostsViewHolder createPostsViewHolder (ViewGroup parent, int viewType) {
        // Passes the parent for layout params but does not attach, since the RecyclerView adds the
        // row itself.
        View postView = LayoutInflater.from(context).inflate(2130903271, parent, false);
        return new PostsViewHolder(postView);
    }

    public void bindPostsViewHolder (final PostsViewHolder holder, final int position) {
        // A null holder or a position outside the list leaves the row as it is instead of
        // throwing.
        if (posts == null || posts.size() == 0 || holder == null || position >= posts.size()) {
            return;
        }
        final PostsItemEntity entity = posts.get(position);
        if (entity == null) {
            return;
        }

        // Each branch below sets every state of its view, because holders are recycled and would
        // otherwise keep values from the previous post.
        if (!TextUtils.isEmpty(entity.getAvatar())) {
            holder.mIVPhoto.setImageURI(entity.getAvatar());
        } else {
            holder.mIVPhoto.setImageURI("");
        }

        if (entity.isVip()) {
            holder.mTVVip.setVisibility(View.VISIBLE);
        } else {
            holder.mTVVip.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(entity.getUserName())) {
            holder.mTVReaderName.setText(entity.getUserName());
        } else {
            // Falls back to a fixed name when the post has no user name.
            holder.mTVReaderName.setText("佚名");
        }

        if (entity.isVip()) {
            // VIP authors get a different name colour; both colours are read from resources on
            // every bind.
            holder.mTVReaderName.setTextColor(context.getResources().getColor(2131493099));
        } else {
            holder.mTVReaderName.setTextColor(context.getResources().getColor(2131492922));
        }

        holder.mTVExpLevel.setSelected(true);
        // Prefixes the experience level with LV; for example, level 5 shows LV5.
        holder.mTVExpLevel.setText("LV" + entity.getExpLv());

        String honourId = entity.getHonourTitleId();
        // Only ids 1 to 4 show a badge, each with its own background; any other id, or an empty
        // one, hides the view.
        if (!TextUtils.isEmpty(honourId)) {
            holder.mTVHonourTitle.setVisibility(View.VISIBLE);
            if (honourId.equals("1")) {
                holder.mTVHonourTitle.setBackgroundResource(2130838011);
            } else if (honourId.equals("2")) {
                holder.mTVHonourTitle.setBackgroundResource(2130838009);
            } else if (honourId.equals("3")) {
                holder.mTVHonourTitle.setBackgroundResource(2130838008);
            } else if (honourId.equals("4")) {
                holder.mTVHonourTitle.setBackgroundResource(2130838010);
            } else {
                holder.mTVHonourTitle.setVisibility(View.GONE);
            }
        } else {
            holder.mTVHonourTitle.setVisibility(View.GONE);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // The created time is taken as seconds and multiplied by 1000 for Date's milliseconds,
        // e.g. 90 becomes 90000; the long literal keeps the product in long arithmetic, and the
        // pattern shows no year.
        String formatTime = sdf.format(new Date(entity.getCreatedTime() * 1000L));
        holder.mTVCommentTime.setText(formatTime);

        // Only the exact value 1 shows the hot mark.
        if (entity.getIsGood() == 1) {
            holder.mIVIsHotComment.setVisibility(View.VISIBLE);
        } else {
            holder.mIVIsHotComment.setVisibility(View.GONE);
        }

        // The subject and sub-content texts are cleared when absent, so a recycled row does not keep
        // text from an earlier post.
        if (!TextUtils.isEmpty(entity.getSubject()) && !TextUtils.isEmpty(entity.getTitle())) {
            // Needs both subject and title. For example, subject News and title Hi give "#News#
            // Hi", and only the first 6 characters, "#News#", are coloured and clickable.
            String subject = "#" + entity.getSubject() + "#";
            String summary = subject + " " + entity.getTitle();
            SpannableString spannableString = new SpannableString(summary);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#65A9EB")), 0, subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // TopicSpan covers the same range and passes the subject id to onTopicClick; the
            // LinkMovementMethod set next is what lets the view deliver taps to the span.
            spannableString.setSpan(new TopicSpan(entity.getSubjectId()), 0, subject.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mTVSubject.setText(spannableString);
            holder.mTVSubject.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.mTVSubject.setText("");
        }

        if (!TextUtils.isEmpty(entity.getSubContent())) {
            holder.mTVSubContent.setText(entity.getSubContent());
        } else {
            holder.mTVSubContent.setText("");
        }

        // 点赞状态
        if (entity.isLiked()) {
            holder.mIVSupport.setSelected(true);
        } else {
            holder.mIVSupport.setSelected(false);
        }
        // Counts are turned into text by string concatenation.
        holder.mTVSupportNum.setText(entity.getLikes() + "");
        holder.mTVCommentNum.setText(entity.getCommentCount() + "");


        // Handlers are attached only if a listener is already set, so a listener set later reaches
        // a row only at its next bind; each handler also rechecks the listener at click time.
        if (listener != null) {
            holder.mLLThumbUpSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (listener != null) {
                        // Reads the icon's selected state at click time rather than
                        // entity.isLiked(), so isSupport is true only when the icon is not yet
                        // selected.
                        if (holder.mIVSupport.isSelected()) {
                            listener.onPostAction(false, holder, v, entity, position);
                        } else {
                            listener.onPostAction(true, holder, v, entity, position);
                        }
                    }
                }
            });
            // These targets all pass isSupport false and differ only by the view argument, which
            // lets the listener tell them apart.
            holder.mIVPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (listener != null) {
                        listener.onPostAction(false, holder, v, entity, position);
                    }
                }
            });
            holder.mTVSubject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (listener != null) {
                        listener.onPostAction(false, holder, v, entity, position);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (listener != null) {
                        listener.onPostAction(false, holder, v, entity, position);
                    }
                }
            });

            holder.mLLCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (listener != null) {
                        // Reports the event name discuz_comment through CommonMethod before
                        // forwarding the click.
                        CommonMethod.reportEvent(context, "discuz_comment");
                        listener.onPostAction(false, holder, v, entity, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount () {
        return posts != null ? posts.size() : 0;
    }

    /**
     * Expects a non-negative position; a position at or past the end is ignored.
     */
    public void removePost (int position) {
        if (posts != null && !posts.isEmpty()) {
            if (position < posts.size()) {
                posts.remove(position);
                // Notifies this adapter itself, unlike setPosts and the other list updates, which
                // notify wrappedAdapter.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the model and the row together. It stores the flag and moves the count by one, e.g.
     * 12 becomes 13 on like and 11 on unlike, and liking also plays the animation. The position
     * must be valid because posts.get is not guarded. The count moves whatever the earlier flag
     * was, so callers should pass the opposite of the current state.
     */
    public void updateLikeState (int position, boolean likeState, PostsViewHolder likeHolder) {
        PostsItemEntity entity = posts.get(position);
        entity.setLiked(likeState);
        likeHolder.mIVSupport.setSelected(likeState);
        if (likeState) {
            playThumbUpAnimation(likeHolder);
            entity.setLikes(entity.getLikes() + 1);
        } else {
            entity.setLikes(entity.getLikes() - 1);
        }
        likeHolder.mTVSupportNum.setText(String.valueOf(entity.getLikes()));
    }

    /**
     * Shows the overlay icon, then scales it from 1x to 2.5x on both axes while alpha fades from 1
     * to 0. All three run together over 400 ms, and the end listener hides the overlay again so it
     * does not stay over the row.
     */
    public void playThumbUpAnimation (final PostsViewHolder holder) {
        holder.mIVSupport.setSelected(true);
        holder.mIVThumbUpAnimation.setVisibility(View.VISIBLE);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(holder.mIVThumbUpAnimation, "scaleX", 1, 2.5f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(holder.mIVThumbUpAnimation, "scaleY", 1, 2.5f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(holder.mIVThumbUpAnimation, "alpha", 1, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(400);

        animatorSet.play(animatorX).with(animatorY).with(animatorAlpha);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd (Animator animation) {
                super.onAnimationEnd(animation);
                holder.mIVThumbUpAnimation.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The cycle interpolator of 3 maps time to a sine of three full cycles, so over 400 ms the
     * icon swings three times between -5 and +5 pixels on x and ends back at 0.
     */
    public void shakeSupportIcon (PostsViewHolder holder) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(holder.mIVSupport, "translationX", 0, 5);
        anim.setInterpolator(new CycleInterpolator(3));
        anim.setDuration(400);
        anim.start();
    }

    /**
     * Holds one row's views; the constructor binds every field through ButterKnife, which must
     * happen before bindPostsViewHolder touches them.
     */
    public class PostsViewHolder extends RecyclerView.ViewHolder {
        @BindView (R.id.sdv_reader_icon) Base2345ImageView mIVPhoto;
        // 是否vip
        @BindView (R.id.tv_reader_vip) TextView mTVVip;
        // 人员名称
        @BindView (R.id.tv_reader_name) TextView mTVReaderName;
        @BindView (R.id.tv_reader_vip_level) TextView mTVExpLevel;
        @BindView (R.id.tv_reader_honour_title) TextView mTVHonourTitle;
        @BindView (R.id.tv_comment_time) TextView mTVCommentTime;
        @BindView (R.id.iv_is_hot_comment) ImageView mIVIsHotComment;
        @BindView (R.id.tv_subject) TextView mTVSubject;
        @BindView (R.id.tv_sub_content) TextView mTVSubContent;
        @BindView (R.id.ll_thumb_up_support) LinearLayout mLLThumbUpSupport;
        @BindView (R.id.iv_suport) ImageView mIVSupport;
        @BindView (R.id.tv_post_support_num) TextView mTVSupportNum;
        @BindView (R.id.ll_comment_layout) LinearLayout mLLCommentLayout;
        @BindView (R.id.tv_post_comment_num) TextView mTVCommentNum;
        @BindView (R.id.iv_thumb_up_animation) ImageView mIVThumbUpAnimation;

        public PostsViewHolder (View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * onPostAction gets the holder, the clicked view, the post and the position captured at bind
     * time; onTopicClick gets the subject id from a tapped topic span.
     */
    public interface OnPostActionListener {
        void onPostAction (boolean isSupport, PostsViewHolder holder, View view, PostsItemEntity entity, int position);

        void onTopicClick (int topicId);
    }

    /**
     * Overriding updateDrawState without the default link styling leaves no underline and no link
     * colour, so the colour comes from the ForegroundColorSpan set over the same range.
     */
    private class TopicSpan extends ClickableSpan {
        private int topicId;

        public TopicSpan (int topicId) {
            this.topicId = topicId;
        }

        @Override
        public void updateDrawState (TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick (View widget) {
            if (listener != null) {
                listener.onTopicClick(topicId);
            }
        }
    }
}
