/*
 * Connects BBSActivity's annotated view fields and click handlers to the views found in a layout
 * source, and later undoes that connection. bind passes the work to BindingUnbinder. Its
 * constructor looks up each required view through the Finder and stores it on the activity. It
 * also attaches debounced click listeners that call goIssuePosts, goPostsDetail or goSubjectPosts.
 * Views that get a listener are also kept in private fields so that unbind, which may be called
 * only once, can clear the activity's fields and detach those listeners.
 */
package com.alretec.reader.bbs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

public class BBSActivity$$ViewBinder<T extends BBSActivity> implements ViewBinder<T> {
    /**
     * Builds the unbinder right away, so every lookup and every listener is set up during this
     * call, and a missing view fails here rather than on first use.
     */
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new BindingUnbinder<T>(target, finder, source);
    }

    /**
     * Holds the bound activity plus each view that received a click listener. A null target marks
     * an unbinder that has already been used.
     */
    protected static class BindingUnbinder<T extends BBSActivity> implements Unbinder {
        protected T target;
        /**
         * These fields exist only so unbind can remove the listeners. Each listened-to view id has
         * its own field, so the five announcement rows and the five tag labels are each kept
         * separately.
         */
        private View view2131624124;
        private View view2131624418;
        private View view2131624421;
        private View view2131624424;
        private View view2131624427;
        private View view2131624430;
        private View view2131624419;
        private View view2131624422;
        private View view2131624425;
        private View view2131624428;
        private View view2131624431;

        protected BindingUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // findRequiredViewAsType throws with the quoted description when the id is absent from
            // the source or the view is not of the given class, so binding stops on a mismatched
            // layout.
            target.mRLBBSLayout = finder.findRequiredViewAsType(source, R.id.rl_bbs_layout, "field 'mRLBBSLayout'",
                    RelativeLayout.class);
            target.mLLBBSHeadView = finder.findRequiredViewAsType(source, R.id.layout_bbs_head_view,
                    "field 'mLLBBSHeadView'", LinearLayout.class);
            target.mRVPostsList = finder.findRequiredViewAsType(source, R.id.recycler_view_posts,
                    "field 'mRVPostsList'", LoadMoreRecycerView.class);
            target.mSwipe = finder.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipe'",
                    Base2345SwipeRefreshLayout.class);
            // The publish button needs both a field and a click handler. It is looked up once as a
            // plain View, cast separately with castView, and that same instance receives the
            // listener.
            view = finder.findRequiredView(source, R.id.ibtn_issue_posts,
                    "field 'mFloatingActionButton' and method 'goIssuePosts'");
            target.mFloatingActionButton = (ImageButton) finder.castView(view, R.id.ibtn_issue_posts,
                    "field 'mFloatingActionButton'");
            view2131624124 = view;
            // DebouncingOnClickListener drops a repeat click that arrives before the previous one
            // has been handled, then hands the clicked view to the activity method.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goIssuePosts(p0);
                }
            });
            target.mTVFriendsNum = finder.findRequiredViewAsType(source, R.id.tv_bbs_friends_num,
                    "field 'mTVFriendsNum'", TextView.class);
            target.mTVPostsNum = finder.findRequiredViewAsType(source, R.id.tv_bbs_posts_num, "field 'mTVPostsNum'",
                    TextView.class);
            // Each of the five announcement rows routes to goPostsDetail, which reads the post
            // stored as that row's tag. A row gets its listener whether or not showAnnouncements
            // later fills it.
            view = finder.findRequiredView(source, R.id.layout_bbs_hot_posts_one, "method 'goPostsDetail'");
            view2131624418 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goPostsDetail(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.layout_bbs_topic_one, "method 'goPostsDetail'");
            view2131624421 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goPostsDetail(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.layout_bbs_hot_posts_two, "method 'goPostsDetail'");
            view2131624424 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goPostsDetail(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.layout_bbs_topic_two, "method 'goPostsDetail'");
            view2131624427 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goPostsDetail(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.layout_bbs_hot_posts_three, "method 'goPostsDetail'");
            view2131624430 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goPostsDetail(p0);
                }
            });
            // Each tag label routes to goSubjectPosts, which likewise reads the post from the
            // label's tag.
            view = finder.findRequiredView(source, R.id.tv_bbs_hot_posts_one_tag, "method 'goSubjectPosts'");
            view2131624419 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goSubjectPosts(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_bbs_topic_one_tag, "method 'goSubjectPosts'");
            view2131624422 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goSubjectPosts(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_bbs_hot_posts_two_tag, "method 'goSubjectPosts'");
            view2131624425 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goSubjectPosts(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_bbs_topic_two_tag, "method 'goSubjectPosts'");
            view2131624428 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goSubjectPosts(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_bbs_hot_posts_three_tag, "method 'goSubjectPosts'");
            view2131624431 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goSubjectPosts(p0);
                }
            });

            // The same five rows are looked up again to build this array. The element order here
            // sets the slot index used by showAnnouncements: slot 0 is hot_posts_one, slot 1 is
            // topic_one, and so on.
            target.mLLAnnouncementsLayout = Utils.arrayOf(
                    (LinearLayout) finder.findRequiredView(source, R.id.layout_bbs_hot_posts_one,
                            "field 'mLLAnnouncementsLayout'"),
                    (LinearLayout) finder.findRequiredView(source, R.id.layout_bbs_topic_one,
                            "field 'mLLAnnouncementsLayout'"),
                    (LinearLayout) finder.findRequiredView(source, R.id.layout_bbs_hot_posts_two,
                            "field 'mLLAnnouncementsLayout'"),
                    (LinearLayout) finder.findRequiredView(source, R.id.layout_bbs_topic_two,
                            "field 'mLLAnnouncementsLayout'"),
                    (LinearLayout) finder.findRequiredView(source, R.id.layout_bbs_hot_posts_three,
                            "field 'mLLAnnouncementsLayout'"));
            // Content labels in the same slot order, so mTVAnnouncementsContent[i] belongs to
            // mLLAnnouncementsLayout[i].
            target.mTVAnnouncementsContent = Utils.arrayOf(
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_hot_posts_one,
                            "field 'mTVAnnouncementsContent'"),
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_topic_one,
                            "field 'mTVAnnouncementsContent'"),
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_hot_posts_two,
                            "field 'mTVAnnouncementsContent'"),
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_topic_two,
                            "field 'mTVAnnouncementsContent'"),
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_hot_posts_three,
                            "field 'mTVAnnouncementsContent'"));
            // Tag labels in the same slot order again; showAnnouncements writes all three arrays
            // with the same index.
            target.mTVAnnouncementsTag = Utils.arrayOf(
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_hot_posts_one_tag,
                            "field 'mTVAnnouncementsTag'"),
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_topic_one_tag,
                            "field 'mTVAnnouncementsTag'"),
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_hot_posts_two_tag,
                            "field 'mTVAnnouncementsTag'"),
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_topic_two_tag,
                            "field 'mTVAnnouncementsTag'"),
                    (TextView) finder.findRequiredView(source, R.id.tv_bbs_hot_posts_three_tag,
                            "field 'mTVAnnouncementsTag'"));
        }

        @Override
        public void unbind() {
            // A second call finds target null and throws here, instead of calling
            // setOnClickListener on fields that were already cleared.
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            // Nulling the activity's fields lets it drop references to the view hierarchy.
            // Activity code that touches these fields after unbinding sees null.
            target.mRLBBSLayout = null;
            target.mLLBBSHeadView = null;
            target.mRVPostsList = null;
            target.mSwipe = null;
            target.mFloatingActionButton = null;
            target.mTVFriendsNum = null;
            target.mTVPostsNum = null;
            target.mLLAnnouncementsLayout = null;
            target.mTVAnnouncementsContent = null;
            target.mTVAnnouncementsTag = null;

            // Each anonymous listener holds the target activity, so the listeners are removed
            // explicitly before the stored views are dropped.
            view2131624124.setOnClickListener(null);
            view2131624124 = null;
            view2131624418.setOnClickListener(null);
            view2131624418 = null;
            view2131624421.setOnClickListener(null);
            view2131624421 = null;
            view2131624424.setOnClickListener(null);
            view2131624424 = null;
            view2131624427.setOnClickListener(null);
            view2131624427 = null;
            view2131624430.setOnClickListener(null);
            view2131624430 = null;
            view2131624419.setOnClickListener(null);
            view2131624419 = null;
            view2131624422.setOnClickListener(null);
            view2131624422 = null;
            view2131624425.setOnClickListener(null);
            view2131624425 = null;
            view2131624428.setOnClickListener(null);
            view2131624428 = null;
            view2131624431.setOnClickListener(null);
            view2131624431 = null;

            // Cleared last, so a repeat call to unbind hits the guard above.
            this.target = null;
        }
    }
}
