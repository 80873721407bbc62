/*
 * Shows a footer row and asks a listener for more data when scrolling comes to rest with the last
 * row visible. onScroll records how far down the list is shown. onScrollStateChanged starts one
 * load and sets isLoading, and setFooterState ends that load and sets the footer's look. No
 * further load is requested until setFooterState is called.
 */
package com.alretec.reader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alretec.reader.R;

public class LoadMoreListView extends ListView implements
        AbsListView.OnScrollListener {
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgress;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The footer starts hidden. The list registers itself as its own scroll listener, and
        // AbsListView holds only one, so another setOnScrollListener call would stop load
        // detection.
        footerView = LayoutInflater.from(context).inflate(2130903288, null,
                false);
        footerView.setVisibility(View.GONE);

        footerText = (TextView) footerView
                .findViewById(R.id.footerText);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.footerProgress);

        addFooterView(footerView);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Bottom means one past the last visible position equals the item count, which includes
        // the footer. With 20 rows plus the footer, first 15 and 6 visible give 21 against 21.
        // onLoadMore is called directly, so the listener must be set before the list can rest at
        // the bottom.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE
                && !isLoading) {
            isLoading = true;
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(2131165390);
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * States 0 to 2 each clear isLoading, so a later rest at the bottom asks again, even after
     * state 1. Any other value changes nothing and leaves a running load flagged.
     */
    public void setFooterState(int state) {
        switch (state) {
            case 0: {
                // 无数据，隐藏底部
                isLoading = false;
                footerView.setVisibility(View.GONE);
                break;
            }
            case 1: {
                // 没有更多
                isLoading = false;
                footerProgress.setVisibility(View.GONE);
                footerText.setText(2131165392);
                break;
            }
            case 2: {
                // 加载出错
                isLoading = false;
                footerProgress.setVisibility(View.GONE);
                footerText.setText(2131165391);
                break;
            }
            default:
                break;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public View getFooter() {
        return footerView;
    }
}
