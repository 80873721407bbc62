/*
 * A ListView with a load-more footer that init inflates once and setOnBottomStyle adds or removes.
 * A button click, real or fired by onScroll when auto-load is on and the end is visible, reaches
 * onBottomListener only while isOnBottomLoading is false. The click does not set that flag itself:
 * the caller must call onBottomBegin when loading starts and onBottomComplete when it ends.
 */
package com.alretec.reader.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.alretec.reader.R;

/**
 * 底部带“加载更多”按钮的列表：点按钮（或开启自动加载后滑到底部）时通知 onBottomListener，
 * 加载中按钮显示加载文字并禁用，onBottomComplete 后复原。没有下拉刷新头。
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {
    private boolean isOnBottomStyle;
    private boolean isAutoLoadOnBottom;
    private boolean isOnBottomLoading;
    private String footerDefaultText;
    private String footerLoadingText;
    private View footerLayout;
    private Button footerButton;
    private View footerProgressBar;
    private OnClickListener onBottomListener;

    public DropDownListView(Context context) {
        super(context);
        init(context);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated against this list with attachToRoot false, so it gets list layout params but is
        // attached only once setOnBottomStyle(true) runs.
        footerLayout = LayoutInflater.from(context).inflate(R.layout.drop_down_list_footer, this, false);
        footerButton = (Button) footerLayout.findViewById(R.id.drop_down_list_footer_button);
        footerProgressBar = footerLayout.findViewById(R.id.drop_down_list_footer_progress_bar);
        footerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops clicks while a load runs, so repeat taps or auto-load cannot start a
                // second request; clicks with no listener do nothing.
                if (onBottomListener != null && !isOnBottomLoading) {
                    onBottomListener.onClick(v);
                }
            }
        });
        // The list listens to its own scrolling; a ListView keeps only one scroll listener, so a
        // later setOnScrollListener call would stop auto-load.
        setOnScrollListener(this);
    }

    /**
     * 本列表没有下拉刷新头，调用方只会关闭它
     */
    public void setDropDownStyle(boolean isDropDownStyle) {
    }

    public void setOnBottomStyle(boolean isOnBottomStyle) {
        // Returning on an unchanged value keeps the footer from being added twice.
        if (this.isOnBottomStyle == isOnBottomStyle) {
            return;
        }
        this.isOnBottomStyle = isOnBottomStyle;
        if (isOnBottomStyle) {
            // Passing false for isSelectable keeps the footer row unselectable; its button still
            // takes clicks.
            addFooterView(footerLayout, null, false);
        } else {
            removeFooterView(footerLayout);
        }
    }

    public void setAutoLoadOnBottom(boolean isAutoLoadOnBottom) {
        this.isAutoLoadOnBottom = isAutoLoadOnBottom;
    }

    public void setFooterDefaultText(String footerDefaultText) {
        this.footerDefaultText = footerDefaultText;
        // During a load the button keeps the loading text; the new default appears at
        // onBottomComplete.
        if (!isOnBottomLoading) {
            footerButton.setText(footerDefaultText);
        }
    }

    public void setFooterLoadingText(String footerLoadingText) {
        this.footerLoadingText = footerLoadingText;
    }

    public void setOnBottomListener(OnClickListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    public void onBottomBegin() {
        isOnBottomLoading = true;
        footerProgressBar.setVisibility(View.VISIBLE);
        footerButton.setText(footerLoadingText);
        footerButton.setEnabled(false);
    }

    public void onBottomComplete() {
        isOnBottomLoading = false;
        footerProgressBar.setVisibility(View.GONE);
        footerButton.setText(footerDefaultText);
        footerButton.setEnabled(true);
    }

    public Button getFooterButton() {
        return footerButton;
    }

    public View getFooterLayout() {
        return footerLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 rows plus the footer give totalItemCount 21; with firstVisibleItem 14 and
        // visibleItemCount 7, 14 + 7 = 21 reaches the end and a click fires. The footer-count
        // check skips a list holding only the footer, and the loading check stops the frequent
        // onScroll calls from clicking again mid-load.
        if (isAutoLoadOnBottom && isOnBottomStyle && !isOnBottomLoading && totalItemCount > getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            footerButton.performClick();
        }
    }
}
