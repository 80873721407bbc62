/*
 * Base of the VIP list screens: each row is a map of title, subtitle, kind and value, shown by a
 * two-line SimpleAdapter and filled by subclasses through addBooks, addTypes or addRow. A subclass
 * starts its request with the callback from loader(), which hands the "data" object of a status-1
 * answer to onData and then refreshes the list. Any other status or a network failure calls
 * onLoadFailed instead; VIPFreeBookTypeActivity uses that to step its page back. A tap reads the
 * row's kind to decide what to open, using value as the book id or the type number.
 */
package com.alretec.reader.activity.vip;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.util.CommonMethod;
import com.km.easyhttp.callback.JsonObjectCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The VIP screens: a list of rows the server's answer fills; a row opens a book, a free-book type
 * or the free-book list.
 */
public abstract class VipListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    protected static final String KIND_BOOK = "book";
    protected static final String KIND_TYPE = "type";
    protected static final String KIND_FREE_BOOKS = "free";

    /**
     * Shared with the adapter, which reads this same list; rows added by a subclass only appear
     * after notifyDataSetChanged, which loader's callback calls right after onData.
     */
    protected final List<Map<String, String>> rows = new ArrayList<>();
    protected SimpleAdapter adapter;
    protected ListView listView;
    protected TextView emptyView;
    protected Button actionButton;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_vip_list);
    }

    @Override
    protected void onInitView() {
        listView = (ListView) findViewById(R.id.vip_list);
        emptyView = (TextView) findViewById(R.id.vip_list_empty);
        actionButton = (Button) findViewById(R.id.vip_list_action);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        // The empty view also carries loader's status text: loading, empty, the server's message
        // or a network error.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
    }

    protected void addRow(String title, String subtitle, String kind, String value) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("subtitle", subtitle);
        row.put("kind", kind);
        row.put("value", value);
        rows.add(row);
    }

    /** Adds a row per book ({id, title, author}) of the list. */
    protected void addBooks(JSONArray books) {
        // A null array adds nothing, entries that are not objects are skipped, and missing fields
        // become empty strings through optString.
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject book = books.optJSONObject(i);
            if (book != null) {
                addRow(book.optString("title"), book.optString("author"), KIND_BOOK, book.optString("id"));
            }
        }
    }

    /** Adds a row per free-book type ({title, type}) of the list. */
    protected void addTypes(JSONArray types) {
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            if (type != null) {
                addRow(type.optString("title"), "", KIND_TYPE, type.optString("type"));
            }
        }
    }

    /** Receives {"status": 1, "data": {...}}; data goes to onData, another status shows its message. */
    protected JsonObjectCallback loader() {
        // The loading text is set when the callback is made, so this should be called right where
        // the request starts.
        emptyView.setText(R.string.tips_loading);
        return new JsonObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("status") == 1) {
                    onData(response.optJSONObject("data"));
                    adapter.notifyDataSetChanged();
                    // Seen only while rows stay empty, since the list hides its empty view
                    // otherwise.
                    emptyView.setText(R.string.vip_list_empty);
                } else {
                    emptyView.setText(response.optString("message"));
                    onLoadFailed();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                emptyView.setText(R.string.net_error);
                onLoadFailed();
            }
        };
    }

    protected abstract void onData(JSONObject data);

    /** A request of loader() ended without data: it failed or answered another status. */
    protected void onLoadFailed() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        // The list has no header views, so position indexes rows directly.
        Map<String, String> row = rows.get(position);
        String kind = row.get("kind");
        if (KIND_BOOK.equals(kind)) {
            CommonMethod.openBookDetail(this, row.get("value"), true);
        } else if (KIND_TYPE.equals(kind)) {
            try {
                // A type value that is not a number, such as the empty string from a missing
                // field, is only logged and opens nothing.
                CommonMethod.openVipFreeBookType(this, row.get("title"), Integer.parseInt(row.get("value")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (KIND_FREE_BOOKS.equals(kind)) {
            startActivity(new Intent(this, VIPFreeBookActivity.class));
        }
    }
}
