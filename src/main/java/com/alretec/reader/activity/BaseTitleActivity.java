/*
 * Abstract base for titled screens that builds its own layout: a vertical LinearLayout holding a
 * TitleBarView above a StateLayout, whose content view comes from the subclass's createContentView
 * and whose title comes from getTitle2. After setContentView it can wrap the window's root view in
 * a SlidingPaneLayout, so that a rightward swipe closes the screen, and then it calls the
 * subclass's loadData. The back key, the title bar's left button and a completed swipe all finish
 * with the same slide-out animation. Each instance registers with AppManager in onCreate and is
 * passed to its finishActivity in onDestroy.
 */
package com.alretec.reader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.app.AppManager;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.views.TitleBarView;
import com.alretec.reader.views.StateLayout;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * 返回标题基类
 */
public abstract class BaseTitleActivity extends FragmentActivity implements
        SlidingPaneLayout.PanelSlideListener {

    /** 标题 */
    protected TitleBarView titleBar;
    private StateLayout stateView;

    /**
     * Read only once, by setupSlidingPane during onCreate; changing it afterwards neither adds nor
     * removes the sliding wrapper.
     */
    private boolean slidable = true;

    /**
     * 是否启用滑动关闭
     */
    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }

    protected boolean isSlidable() {
        return slidable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.initStatusBar(this);
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The StateLayout's own loadData is empty and hasContent returns false; reloading is
        // driven from the activity through the retry button below and through setLoadingState.
        stateView = new StateLayout(this, R.layout.load_more,
                R.layout.net_error) {

            @Override
            protected void loadData() {

            }

            @Override
            protected View createContentView() {

                return BaseTitleActivity.this.createContentView();
            }

            @Override
            protected boolean hasContent() {
                return false;
            }
        };


        titleBar = new TitleBarView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(titleBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(stateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        setupTitleBar();
        titleBar.setCenterTitle(getTitle2());
        DensityUtil.setViewHeight(titleBar.getStatusBarView(),DensityUtil.getStatusBarHeight(this));
        StatusBarUtil.setStatusBarView(titleBar.getStatusBarView());
        ((Button) stateView.findViewById(R.id.btnNetFresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoadingState(StateLayout.LoadState.LOADING);
                loadData();
            }
        });
        setContentView(content);

        // The subclass hook is consulted here, so an override returning false turns sliding off
        // before the pane would be built.
        if (!shouldEnableSlide()) {
            setSlidable(false);
        }
        setupSlidingPane();

        // Runs last, after the content view and any sliding wrapper exist, so subclasses can
        // already use their views in loadData.
        loadData();
    }

    /**
     * Moves the decor view's first child into a SlidingPaneLayout. Index 0 is an empty full-size
     * view that acts as the revealed left pane, and index 1 is the original root, which becomes
     * the sliding pane. It must run after setContentView, when the decor view already holds the
     * content root.
     */
    private void setupSlidingPane() {
        if (isSlidable()) {
            SlidingPaneLayout pager = new SlidingPaneLayout(this);
            try {
                // Setting the private overhang to 0 lets the sliding pane move all the way off to
                // the right; if reflection fails, the exception is printed and setup goes on.
                Field overhang = SlidingPaneLayout.class
                        .getDeclaredField("mOverhangSize"); // 反射出隐藏的属性
                overhang.setAccessible(true); // 去除私有访问的限定
                overhang.set(pager, 0); // 设置最大偏移距离为0
            } catch (Exception e) {
                // 有可能反射出错
                e.printStackTrace();
            }


            // 监听panel滑动
            pager.setPanelSlideListener(this);
            // 隐藏颜色中间渐变色
            pager.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
            View leftView = new View(this);
            leftView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pager.addView(leftView, 0);
            ViewGroup decorChild = (ViewGroup) getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup) decorChild.getChildAt(0);
            // The moved content root gets an opaque white background while it slides over the
            // transparent left pane.
            rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
            decorChild.removeView(rootView);
            decorChild.addView(pager);
            pager.addView(rootView, 1);
        }

    }

	/**
     * 子类有需要关掉滑动关闭的，重写返回false
     */
	protected boolean shouldEnableSlide() {
		return true;
	}

    protected abstract void loadData();

    @Override
    public void onPanelClosed(View arg0) {

    }

    /**
     * A fully opened pane means the content was swiped off to the right, so the screen closes,
     * with the same exit animation as goBack.
     */
    @Override
    public void onPanelOpened(View arg0) {
        finish();
        overridePendingTransition(0, R.anim.activity_slide_out_right);
    }

    @Override
    public void onPanelSlide(View arg0, float arg1) {

    }

    protected abstract View createContentView();

    protected abstract String getTitle2();

    /**
     * Overridable. The default sends the left button to goBack and leaves the right button inert;
     * onCreate calls it before setting the title text.
     */
    protected void setupTitleBar() {
        titleBar.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnLeftListener(View v) {
                goBack();
            }

            @Override
            public void btnRightListener(View v) {

            }
        });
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

        // Balances the addActivity call made in onCreate.
        AppManager.getInstance().finishActivity(this);
    }

    public void goBack() {
        finish();
        overridePendingTransition(0, R.anim.activity_slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Consumes the back key so it always goes through goBack and its slide-out animation
            // instead of the default finish.
            case KeyEvent.KEYCODE_BACK:

                goBack();
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes after AppConstants.FINISH_DELAY using a handler on the calling thread, so it should be
     * called from the UI thread.
     */
    protected void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, AppConstants.FINISH_DELAY);
    }

    /**
     * Only valid after onCreate has created stateView.
     */
    protected void setLoadingState(StateLayout.LoadState loadState) {
        stateView.setState(loadState);
    }

}
