/*
 * Shows the rank and category lists from the book store index in a RecyclerView with
 * pull-to-refresh. getContentView inflates the layout, binds the views and wires the adapter and
 * refresh listener, and loadData depends on those views being in place. Both the first load and a
 * pull refresh call BookApi.fetchIndex. A reply with data fills the adapter and sets the SUCCEED
 * state, while a null reply, missing data or a failure sets ERROR. onFinish clears the spinner.
 * getInstance hands out one shared static fragment.
 */
package com.alretec.reader.frgt.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.adapter.user.ClassifyAdapter;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.entities.response.BookStoreResponse;
import com.alretec.reader.fragment.BaseShelfFragment;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.StateLayout;
import com.km.easyhttp.callback.JsonResponseCallback;

public class ClassifyFragment extends BaseShelfFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "ClassifyFragment";
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static ClassifyFragment instance = null;
    @BindView(R.id.listView)
    RecyclerView mListView;
    @BindView(R.id.swipeView)
    Base2345SwipeRefreshLayout mSwipeView;
    private ClassifyAdapter adapter;

    public static ClassifyFragment getInstance() {
        if (instance == null)
            instance = new ClassifyFragment();
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        // A null root means the layout's root layout parameters are not applied when inflating.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_classify, null);
        // Binding must come first, because mListView and mSwipeView are null until then and the
        // lines below use them.
        ButterKnife.bind(this, view);

        adapter = new ClassifyAdapter(getActivity());
        mListView.setAdapter(adapter);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mSwipeView.setOnRefreshListener(this);
        return view;
    }

    @Override
    protected void loadData() {
        // Posting runs the spinner and the fetch after the view's queued work, which gives the
        // swipe layout time to be ready to show its indicator.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeView.setRefreshing(true);
                loadClassifyData();
            }
        });
    }

    @Override
    protected boolean hasContent() {
        // Always false, so this fragment never reports having content before a load.
        return false;
    }

    @Override
    protected String getTitle() {
        return getActivity().getResources().getString(R.string.discovery_hot_sort);
    }

    @Override
    public void onPageInvisible() {

    }

    @Override
    public void onPageVisible() {

    }

    @Override
    public void onRefresh() {
        // A pull refresh reuses the same fetch, and the gesture has already shown the spinner.
        loadClassifyData();
    }

    private void loadClassifyData() {
        BookApi.fetchIndex(new JsonResponseCallback<BookStoreResponse>() {
            @Override
            public void onSuccess(BookStoreResponse response) {
                handleResponse((BookStoreResponse) response);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Clears the spinner that loadData or the pull gesture turned on.
                mSwipeView.setRefreshing(false);
            }

            public void handleResponse(BookStoreResponse response) {
                // A null response, or a response whose data is null, counts as an error.
                if (response != null && response.getData() != null) {
                    setState(StateLayout.LoadState.SUCCEED);
                    // The rank and category lists from one response are passed to the adapter
                    // together.
                    adapter.setData(response.getData().getRank(), response.getData().getCategory());
                } else {
                    setState(StateLayout.LoadState.ERROR);
                }
            }

            @Override
            public void onFailure(Throwable t, String message) {
                // ERROR is set even when an earlier load already filled the adapter.
                setState(StateLayout.LoadState.ERROR);
            }
        });
    }
}
