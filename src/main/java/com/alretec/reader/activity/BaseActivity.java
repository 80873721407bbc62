package com.alretec.reader.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alretec.reader.R;
import com.alretec.reader.app.AppManager;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.views.TitleBarView;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the plain screens. onCreate runs onSetContentView, initTitleBar, onInitView and
 * onInitData in this order. The page slides in from the right (unless isEffectEnabled says no),
 * leaves to the right through setExitSwichLayout, and can be swiped away to the right while
 * swipe-back is on.
 */
public class BaseActivity extends FragmentActivity {

    /** The title bar of the layout (R.id.title_bar), or null. */
    protected TitleBarView mTitleBarView;
    private SwipeBackPane swipeBackPane;
    /**
     * When false, SwipeBackPane lets every touch through to the page.
     */
    private boolean swipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        StatusBarUtil.initStatusBar(this);
        // The activity is registered here and taken out again through finishActivity in onDestroy.
        AppManager.getInstance().addActivity(this);
        if (isEffectEnabled()) {
            // the new page comes in from the right while the old one leaves to the left
            overridePendingTransition(2130968607, 2130968606);
        }
        // This order matters: the title bar is looked up only after the content exists, and
        // swipe-back runs last because it moves the finished content view.
        onSetContentView();
        initTitleBar();
        onInitView();
        onInitData();
        installSwipeBack();
    }

    protected void onSetContentView() {
    }

    protected void onInitView() {
    }

    protected void onInitData() {
    }

    /**
     * Finds the title bar, sizes its status-bar space and makes its left button leave the page.
     */
    protected void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        if (mTitleBarView == null) {
            return;
        }
        // Makes the title bar's status-bar space as tall as the real status bar, so its content
        // sits below it.
        DensityUtil.setViewHeight(mTitleBarView.getStatusBarView(), DensityUtil.getStatusBarHeight(this));
        StatusBarUtil.setStatusBarView(mTitleBarView.getStatusBarView());
        mTitleBarView.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnLeftListener(View v) {
                setExitSwichLayout();
            }

            @Override
            public void btnRightListener(View v) {
            }
        });
    }

    public TitleBarView getTitleBarView() {
        return mTitleBarView;
    }

    /** Whether the page slides in when it opens. */
    protected boolean isEffectEnabled() {
        return true;
    }

    /**
     * Leaves the page: it slides out to the right while the page below comes in from the left.
     */
    public void setExitSwichLayout() {
        finish();
        // Called after finish so that this exit animation replaces the default one.
        overridePendingTransition(2130968605, 2130968608);
    }

    /** Finishes the page after a short delay (call on the UI thread). */
    protected void delayFinish() {
        // new Handler() binds to the calling thread's Looper, hence the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, AppConstants.FINISH_DELAY);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public void disableSwipeBackFinish() {
        setSwipeBackEnable(false);
    }

    /**
     * Puts the page into a sliding pane over an empty view; sliding it fully to the right finishes
     * the activity.
     */
    private void installSwipeBack() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View page = decor.getChildAt(0);
        // Nothing to wrap before content is set; a second call leaves the installed pane as it is.
        if (page == null || swipeBackPane != null) {
            return;
        }
        swipeBackPane = new SwipeBackPane(this);
        // A fade color of 0 is fully transparent, so nothing is dimmed while sliding.
        swipeBackPane.setSliderFadeColor(0);
        swipeBackPane.setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelOpened(View panel) {
                finish();
                // No animation here, because the page has already slid off screen.
                overridePendingTransition(0, 0);
            }
        });
        // SlidingPaneLayout takes its first child as the pane that is revealed and the second as
        // the one that slides, so the empty view has to be added first.
        swipeBackPane.addView(new View(this), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An opaque page keeps the empty view from showing through it while it slides.
        page.setBackgroundColor(getResources().getColor(android.R.color.white));
        // A view can have only one parent, so it has to leave the decor before the pane can take
        // it.
        decor.removeView(page);
        swipeBackPane.addView(page);
        decor.addView(swipeBackPane);
    }

    private class SwipeBackPane extends SlidingPaneLayout {
        SwipeBackPane(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With swipe-back off, the pane neither intercepts nor consumes touches.
            return swipeBackEnable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return swipeBackEnable && super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainApplication.isOpenStatic) {
            Statistics.onResume(this);
        }
        MobclickAgent.onResume(this);
        MainApplication.stopActivityTransitionTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MainApplication.isOpenStatic) {
            Statistics.onPause(this);
        }
        MobclickAgent.onPause(this);
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes the activity out of AppManager's list again.
        AppManager.getInstance().finishActivity(this);
    }
}
