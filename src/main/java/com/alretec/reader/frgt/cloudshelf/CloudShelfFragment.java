/*
 * Shows the cloud bookshelf as a list filled either by a server sync or from the CloudBookMod
 * cache, with an edit mode for selecting several books and deleting them on the server. Loading
 * runs loadCloudBooks, then requestCloudShelf, whose callback merges three response groups into
 * books, hands them to the adapter and saves them back to the cache. Selection state is split
 * between selectedCount here and the adapter's checked-position map, keyed by list index without
 * the header; the row-click, select-all, edit-mode and delete paths each update both. A broadcast
 * receiver registered in onCreate and removed in onDestroy reloads the list from the cache on
 * request.
 */
package com.alretec.reader.frgt.cloudshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.record.RecordActivity;
import com.alretec.reader.adapter.shelf.ShelfBookAdapter;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.tab.ShelfTabFragment;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.Tushu;
import com.alretec.reader.entities.response.CloudShelfRespone;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.CloudBookMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ToastUtil;
import com.google.gson.Gson;
import com.km.easyhttp.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.util.UIUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudShelfFragment extends Fragment implements View.OnClickListener {
    /**
     * The host activity's title bar, view pager and tab indicator are driven directly; the cast in
     * onCreate throws if the fragment is hosted by any other activity type.
     */
    private RecordActivity activity;
    private ShelfBookAdapter adapter;
    private ArrayList<Class<? extends ShelfTabFragment>> tabClasses;
    private Button deleteButton;
    private LinearLayout editBar;
    private Button selectAllButton;
    private ListView listView;
    /**
     * Shared by reference with the adapter through setBooks. loadCloudBooks and the receiver
     * replace it with the cached list, while the sync and delete callbacks change it in place.
     */
    private List<BaseBook> books = new ArrayList<>();
    private Button emptyButton;
    /**
     * Meant to equal the number of rows marked true in the adapter's checked map;
     * updateSelectAllButton compares it with books.size() to choose the labels.
     */
    private int selectedCount = 0;
    private LinearLayout emptyLayout;
    private SharedPreferences prefs;
    private CloudShelfReceiver receiver;
    /**
     * Set by the first loadCloudBooks call and never cleared in this class, so every later call
     * returns at once.
     */
    private boolean dataRequested = false;
    View headerView;
    /**
     * Shows the book total in the list header; it stays null until initListView runs.
     */
    TextView headerCountText = null;

    /**
     * The receiver is registered with a permission string, so only broadcasters holding that
     * permission reach it; onDestroy holds the matching unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (RecordActivity) getActivity();
        receiver=new CloudShelfReceiver();
        if(activity!=null){
            activity.registerReceiver(receiver,new IntentFilter("com.alretec.reader.activity.frgt.record.CloudShelfFrgt.RECEIVER"), "com.wtzw.reader.permission.RECEIVE", null);
        }
    }

    /**
     * initViews must run before initListView, because the latter reads the list view and buttons
     * that initViews looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.shelf_download_book,null);
        initViews(root);
        initListView();
        return root;
    }

    /**
     * 切换编辑模式
     */
    public void toggleEditMode() {
        // Both branches flip the adapter mode, relabel the title-bar button and switch paging and
        // tab clicks off or on, so the pager cannot move while rows are being selected; leaving
        // edit mode also drops every selection and zeroes the counter.
        if (adapter != null) {
            if (adapter.isEditMode()) {
                adapter.setEditMode(false);
                activity.getTitleBarView().getBtnRight().setText("管理");
                editBar.setVisibility(View.GONE);
                // Resetting the map and the counter together keeps selectedCount equal to the
                // number of checked rows.
                adapter.setCheckedPositions(new HashMap<Integer, Boolean>());
                selectedCount = 0;
                updateSelectAllButton();
                activity.getViewPager().setScrollble(true);
                activity.getTabIndicator().setScrollbleOrClick(true);
                CommonMethod.reportEvent(getActivity(),"云书架_管理");
            } else {
                adapter.setEditMode(true);
                adapter.notifyDataSetChanged();
                activity.getTitleBarView().getBtnRight().setText("完成");
                editBar.setVisibility(View.VISIBLE);
                activity.getViewPager().setScrollble(false);
                activity.getTabIndicator().setScrollbleOrClick(false);

                CommonMethod.reportEvent(getActivity(),"云书架_完成");
            }
        }
    }

    /**
     * 更新顶部编辑按钮
     */
    public void updateRightButton() {
        // With an empty list the right title-bar area, whose button toggleEditMode relabels, is
        // disabled.
        if (books == null || activity == null) {
            return;
        }
        if (books.size() <= 0) {
            activity.getTitleBarView().getLayoutRight().setEnabled(false);
        } else {
            activity.getTitleBarView().getLayoutRight().setEnabled(true);
        }
    }

    protected void initViews(View root) {
        listView= (ListView) root.findViewById(R.id.download_listview);
        editBar = (LinearLayout) root.findViewById(R.id.ll_delete_shelf_book);
        deleteButton = (Button) root.findViewById(R.id.bt_delete_shelf_book);
        selectAllButton = (Button) root.findViewById(R.id.bt_book_top_control);

        emptyLayout = (LinearLayout) root.findViewById(R.id.ll_download_book_empty);
        TextView textView = (TextView) root.findViewById(R.id.tv_shelf_empty);
        emptyButton = (Button) root.findViewById(R.id.bt_shelf_empty);
    }

    /**
     * 初始化listview
     */
    protected void initListView() {
        // The header takes adapter position 0, which is why the item click handler subtracts one
        // to get an index into books.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.book_count_tv, listView, false);
        headerCountText = (TextView) headerView.findViewById(R.id.tv_book_count);
        listView.removeHeaderView(headerView);
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(true);
        // 设置全选按钮文字
        selectAllButton.setText("全选");
        deleteButton.setOnClickListener(this);
        editBar.setVisibility(View.GONE);
        selectAllButton.setOnClickListener(this);
        // Starts the delete label at zero selections; updateSelectAllButton later rewrites it and
        // drops the count suffix when nothing is selected.
        deleteButton.setText(getResources().getString(R.string.delete_shelf_book)
                + "(0" + ")");
        // The adapter receives the same list object as books, so in-place changes to books show
        // after notifyDataSetChanged.
        adapter = new ShelfBookAdapter(activity, books);

        listView.setAdapter(adapter);
        emptyButton.setOnClickListener(this);

        // Marks books already on the local shelf. Each key is the id, "_" and the book type, and a
        // missing type is written back to the book as "0"; for example id 15 with a null type
        // gives "15_0".
        HashMap<String, Boolean> addKeys = new HashMap<>();
        List<BaseBook> addedShelfBooks = BookInfoMod.getInstance().queryBooksFromDB();
        if (addedShelfBooks!=null){
            if (addedShelfBooks.size() > 0) {
                for (int i = 0; i < addedShelfBooks.size(); i++) {
                    if (addedShelfBooks.get(i).getBookType() == null)
                        addedShelfBooks.get(i).setBookType("0");
                    addKeys.put(addedShelfBooks.get(i).getId() + "_" + addedShelfBooks.get(i).getBookType(), true);
                }
                adapter.setAddedKeys(addKeys);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Subtracting one skips the header row, so a tap on the header gives -1 and is
                // ignored.
                int pos = position - 1;
                if (pos >= 0) {
                    if (adapter.isEditMode()) {// 编辑模式
                        // A position missing from the map counts as unchecked: the first tap
                        // checks it and increments selectedCount, and a second tap unchecks it and
                        // decrements.
                        boolean checked = false;
                        HashMap<Integer, Boolean> checkedPositions = adapter
                                .getCheckedPositions();
                        if (checkedPositions != null
                                && checkedPositions.get(pos) != null)
                            checked = checkedPositions.get(pos);
                        if (!checked) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        // The labels are updated before the map changes, which works because
                        // updateSelectAllButton reads only selectedCount and books.
                        updateSelectAllButton();
                        if (checkedPositions != null) {
                            checkedPositions.put(pos, !checked);
                            adapter.setCheckedPositions(checkedPositions);
                        }
                    }
                }
            }
        });
        // Loading starts here only when tab index 1 is current; otherwise nothing is loaded by
        // this method.
        if (activity != null && activity.getCurrentTab() == 1) {
            loadCloudBooks();
        }
    }

    /**
     * 加载云书架中的书籍
     */
    public void loadCloudBooks() {
        // The sync callback appends to books instead of replacing it, so this flag keeps a second
        // call from adding the same books again.
        if (dataRequested) {
            return;
        }
        dataRequested = true;
        if (needsSync()) {
            requestCloudShelf();
        } else {
            // This branch replaces the list object, so setBooks is needed before the adapter sees
            // it; an empty cache shows the empty layout instead.
            books = CloudBookMod.getInstance().getCloudBooks();
            if (books.size() == 0) {
                showEmptyView();
                updateRightButton();
            } else {
                updateCountText();
                updateRightButton();
                adapter.setBooks(books);
                adapter.notifyDataSetChanged();
                Logger.debug("zzy",books.size()+"");
            }
        }
    }

    /**
     * 是否需要同步，目前总是返回true
     *
     * @return boolean
     */
    private boolean needsSync() {
        long lastTime = CloudBookMod.getInstance().getCloudBooksDataTime();
        long currenttime = System.currentTimeMillis();
        return true;
    }

    /**
     * 请求云书架内容
     */
    private void requestCloudShelf() {
        // onStart shows a loading overlay and onFinish removes it; a failure only shows a toast
        // and leaves the current list unchanged.
        BookApi.syncBookShelf(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                String s= (String) response;
                parseCloudShelf(s);
            }

            @Override
            public void onStart() {
                super.onStart();
                UIUtil.addLoadingView(activity, "加载中");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIUtil.removeLoadingView();
            }

            @Override
            public void onFailure(Throwable t, String s) {
                ToastUtil.show(R.string.syscn_shelf_faild);
            }

            // Only status 1 is acted on, and any other status leaves the screen as it was. A data
            // field equal to an empty string means an empty shelf, and a parse or cast error falls
            // to the catch and also shows the empty layout.
            public void parseCloudShelf(String jsonString) {
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            Object object = jsonObject.get("data");
                            if (object.equals("")) {
                                showEmptyView();
                            } else {
                                Gson gson = MainApplication.getGson();
                                // The whole response is deserialized again for each group; the yc
                                // entries are appended unchanged and keep whatever book type the
                                // server sent.
                                ArrayList<BaseBook> ycbooks = gson.fromJson(
                                        jsonString, CloudShelfRespone.class).getData()
                                        .getYc();
                                if (ycbooks != null && ycbooks.size() >= 0) {
                                    Logger.debug("zzy","yc size:"+ycbooks.size());
                                    books.addAll(ycbooks);
                                    Logger.debug("zzy","size:"+books.size());
                                }
                                ArrayList<Tushu> tushus = gson.fromJson(
                                        jsonString, CloudShelfRespone.class).getData()
                                        .getTs();
                                // Each ts entry is copied field by field into a new BaseBook with
                                // type "2" and over "1", and the Tushu object itself is attached
                                // to that book.
                                if (tushus != null && tushus.size() > 0){
                                    for (int i =0;i<tushus.size();i++){
                                        BaseBook book = new BaseBook();
                                        book.setImage_link(tushus.get(i).getImage_link());
                                        book.setId(tushus.get(i).getBookID());
                                        book.setTitle(tushus.get(i).getTitle());
                                        book.setAuthor(tushus.get(i).getAuthor());
                                        book.setBookType("2");
                                        book.setCategory(tushus.get(i).getCategory());
                                        book.setChapterID(tushus.get(i).getChapterID());
                                        book.setChapterName(tushus.get(i).getChapterName());
                                        book.setWord(tushus.get(i).getWord());
                                        book.setVip(tushus.get(i).getVip());
                                        book.setTag(tushus.get(i).getTag());
                                        book.setTushu(tushus.get(i));
                                        book.setOver("1");
                                        books.add(book);
                                        Logger.debug("zzy",book.toString());
                                    }
                                }
                                ArrayList<BaseBook> dmbooks = gson.fromJson(
                                        jsonString, CloudShelfRespone.class).getData()
                                        .getDm();
                                // dm entries are given type "4" before being appended, so the list
                                // ends up in yc, ts, dm order.
                                if (dmbooks !=null && dmbooks.size()>=0){
                                    for (int i = 0; i < dmbooks.size(); i++) {
                                        dmbooks.get(i).setBookType("4");
                                    }
                                    books.addAll(dmbooks);
                                }
                                if (books.size() == 0) {
                                    showEmptyView();
                                } else {
                                    updateCountText();
                                    updateRightButton();
                                    adapter.setBooks(books);
                                    adapter.notifyDataSetChanged();
                                    Logger.debug("zzy",books.size()+"");
                                }
                                // The merged list and the current time are saved even when the
                                // list is empty, so the cache that loadCloudBooks and the receiver
                                // read matches this sync.
                                CloudBookMod.getInstance().saveCloudBooks(
                                        books);
                                CloudBookMod.getInstance().saveCloudBooksDataTime(
                                        System.currentTimeMillis());
                            }
                        }
                    } catch (Exception e) {
                        showEmptyView();
                        e.printStackTrace();
                    }
                }

            }



        });
    }

    /**
     * 更新数目
     */
    private void updateCountText() {
        // With an empty list the previous count text is left as it is.
        if (headerCountText != null) {
            if (books != null && books.size() > 0)
                headerCountText.setText("共" + books.size() + "本");
        }
    }

    /**
     * Hiding the list view hides its header as well; the empty layout carries the button that
     * hands off to the activity.
     */
    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }
    /**
     * 更新全选按钮
     */
    private void updateSelectAllButton() {
        // Example: with 3 books and 3 selected, the delete label ends in "(3)" and the select-all
        // button reads "取消"; with 2 selected it reads "全选". onClick uses this label as the
        // select-all state.
        if (selectedCount == 0) {
            deleteButton.setText(getResources().getString(R.string.delete_shelf_book));
            selectAllButton.setText("全选");
        } else {
            deleteButton.setText(getResources().getString(R.string.delete_shelf_book)
                    + "(" + selectedCount + ")");
            if (selectedCount == books.size()) {
                selectAllButton.setText("取消");
            } else {
                selectAllButton.setText("全选");
            }
        }
    }

    /**
     * 删除选中书籍
     */
    public void deleteSelectedBooks() {
        // Works on positions, not book objects: each true entry's index picks a book from books,
        // and that book's id goes into one of three comma-terminated lists chosen by book type.
        HashMap<Integer, Boolean> checkedPositions = adapter
                .getCheckedPositions();
        StringBuffer urlIds = new StringBuffer();
        StringBuffer tushuIds = new StringBuffer();
        StringBuffer dmIds = new StringBuffer();
        if (checkedPositions == null || checkedPositions.isEmpty()
                || books == null) {
            ToastUtil.show("请先选择图书");
            return;
        }
        Iterator<Map.Entry<Integer, Boolean>> iter = checkedPositions.entrySet()
                .iterator();
        BaseBook deleteBook;
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            deleteBook = books.get(entry.getKey());
            if (entry.getValue()) {
                if (deleteBook!=null){
                    // Type "4" sends the id to dmIds, type "2" sends the id to tushuIds, and any
                    // other type sends url_id to urlIds. For example, position 0 (type "4", id 7)
                    // and position 2 (type "1", url_id 9) give dmIds "7," and urlIds "9,".
                    if ("4".equals(deleteBook.getBookType())){
                        dmIds.append(deleteBook.getId() + ",");
                    }else if ("2".equals(deleteBook.getBookType())){
                        tushuIds.append(deleteBook.getId() + ",");
                    }else{
                        urlIds.append(deleteBook.getUrl_id() + ",");
                    }
                }
            }
        }
        // When no checked entry is true, no request is sent and nothing changes.
        if (tushuIds.length() ==0 && urlIds.length() == 0 && dmIds.length() ==0) {
            return;
        }
        final HashMap<Integer, Boolean> finalMap = checkedPositions;
        BookApi.deleteShelfBook(urlIds.toString(), tushuIds.toString(), dmIds.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                parseDeleteResponse((String) response);
            }

            @Override
            public void onStart() {
                super.onStart();
                //防止重复点击
                deleteButton.setClickable(false);
                UIUtil.addLoadingView(activity, "请稍后");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                //防止重复点击
                deleteButton.setClickable(true);
                UIUtil.removeLoadingView();
            }

            @Override
            public void onFailure(Throwable t, String s) {
               ToastUtil.show("删除失败");
            }

            public void parseDeleteResponse(String jsonString) {
                Logger.debug("zzy",jsonString.toString());
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int status = jsonObject.getInt("status");
                    if (status == 1)// 表明操作成功
                    {
                        // Books are collected first and removed afterwards by object, because
                        // removing by index one at a time would shift the positions still to be
                        // read.
                        Iterator<Map.Entry<Integer, Boolean>> iter = finalMap.entrySet()
                                .iterator();
                        ArrayList<BaseBook> bookList = new ArrayList<BaseBook>();
                        while (iter.hasNext()) {
                            Map.Entry<Integer, Boolean> entry = iter.next();
                            Logger.debug("zzy",entry.getKey()+"");
                            if (entry.getValue() && books.get(entry.getKey()) !=null )
                                bookList.add(books.get(entry.getKey()));
                        }
                        // finalMap is the adapter's own checked map, so clearing it and passing it
                        // back leaves no row selected.
                        finalMap.clear();
                        if (bookList != null && bookList.size() > 0) {
                            for (int i = 0; i < bookList.size(); i++) {
                                books.remove(bookList.get(i));
                                Logger.debug("zzy",books.size()+"");
                            }
                        }
                        selectedCount = 0;
                        updateRightButton();
                        adapter.setBooks(books);
                        adapter.notifyDataSetChanged();
                        adapter.setCheckedPositions(finalMap);
                        updateSelectAllButton();
                        CloudBookMod.getInstance().saveCloudBooks(
                                books);
                        // When the last book is gone, edit mode is left in the same steps
                        // toggleEditMode uses, but without its analytics event.
                        if (books.size() == 0) {
                            updateCountText();
                            showEmptyView();
                            adapter.setEditMode(false);
                            activity.getTitleBarView().getBtnRight().setText("管理");
                            editBar.setVisibility(View.GONE);
                            adapter.setCheckedPositions(new HashMap<Integer, Boolean>());
                            selectedCount = 0;
                            updateSelectAllButton();
                            activity.getViewPager().setScrollble(true);
                            activity.getTabIndicator().setScrollbleOrClick(true);
                        }
                        updateCountText();
                    } else {
                        ToastUtil.show("删除失败");
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the list and selection are kept.
                    e.printStackTrace();
                }
            }

        });

    }

    public ShelfBookAdapter getAdapter() {
        return adapter;
    }


    @Override
    public void onClick(View v) {
        // The delete button does not delete anything here: it asks the activity to build and show
        // a confirmation dialog, and shows a toast instead while nothing is selected.
        switch (v.getId()) {
            case R.id.bt_delete_shelf_book:
                if (selectedCount == 0) {
                    ToastUtil.show("请先选择图书");

                    return;
                }
                if (activity != null) {
                    activity.initDeleteDialog();
                    activity.showDeleteDialog("是否从云书架删除所选书籍？");
                }
                break;
            case R.id.bt_book_top_control:
                if (books != null && books.size() > 0) {
                    boolean allChecked = false;
                    // The button's own label serves as the select-all state: "全选" checks every
                    // index from 0 to books.size()-1, any other label unchecks them all, and
                    // selectedCount is set to match.
                    if ("全选".equals(selectAllButton.getText().toString())) {
                        allChecked = true;
                        selectAllButton.setText("取消");
                        selectedCount = books.size();
                    } else {
                        selectAllButton.setText("全选");
                        selectedCount = 0;
                        allChecked = false;
                    }
                    HashMap<Integer, Boolean> checkedPositions = adapter
                            .getCheckedPositions();
                    for (int i = 0; i < books.size(); i++) {
                        checkedPositions.put(i, allChecked);
                    }
                    adapter.setCheckedPositions(checkedPositions);
                    updateSelectAllButton();
                }
                break;
            case R.id.bt_shelf_empty:
                if (activity != null) {
                    activity.onEmptyShelfClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unregister runs only while an activity is still attached; with getActivity()
        // returning null it is skipped.
        if(receiver!=null&&getActivity()!=null){
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Reloads from the CloudBookMod cache when the int extra "what" matches the one handled code;
     * a missing extra defaults to 0 and is ignored. It does the same work as the cache branch of
     * loadCloudBooks but without the dataRequested guard.
     */
    public class CloudShelfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what=0;
            if (intent==null)return;
            what=intent.getIntExtra("what",0);
            switch (what){
                case 2016063002:
                    // This replaces the list reference, so the setBooks call in the non-empty
                    // branch is what points the adapter at the new list.
                    books=CloudBookMod.getInstance().getCloudBooks();
                    if (books.size() == 0) {
                        showEmptyView();
                        updateRightButton();
                    } else {
                        updateCountText();
                        updateRightButton();
                        adapter.setBooks(books);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
