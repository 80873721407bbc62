/*
 * Shows two sections of tags, each a titled four-column grid, filled from one server request.
 * createContentView binds the views and gives each list its own adapter. loadData then fetches the
 * blocks and feeds block i into section i by array index. A tapped tag comes back through
 * onTagClick, which opens the list for that tag. The loading state is set to ERROR or SUCCEED from
 * the response.
 */
package com.alretec.reader.activity.booklist;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.adapter.booklist.BookTagAdapter;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.entities.response.TagResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.decoration.GridSpacingDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.ArrayList;

public class BookTagListActivity extends BaseTitleActivity implements BookTagAdapter.TagClickListener {
    @BindViews({R.id.layout_selection_tag_hot, R.id.layout_selection_tag_new}) LinearLayout[] mTitleLayout = new LinearLayout[2];
    @BindViews({R.id.tv_selection_tag_hot, R.id.tv_selection_tag_new}) TextView[] mTitle = new TextView[2];
    @BindViews({R.id.recycler_view_tag_hot, R.id.recycler_view_tag_new}) RecyclerView[] mList = new RecyclerView[2];

    /**
     * One adapter per section, index-aligned with mList and mTitle and filled in
     * createContentView.
     */
    BookTagAdapter[] adapters = new BookTagAdapter[2];

    @Override protected View createContentView() {
        View root = LayoutInflater.from(this).inflate(R.layout.activity_selection_tag, null);
        // Binding must happen before the loop, because the loop uses the mList entries that
        // binding fills.
        ButterKnife.bind(this, root);
        for (int i = 0; i < 2; i++) {
            adapters[i] = new BookTagAdapter(this);
            adapters[i].setListener(this);
            mList[i].setAdapter(adapters[i]);
            mList[i].setLayoutManager(new GridLayoutManager(this, 4));
            mList[i].addItemDecoration(new GridSpacingDecoration(4, DensityUtil.dp2px(this, 8.0f), false));
            // Nested scrolling is turned off, so the grid takes no part in nested scrolling with a
            // parent.
            mList[i].setNestedScrollingEnabled(false);
        }
        return root;
    }

    @Override protected void loadData() {
        BookApi.fetchSelectionList(new JsonResponseCallback<TagResponse>() {
            @Override public void onSuccess(TagResponse o) {
                handleResponse((TagResponse) o);
            }

            public void handleResponse(TagResponse response) {
                // A null response, or any status other than 1, counts as a failure.
                if (response == null || response.getStatus() != 1) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                ArrayList<TagResponse.Block> data = response.getData();
                if (data == null || data.size() == 0) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                } else {
                    // Only as many sections as there are blocks are touched. With three blocks the
                    // third is ignored; with one block the second section is left unchanged.
                    setLoadingState(StateLayout.LoadState.SUCCEED);
                    // at most two blocks are shown
                    for (int i = 0; i < data.size() && i <= 1; ++i) {
                        TagResponse.Block block = data.get(i);
                        if (block == null || block.getList() == null || block.getList().size() == 0) {
                            // A null block or one with no tags hides that section's title layout
                            // and leaves its adapter empty.
                            mTitleLayout[i].setVisibility(View.GONE);
                        } else {
                            mTitle[i].setText(block.getTitle());
                            adapters[i].setTags(block.getList());
                        }
                    }
                }
            }

            @Override public void onFailure(Throwable e, String s) {
                setLoadingState(StateLayout.LoadState.ERROR);
            }
        });
    }

    @Override protected String getTitle2() {
        return "";
    }

    /**
     * The adapter reports the tag id and title, and both are passed to openClassifyListByTag,
     * title first.
     */
    @Override public void onTagClick(String tid, String title) {
        CommonMethod.openClassifyListByTag(this, title, tid);
    }
}
