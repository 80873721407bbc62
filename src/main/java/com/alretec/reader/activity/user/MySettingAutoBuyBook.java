/*
 * Shows the books on the auto-buy list and lets the user mark some of them and remove them from
 * it. onCreate binds the views, loads the list from BookInfoMod into an AutoBuyBookAdapter and
 * then syncs the button labels. The books list is shared by the adapter and every click handler,
 * and on this page each book's isAutoBuyNext value serves as its selection mark, "1" meaning
 * marked. Item taps toggle one mark, the select-all button sets or clears all marks, and the
 * delete button drops the marked books locally, tells the reader engine and BookInfoMod, and
 * refreshes the list.
 */
package com.alretec.reader.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseBackActivity;
import com.alretec.reader.adapter.user.AutoBuyBookAdapter;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.TitleBarView;

import java.util.ArrayList;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * 我的设置--自动购买界面
 */

public class MySettingAutoBuyBook extends BaseBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogButtonListener {
    private final String logTag = "MySettingAutoBuyBook";
    private ListView listView;  //自动购买书籍列表
    private ArrayList<BaseBook> books;  //自动购买信息
    private AutoBuyBookAdapter adapter;
    private Button selectAllButton;  //全选按钮
    private Button deleteButton;  //删除按钮
    private TextView emptyText;  //为空时展示文字
    private ImageView emptyImage;  //为空时展示
    private LinearLayout bottomLayout;  //底部布局
    /**
     * True when the next tap on the select-all button should mark every book, false when it should
     * clear every mark; refreshSelectionState and onItemClick reset it from the current count.
     */
    private boolean selectAllMode = false;  //全选状态
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initStatusBar(this);
        setContentView(R.layout.activity_mysetting_firstbuybook);
        updateSystemUI();
        // Views must be bound first, since loading toggles the empty-state views and
        // refreshSelectionState writes the button labels.
        loadAutoBuyBooks();
        refreshSelectionState();
    }

    /**
     * Looks up the views, sets the title and the starting select-all label, and routes title-bar,
     * button and item clicks to this activity.
     */
    private void updateSystemUI() {
        emptyImage = (ImageView) findViewById(R.id.account_login_safe_iv);
        listView = (ListView) findViewById(R.id.mysetting_allbuy_listview);
        selectAllButton = (Button) findViewById(R.id.buySelectAll_BTN);
        deleteButton = (Button) findViewById(R.id.deleteAutoBuy_BTN);
        bottomLayout = (LinearLayout) findViewById(R.id.mysetting_firstbuy_bottom_ll);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.mysetting_layout_titlebar);
        titleBarView.setCenterTitle(getResources().getString(R.string.mysetting_AutoBuy_book_text));
        selectAllButton.setText("全选");
        emptyText = (TextView) findViewById(R.id.account_login_safe_tels);
        titleBarView.setBtnListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }
    /**
     * 刷新选择状态
     */
    private void refreshSelectionState() {
        // Counts books whose flag is exactly "1", skipping null books and empty flags, shows that
        // count on the delete button and picks the select-all label: when every book is marked it
        // offers cancel and switches the mode to clearing, otherwise it offers select-all. For
        // example 2 marked of 5 gives "删除(2)" and "全选"; an empty list gives 0 equal to 0, so "取消".
        int count = 0;
        if (books != null && books.size() > 0) {
            for (BaseBook book:books) {
                if (book != null) {
                    String isAutoBuyNext = book.getIsAutoBuyNext();
                    if (!TextUtils.isEmpty(isAutoBuyNext) && isAutoBuyNext.equals("1")) {
                        count++;
                    }
                }
            }
        }
        if (count >= 0) {
            deleteButton.setText("删除("+count+")");
            if (count == books.size()) {
                selectAllButton.setText("取消");
                selectAllMode = false;
            } else {
                selectAllButton.setText("全选");
                selectAllMode = true;
            }
        } else {
            deleteButton.setText("删除(0)");
        }
    }
    /**
     * 加载自动购买书籍数据
     */
    private void loadAutoBuyBooks() {
        // The returned list is kept and handed to the adapter, so later edits to books appear
        // after notifyDataSetChanged. When it is empty no adapter is made and the bottom bar is
        // hidden in favour of the empty-state text and image.
        books = BookInfoMod.getInstance().getAutoBuy();
        if (books.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            adapter = new AutoBuyBookAdapter(MySettingAutoBuyBook.this, books);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void btnLeftListener(View view) {
        // The title bar's left button closes the page with the same slide-out as the back key.
        closeWithAnimation();
    }

    @Override
    public void btnRightListener(View view) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.deleteAutoBuy_BTN:  //删除
                
                // Collects the ids of marked books as one comma-joined string with a trailing
                // comma, e.g. ids 7 and 9 give "7,9,".
                StringBuffer autoBuyKeyString = new StringBuffer();
                for (int i = 0;i < books.size();i++) {
                    String isAutoBuyNext = books.get(i).getIsAutoBuyNext();
                    if (isAutoBuyNext != null && isAutoBuyNext.equals("1")) {
                        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
                        if (fbReader != null) {
                            fbReader.notifyUpdateAutoBuyInfo(books.get(i)); // 如果FBReaderApp不为空，应该发布通知，更新阅读器关于自动购买数据
                        }
                        autoBuyKeyString.append(books.get(i).getId()+",");
                        // Removing at i shifts the next book into slot i, so i is stepped back to
                        // check that slot again. With flags [1,0,1] the first and third books are
                        // removed and one book is left.
                        books.remove(i);
                        i--;
                    }
                }
                // An empty id string means nothing was marked, so only a toast is shown and no
                // update is sent.
                if (autoBuyKeyString.toString().equals("")) {
                    ToastUtil.show("未选择删除项");
                } else {
                    BookInfoMod.getInstance().updateBookAutoBuyStatus(autoBuyKeyString);
                    
                    if (books.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.buySelectAll_BTN:  //全选
                // In select-all mode every flag becomes "1" and the delete count equals the list
                // size; otherwise every flag becomes "0" and the count is 0.
                if (selectAllMode) {   //此处为全选
                    selectAllButton.setText("取消");
                    for (int i = 0;i < books.size();i++) {
                        books.get(i).setIsAutoBuyNext("1");
                    }
                    deleteButton.setText("删除("+books.size()+")");
                } else {
                    selectAllButton.setText("全选");
                    for (int i = 0;i < books.size();i++) {
                        books.get(i).setIsAutoBuyNext("0");
                    }
                    deleteButton.setText("删除(0)");
                }
                // The mode flips so the next tap does the opposite.
                selectAllMode = !selectAllMode;
                adapter.notifyDataSetChanged();
                break;  
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped book's flag: a null flag counts as 0, and adding one then taking the
        // remainder by 2 turns 0 into 1 and 1 into 0 ("1" becomes 2, then 0). It then recounts the
        // marks the same way refreshSelectionState does, keeping the labels and mode in step with
        // the list.
        if (books != null && books.size() > 0) {
            int isAutoBuyNext;
            if (books.get(position).getIsAutoBuyNext() != null) {
                isAutoBuyNext = Integer.parseInt(books.get(position).getIsAutoBuyNext());
            } else {
                isAutoBuyNext = 0;
            }
            isAutoBuyNext++;
            isAutoBuyNext %= 2;
            books.get(position).setIsAutoBuyNext(""+isAutoBuyNext);
            int count = 0;
            for (BaseBook book:books) {
                if (book != null) {
                    String isAutoBuyNext2 = book.getIsAutoBuyNext();
                    if (!TextUtils.isEmpty(isAutoBuyNext2) && isAutoBuyNext2.equals("1")) {
                        count++;
                    }
                }
            }
            if (count >= 0) {
                deleteButton.setText("删除("+count+")");
                if (count == books.size()) {
                    selectAllButton.setText("取消");
                    selectAllMode = false;
                } else {
                    selectAllButton.setText("全选");
                    selectAllMode = true;
                }
            } else {
                deleteButton.setText("删除(0)");
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the background drawables of the root layout and each direct child by setting
        // resource 0, then asks the VM for a collection; the two log lines bracket that request.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mysetting_firstbuy_layout);
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            relativeLayout.getChildAt(i).setBackgroundResource(0);
        }
        relativeLayout.setBackgroundResource(0);
        Logger.e(logTag, "释放内存前");
        System.gc();
        Logger.e(logTag, "释放内存后");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the page with the slide-out animation, and the key event is then
                // still passed on to the superclass.
                closeWithAnimation();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeWithAnimation() {
        // Uses a still transition for the page shown next and slides this page out to the right,
        // then finishes the activity.
        overridePendingTransition(R.anim.null_transition_anim, R.anim.activity_slide_out_right_anim);
        finish();
    }
}
