/*
 * Lists the books VIP members read free in a single load: BookApi.fetchFreeBooks reports through
 * the base class's loader, and onData fills rows with the types first, then the books.
 */
package com.alretec.reader.activity.vip;

import com.alretec.reader.R;
import com.alretec.reader.api.BookApi;

import org.json.JSONObject;

/**
 * The books VIP members read free: the free-book types, then the books ({types, list}).
 */
public class VIPFreeBookActivity extends VipListActivity {

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(R.string.vip_free_books_title));
    }

    @Override
    protected void onInitData() {
        BookApi.fetchFreeBooks(loader());
    }

    @Override
    protected void onData(JSONObject data) {
        // Clearing first makes a repeated answer replace the list, not extend it. Null data leaves
        // it empty.
        rows.clear();
        if (data != null) {
            addTypes(data.optJSONArray("types"));
            addBooks(data.optJSONArray("list"));
        }
    }
}
