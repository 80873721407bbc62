/*
 * Shows the books that have automatic purchasing turned on and lets the user switch it per book.
 * onCreate registers a permission-guarded broadcast receiver and asks CommonMethod.startShelfTask
 * to send the list to the same action with code 20160000. The receiver stores that list in the
 * shared books field and renders it. Tapping a row records selectedIndex and opens the cancel
 * popup, which holds the handler; when the handler gets MSG_AUTO_BUY, toggleAutoBuy flips the
 * chosen book's status, saves it through BookInfoMod, drops the book from the list and redraws.
 */
package com.alretec.reader.activity.read;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.adapter.read.BookListAdapter;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.views.spring.CancelAutoPurchasePop;

import java.util.List;

public class AutoPurchaseActivity extends BaseActivity {

    public static final int MSG_AUTO_BUY = 2006041803;

    private BookListReceiver receiver;
    private ListView listView;
    private BookListAdapter adapter;
    private TextView emptyView;
    private View headerView;
    private CancelAutoPurchasePop cancelPopup;
    private List<BaseBook> books;
    /**
     * Index into books, not a ListView position; -1 means no row has been tapped yet, and
     * toggleAutoBuy does nothing in that case.
     */
    private int selectedIndex = -1;

    /**
     * Created while the activity is being constructed, so its messages are handled on the main
     * thread, where the list views can be updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_AUTO_BUY: {
                    toggleAutoBuy();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new BookListReceiver();
        // The permission argument limits delivery to senders holding that permission, and the
        // action string must match the one passed to startShelfTask below.
        registerReceiver(
                receiver,
                new IntentFilter("com.alretec.reader.activity.read.AutoPurchaseActivity.RECEIVER"),
                "com.wtzw.reader.permission.RECEIVE", null
        );
        // The code passed here must equal the case value in BookListReceiver.onReceive, or the
        // list is never shown.
        CommonMethod.startShelfTask(
                getApplicationContext(), "com.alretec.reader.activity.read.AutoPurchaseActivity.RECEIVER", 20160000
        );
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_auto_purchase);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (mTitleBarView != null) {
            mTitleBarView.setCenterTitle("自动购买");
        }
    }

    @Override
    protected void onInitView() {
        listView = (ListView) findViewById(R.id.book_list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        cancelPopup = (CancelAutoPurchasePop) findViewById(R.id.out_popup);
    }

    @Override
    protected void onInitData() {
        adapter = new BookListAdapter(this);
        headerView = LayoutInflater.from(this).inflate(R.layout.auto_purchase_header, null);
        // The header is added before setAdapter and marked not selectable, so it shifts every book
        // row down by one position.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the header offset: tapping the first book gives position 1 and
                // selectedIndex 0.
                selectedIndex = position - 1;
                if (cancelPopup != null && !cancelPopup.isShowing()) {
                    cancelPopup.show();
                }
                CommonMethod.reportEvent(AutoPurchaseActivity.this, "account_autobuyswitch");
            }
        });

        // Gives the popup the handler that toggleAutoBuy listens on through MSG_AUTO_BUY.
        cancelPopup.setHandler(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Clears the list the last broadcast delivered, which the receiver stored in this field.
        if (books != null) {
            books.clear();
            books = null;
        }
    }

    class BookListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int what = intent.getIntExtra("what", 0);

                // Replaces the shared list on every broadcast, whatever its code, so toggleAutoBuy
                // always indexes the latest list.
                books = (List<BaseBook>) intent.getSerializableExtra("obj");

                switch (what) {
                    /**自动购买开通书籍列表 */
                    case 20160000:
                        showBooks(books);
                        break;
                }
            }
        }
    }

    /**
     * 展示书籍列表
     *
     * @param books 书籍数据
     */
    private void showBooks(List<BaseBook> books) {
        if (adapter != null) {
            // A null or empty list shows the empty view and hides the header; the adapter still
            // receives the list either way.
            if (books == null || books.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            }
            adapter.setBooks(books);
        }
    }

    /**
     * 选中当前选中的图书 将自动购买的状态变化
     */
    private void toggleAutoBuy() {
        if (selectedIndex == -1) {
            return;
        }
        // The bounds check keeps an index from an earlier, longer list from reading past the end.
        if (books != null && selectedIndex < books.size()) {
            BaseBook book = null;
            if (books != null) {
                book = books.get(selectedIndex);
            }
            if (book != null) {
                // A book whose status is empty or null is left unchanged and stays in the list.
                if (!TextUtils.isEmpty(book.getIsAutoBuyNext())) {
                    // A status of "1" becomes "0", and any other non-empty value becomes "1".
                    String newStatus = "1".equals(book.getIsAutoBuyNext()) ? "0" : "1";
                    book.setIsAutoBuyNext(newStatus);
                    BookInfoMod.getInstance().updateBookAutoBuyStatus(book.getId(), book.getBookType(), newStatus);
                    // The book leaves this screen after the switch, and the view is redrawn from
                    // the shortened list.
                    books.remove(selectedIndex);
                    showBooks(books);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // While the popup is open, Back only closes it and consumes the key; otherwise
                // BaseActivity handles it.
                if (cancelPopup != null && cancelPopup.isShowing()) {
                    cancelPopup.dismiss();
                    handled = true;
                }
                break;
            }
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
