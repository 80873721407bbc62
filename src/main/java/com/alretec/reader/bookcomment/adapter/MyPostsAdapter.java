/*
 * Shows a user's posts in a RecyclerView and forwards row taps to one OnPostActionListener. The
 * list lives in a LinkedList owned here; setPosts, addPosts and removePost change it and then
 * notify wrappedAdapter rather than this adapter, so setWrappedAdapter must be called before any
 * of them. onCreateViewHolder inflates a row whose views ButterKnife binds, and onBindViewHolder
 * fills it from the entity at that position: time, delete button, hot badge, a clickable coloured
 * subject tag, counts and click handlers. Like state is changed from outside through
 * updateLikeState, which edits the entity and the row together and starts the thumb-up animation.
 */
package com.alretec.reader.bookcomment.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.alretec.reader.entities.UserGeneralInfoEntity.PostsEntity;
import com.alretec.reader.util.CommonMethod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MyPostsAdapter extends RecyclerView.Adapter {

    private Context                   context;
    private OnPostActionListener      listener;
    /**
     * Every data change notifies this adapter, not this one's own observers; a data-changing call
     * made before it is set throws NullPointerException.
     */
    private RecyclerView.Adapter      wrappedAdapter;
    protected List<PostsEntity>       posts;
    /**
     * Read only while binding, so a change shows on a row only after it is bound again;
     * setDeleteMode itself notifies nothing.
     */
    private boolean                   deleteMode;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostsViewHolder postsvh = (PostsViewHolder) holder;
        bindPost(postsvh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostsViewHolder(parent, viewType);
    }

    public MyPostsAdapter(Context context) {
        this.context = context;
        posts = new LinkedList<PostsEntity>();
    }

    public void setPosts(List<PostsEntity> posts) {
        // The incoming list is copied into the owned list, so later changes to the caller's list
        // don't show here; null and empty both just clear it.
        if (posts == null || posts.isEmpty()) {
            this.posts.clear();
        } else {
            this.posts.clear();
            this.posts.addAll(posts);
        }
        wrappedAdapter.notifyDataSetChanged();
    }

    public void addPosts(List<PostsEntity> posts) {
        // Null or empty input returns before notifying, so nothing is redrawn.
        if (posts == null || posts.isEmpty()) {
            return;
        }
        this.posts.addAll(posts);
        wrappedAdapter.notifyDataSetChanged();
    }

    public void setPostActionListener(OnPostActionListener listener) {
        this.listener = listener;
    }

    public PostsViewHolder createPostsViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so the RecyclerView adds the row itself; the holder constructor
        // then binds its fields.
        View itemView = inflater.inflate(2130903274, parent, false);
        PostsViewHolder holder = new PostsViewHolder(itemView);
        return holder;
    }

    public void bindPost(final PostsViewHolder holder, final int position) {
        // Each guard returns early and leaves the row's views with whatever content they already
        // had.
        if (posts == null || posts.size() == 0) {
            return;
        }
        if (holder == null) {
            return;
        }
        if(posts.size()<=position){
            return;
        }
        final PostsEntity entity = posts.get(position);
        if (entity == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // createdTime is in seconds and is scaled to milliseconds, e.g. 1,500,000,000 becomes
        // 1,500,000,000,000; the long literal keeps the multiply in long arithmetic, and the
        // result is shown in the device's default time zone.
        String time = sdf.format(new Date(entity.getCreatedTime() * 1000L));
        holder.mTVCommentTime.setText(time);
        if (deleteMode) {
            holder.mLLDelete.setVisibility(View.VISIBLE);
        } else {
            holder.mLLDelete.setVisibility(View.GONE);
        }
        if (entity.getIsGood() == 1) {
            holder.mIVIsHotPosts.setVisibility(View.VISIBLE);
        } else {
            holder.mIVIsHotPosts.setVisibility(View.GONE);
        }
        // The subject and title are set only when both are non-empty. Otherwise the subject view
        // is cleared, and the same applies to the title view
        // below.
        if (!TextUtils.isEmpty(entity.getSubject()) && !TextUtils.isEmpty(entity.getTitle())) {
            // For subject "abc" and title "t" the text is "#abc# t"; both spans cover indices 0 to
            // 5, the five characters of "#abc#", so only the tag is coloured and clickable.
            String subjectText = "#" + entity.getSubject() + "#";
            String titleString = subjectText + " " + entity.getTitle();
            SpannableString ss = new SpannableString(titleString);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#65A9EB")), 0, subjectText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new SubjectClickSpan(entity.getSubjectId()), 0, subjectText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mTVSubject.setText(ss);
            // Without LinkMovementMethod the ClickableSpan never receives taps.
            holder.mTVSubject.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.mTVSubject.setText("");
        }
        // mTVTitle shows the sub-content, not the title; the title appears inside mTVSubject
        // above.
        if (!TextUtils.isEmpty(entity.getSubContent())) {
            holder.mTVTitle.setText(entity.getSubContent());
        } else {
            holder.mTVTitle.setText("");
        }

        if (entity.isLiked()) {
            holder.mIVSupport.setSelected(true);
        } else {
            holder.mIVSupport.setSelected(false);
        }
        // Concatenating with "" turns the counts into strings; an int passed to setText would be
        // read as a string resource id.
        holder.mTVSupportNum.setText(entity.getLikes() + "");
        holder.mTVCommentNum.setText(entity.getCommentCount() + "");
        // Handlers are attached only if a listener exists at bind time; the inner null checks
        // cover it being cleared later. Each handler passes the tapped view v so the listener can
        // tell the targets apart.
        if (listener != null) {
            holder.mLLThumbUpSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // isLikePost is true only while the icon is unselected, so a tap on an
                        // unliked post asks to like it and a tap on a liked one asks to unlike it.
                        if (holder.mIVSupport.isSelected()) {
                            listener.onItemAction(false, holder, v, entity, position);
                        } else {
                            listener.onItemAction(true, holder, v, entity, position);
                        }
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(false, holder, v, entity, position);
                    }
                }
            });
            holder.mLLDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(false, holder, v, entity, position);
                    }
                }
            });
            holder.mTVSubject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(false, holder, v, entity, position);
                    }
                }
            });
            holder.mLLCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only the comment area calls CommonMethod.reportEvent before forwarding.
                        CommonMethod.reportEvent(context,"my_post_comment");
                        listener.onItemAction(false, holder, v, entity, position);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return posts != null ? posts.size() : 0;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void removePost(int position) {
        // Positions at or past the end are ignored, so a stale index changes nothing.
        if(posts!=null && !posts.isEmpty() && position<posts.size()){
        posts.remove(position);
        wrappedAdapter.notifyItemRemoved(position);
        wrappedAdapter.notifyItemRangeChanged(position, getItemCount());
        // The full refresh after the removal notices rebinds the rows, so their click handlers
        // capture the shifted positions.
        wrappedAdapter.notifyDataSetChanged();}
    }


    /**
     * Fields are package-private so the binder in this package can assign and clear them.
     */
    public class PostsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvCommentTime)
        TextView mTVCommentTime;
        @BindView(R.id.llDelete)
        LinearLayout mLLDelete;
        @BindView(R.id.tvDeletePosts)
        TextView mTVDeletePosts;
        @BindView(R.id.tvSubject)
        TextView mTVSubject;
        @BindView(R.id.tvTitle)
        TextView mTVTitle;
        @BindView(R.id.llThumbUpSupport)
        LinearLayout mLLThumbUpSupport;
        @BindView(R.id.ivSupport)
        ImageView mIVSupport;
        @BindView(R.id.ivIsHotPosts)
        ImageView mIVIsHotPosts;
        @BindView(R.id.tvSupportNum)
        TextView mTVSupportNum;
        @BindView(R.id.llCommentLayout)
        LinearLayout mLLCommentLayout;
        @BindView(R.id.tvCommentNum)
        TextView mTVCommentNum;
        @BindView(R.id.ivThumbUpAnimation)
        ImageView mIVThumbUpAnimation;

        public PostsViewHolder(View itemView) {
            super(itemView);
            // Binding in the constructor means every view is set before bindPost runs; a missing
            // view fails at row creation.
            ButterKnife.bind(this, itemView);
        }
    }

    public void setWrappedAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    public List<PostsEntity> getPosts() {
        return posts;
    }

    /**
     * The caller picks the direction: true marks the post liked, plays the animation and adds one
     * like, false removes one. With 7 likes, liking shows 8 and unliking then shows 7 again.
     * position must be valid in posts or get throws.
     */
    public void updateLikeState(int position, boolean isAdd, PostsViewHolder holder) {
        PostsEntity commentsEntity = posts.get(position);
        commentsEntity.setLiked(isAdd);
        holder.mIVSupport.setSelected(isAdd);
        if (isAdd) {
            playThumbUpAnimation(holder);
            int likeNum = commentsEntity.getLikes();
            commentsEntity.setLikes(likeNum + 1);
        } else {
            int likeNum = commentsEntity.getLikes();
            commentsEntity.setLikes(likeNum - 1);
        }
        holder.mTVSupportNum.setText(String.valueOf(commentsEntity.getLikes()));
    }

    public void playThumbUpAnimation(final PostsViewHolder holder) {
        // Selecting the icon here lets a caller play the animation without going through
        // updateLikeState.
        holder.mIVSupport.setSelected(true);
        holder.mIVThumbUpAnimation.setVisibility(View.VISIBLE);
        // The overlay image grows to 2.5 times its size while fading from opaque to transparent,
        // all three together over 400 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(holder.mIVThumbUpAnimation, "scaleX", 1.0f, 2.5f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(holder.mIVThumbUpAnimation, "scaleY", 1.0f, 2.5f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(holder.mIVThumbUpAnimation, "alpha", 1f, 0f);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleDown.setDuration(400);
        scaleDown.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
        scaleDown.start();
        // When it ends the overlay is hidden; each run starts again from scale 1 and alpha 1
        // because the start values are explicit.
        scaleDown.addListener(new AnimatorListenerAdapter() {
                                  @Override
                                  public void onAnimationEnd(Animator animation) {
                                      super.onAnimationEnd(animation);
                                      holder.mIVThumbUpAnimation.setVisibility(View.GONE);
                                  }
                              }
        );
    }

    public void shakeSupportIcon(PostsViewHolder holder) {
        // CycleInterpolator(3) turns the 0 to 5 range into three sine cycles, so the icon sways
        // between -5 and 5 pixels and is back at 0 after 400 ms.
        ObjectAnimator icAnimator = ObjectAnimator.ofFloat(holder.mIVSupport, "translationX", 0, 5);
        icAnimator.setInterpolator(new CycleInterpolator(3));
        icAnimator.setDuration(400);
        icAnimator.start();
    }

    /**
     * Holds the subject id of the post it was made for, so a tap reports that subject.
     */
    private class SubjectClickSpan extends ClickableSpan {
        private int subjectId;

        public SubjectClickSpan(int subjectId) {
            this.subjectId = subjectId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the text keeps the ForegroundColorSpan colour and gets no
            // underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSubjectClick(subjectId);
            }
        }
    }

    /**
     * Row taps arrive through onItemAction along with the tapped view; taps on the subject tag
     * inside the text arrive through onSubjectClick.
     */
    public interface OnPostActionListener {

        /**
         * @param isLikePost // true 是选择点赞，false 取消点赞
         */
        void onItemAction(boolean isLikePost, PostsViewHolder holder, View v, PostsEntity entity, int position);

        void onSubjectClick(int subjectId);
    }
}
