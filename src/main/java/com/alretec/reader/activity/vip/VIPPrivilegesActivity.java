/*
 * Builds the VIP zone: the server's privileges become rows, followed by a fixed free-books row.
 * The base class's action button is shown, labelled from the vip_status preference, and opens the
 * VIP choice screen.
 */
package com.alretec.reader.activity.vip;

import android.view.View;

import com.alretec.reader.R;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.CommonMethod;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The VIP zone: the privileges the server lists ({title, desc}), the way to the free books, and
 * the button that opens or renews VIP.
 */
public class VIPPrivilegesActivity extends VipListActivity {

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(R.string.vip_privileges_title));
    }

    @Override
    protected void onInitData() {
        boolean vip = MainApplication.getSharePrefer().getInt("vip_status", 0) == 1;
        // The label is chosen once, at load time: vip_status 1 shows the renew text, any other
        // value the open text.
        actionButton.setText(vip ? R.string.vip_renew : R.string.vip_open);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both labels lead to the same CommonMethod.openVipChoose call.
                if (!CommonMethod.checkThrottle(500L)) {
                    CommonMethod.openVipChoose(VIPPrivilegesActivity.this);
                }
            }
        });
        BookApi.fetchVipZone(loader());
    }

    @Override
    protected void onData(JSONObject data) {
        rows.clear();
        // A null answer or a missing array adds no privilege rows, and null entries in the array
        // are skipped.
        JSONArray privileges = data == null ? null : data.optJSONArray("privileges");
        for (int i = 0; privileges != null && i < privileges.length(); i++) {
            JSONObject privilege = privileges.optJSONObject(i);
            if (privilege != null) {
                // Privilege rows pass an empty kind, unlike the free-books row below, which
                // carries KIND_FREE_BOOKS.
                addRow(privilege.optString("title"), privilege.optString("desc"), "", "");
            }
        }
        // Added after the privileges whatever the answer held, so this row is present even when
        // the answer is null.
        addRow(getString(R.string.vip_free_books_title), "", KIND_FREE_BOOKS, "");
    }
}
