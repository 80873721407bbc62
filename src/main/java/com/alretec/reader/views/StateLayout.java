/*
 * A FrameLayout that stacks a loading view, an error view and subclass-supplied content, all
 * MATCH_PARENT, and shows only the one that matches the current LoadState. Subclasses supply
 * createContentView, hasContent and loadData; each constructor calls initViews, so the first two
 * run while the superclass constructor chain is still running, before the subclass's own field
 * initializers. After setup, a runnable on the UI thread applies visibility and then calls
 * loadData. setState changes state, and visibility follows through another UI-thread runnable.
 */
package com.alretec.reader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alretec.reader.util.SystemUiUtils;

public abstract class StateLayout extends FrameLayout {

    /**
     * Each state carries a number from 1 to 4; setValue changes it on the shared enum constant
     * itself.
     */
    public enum LoadState {

        UNLOADED(1), LOADING(2), ERROR(3), SUCCEED(4);

        int value;

        LoadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    private int loadingLayoutRes;
    private int errorLayoutRes;

    private Context context;
    /**
     * Starts as UNLOADED, and becomes SUCCEED at construction only when hasContent returns true.
     */
    private LoadState state;

    private View loadingView;
    private View errorView;
    private View contentView;

    public StateLayout(Context context, int loadingLayoutRes, int errorLayoutRes) {
        super(context);
        this.context = context;
        this.loadingLayoutRes = loadingLayoutRes;
        this.errorLayoutRes = errorLayoutRes;
        initViews();
    }

    public StateLayout(Context context, AttributeSet attrs, int loadingLayoutRes, int errorLayoutRes) {
        super(context, attrs);
        this.context = context;
        this.loadingLayoutRes = loadingLayoutRes;
        this.errorLayoutRes = errorLayoutRes;
        initViews();
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr, int loadingLayoutRes,
            int errorLayoutRes) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.loadingLayoutRes = loadingLayoutRes;
        this.errorLayoutRes = errorLayoutRes;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes,
            int loadingLayoutRes, int errorLayoutRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.loadingLayoutRes = loadingLayoutRes;
        this.errorLayoutRes = errorLayoutRes;
        initViews();
    }

    /**
     * Children are added loading, then error, then content, so later ones draw above earlier ones.
     * A layout resource of 0 leaves that view out, and a null content view is skipped.
     */
    private void initViews() {
        state = LoadState.UNLOADED;
        loadingView = inflateLoading();
        if (loadingView != null) {
            addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
        errorView = inflateError();
        if (errorView != null) {
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
        contentView = createContentView();
        if (contentView != null) {
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
        if (hasContent()) {
            state = LoadState.SUCCEED;
        }
        // Visibility is not applied here; it waits for the runnable in postRefresh.
        postRefresh();
    }

    /**
     * One runnable applies visibility and then calls loadData, so the first load starts with the
     * loading or content view already showing.
     */
    private void postRefresh() {
        SystemUiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
                loadData();
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden views measured. UNLOADED and LOADING share the
     * loading view, and each state shows one view at most.
     */
    private void updateVisibility() {
        if (loadingView != null) {
            loadingView.setVisibility(state == LoadState.UNLOADED || state == LoadState.LOADING
                    ? View.VISIBLE : View.INVISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(state == LoadState.ERROR ? View.VISIBLE : View.INVISIBLE);
        }
        if (contentView != null) {
            contentView.setVisibility(state == LoadState.SUCCEED ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A state equal to the current one is ignored. The field changes at once, and the runnable
     * reads it when it runs, so rapid changes show the latest state.
     */
    public void setState(LoadState state) {
        if (state != this.state) {
            this.state = state;
            SystemUiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateVisibility();
                }
            });
        }
    }

    /**
     * Inflated with no root, so the layout's own root params are dropped and initViews supplies
     * MATCH_PARENT instead.
     */
    private View inflateLoading() {
        return loadingLayoutRes != 0 ? LayoutInflater.from(context).inflate(loadingLayoutRes, null)
                : null;
    }

    private View inflateError() {
        return errorLayoutRes != 0 ? LayoutInflater.from(context).inflate(errorLayoutRes, null)
                : null;
    }

    protected abstract View createContentView();

    protected abstract void loadData();

    protected abstract boolean hasContent();

}
