/*
 * Confirmation popup that deletes the books selected on the shelf, optionally together with their
 * local files. The confirm handler reads the page index from BookShelfGridFragment and gathers the
 * selected books and their positions from the grid or group adapter. BookInfoMod then drops them
 * from the shelf data, after which they are removed from the database and, if the checkbox is
 * ticked, from disk, both on ThreadUtil workers. Finally it hides the group name bar or messages
 * the fragment's handler, dismisses itself, and, if the shelf is now empty, leaves edit mode and
 * closes the bottom bar.
 */
package com.alretec.reader.views.spring;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.adapter.shelf2.ShelfAdapter;
import com.alretec.reader.adapter.shelf2.ShelfGridAdapter;
import com.alretec.reader.comic.util.ComicCacheConfig;
import com.alretec.reader.comic.util.ComicFileUtil;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShelfDelBookPop extends BasePopup {

    /**
     * Its state is read only when confirm is tapped, and file deletion is queued after the
     * database deletion.
     */
    private CheckBox deleteFileCheck;
    private Button cancelButton;
    private Button confirmButton;

    public ShelfDelBookPop(Context context) {
        super(context);
    }

    public ShelfDelBookPop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfDelBookPop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        View delbookPopView = LayoutInflater.from(getContext()).inflate(R.layout.del_book_pop_layout, this);
        rootLayout = (RelativeLayout) delbookPopView.findViewById(R.id.del_book_pop_layout);
        contentLayout = (LinearLayout) delbookPopView.findViewById(R.id.del_book_pop_content_layout);
        deleteFileCheck = (CheckBox) delbookPopView.findViewById(R.id.del_file_check);
        outsideView = (TextView) delbookPopView.findViewById(R.id.del_book_pop_outside_view);
        maskView = delbookPopView.findViewById(R.id.grid_mask);
        confirmButton = (Button) delbookPopView.findViewById(R.id.del_book_confirm);
        cancelButton = (Button) delbookPopView.findViewById(R.id.del_book_cancel);
    }

    @Override
    public void bindListeners() {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<BaseBook> selectBooks;
                    // The adapters, page index and sort mode are read fresh on each tap; the sort
                    // mode is passed as the second argument to deleteBooksForGroup in case 1.
                    ShelfAdapter shelfAdapter = BookShelfGridFragment.getInstance().getGridAdapter();
                    int index = BookShelfGridFragment.getInstance().getSelectedIndex();
                    ShelfGridAdapter shelfGroupAdapter = BookShelfGridFragment.getInstance().getGroupAdapter();
                    int position = BookShelfGridFragment.getInstance().getShelfSortMode();
                    switch (index) {
                        case 0:
                            //保存已经选择的书
                            selectBooks = new ArrayList<>();
                            //item数据存储
                            List<Integer> delPositions = new ArrayList<>();
                            //书架Adapter不能为空的
                            if (shelfAdapter != null && shelfAdapter.getData() != null) {
                                //循环遍历数据：找出每一个Adapter中的Book对象
                                for (int i = 0; i < shelfAdapter.getData().size(); i++) {
                                    //等于书：判断是否选择了出来
                                    if (shelfAdapter.getData().get(i).getType() == 0 && shelfAdapter.getData().get(i).getBook().isSelect()) {
                                        // Positions and books are filled in the same pass, so the
                                        // i-th position matches the i-th book. Example: selected
                                        // books at entries 0 and 3 give positions [0, 3].
                                        delPositions.add(i);
                                        selectBooks.add(shelfAdapter.getData().get(i).getBook());
                                    }
                                }

                                //删除书籍，更新数据
                                shelfAdapter.updateData(BookInfoMod.getInstance().deleteBooksForShelf(delPositions));
                                // updateData receives the list returned by deleteBooksForShelf
                                // before the background deletions are queued, so the shelf view
                                // changes at once while the database and file work runs later.
                                deleteBooksFromDb(selectBooks);
                                //若勾选了删除文件
                                if (deleteFileCheck.isChecked()) {
                                    deleteBookFiles(selectBooks);
                                }
                            }
                            break;
                        case 1:
                            selectBooks = new ArrayList<>();
                            List<Integer> delPositions1 = new ArrayList<>();
                            // The group case still needs the grid adapter, because the data
                            // returned by deleteBooksForGroup is given to it.
                            if (shelfAdapter != null && shelfGroupAdapter != null && shelfGroupAdapter.getData() != null) {
                                for (int i = 0; i < shelfGroupAdapter.getData().size(); i++) {
                                    if (shelfGroupAdapter.getData().get(i).isSelect()) {
                                        delPositions1.add(i);
                                        selectBooks.add(shelfGroupAdapter.getData().get(i));
                                    }
                                }
                                //删除书籍并更新分组相关
                                shelfAdapter.updateData(BookInfoMod.getInstance().deleteBooksForGroup(delPositions1, position));
                                deleteBooksFromDb(selectBooks);  //从DB中删除书籍
                                if (deleteFileCheck.isChecked()) {
                                    deleteBookFiles(selectBooks);  //从磁盘中删除书籍
                                }
                            }
                            break;
                    }
                    //取消编辑状态
                    BookShelfGridFragment gridFragment = BookShelfGridFragment.getInstance();
                    // If the group name bar is visible, it is hidden through hideSearchBar;
                    // otherwise a message with what code 2015030617 goes to the fragment's
                    // handler, when there is one.
                    if (gridFragment != null && gridFragment.getGroupNameBar() != null && gridFragment.getGroupNameBar().getVisibility() == View.VISIBLE) {
                        gridFragment.hideSearchBar();  //顶部Bar：GroupNameBar
                    } else if (gridFragment != null) {
                    	Handler handler = gridFragment.getHandler();
                    	if (handler != null) {
                    		Message hideMsg = handler.obtainMessage();
                    		hideMsg.what = 2015030617;
                    		handler.sendMessage(hideMsg);
                    	}
                    }
                    // dismiss() clears canScroll, so the empty-shelf branch below must come after
                    // it for scrolling to end up enabled.
                    dismiss();
                    //若书籍已全部删除，退出编辑状态
                    if (shelfAdapter != null && shelfAdapter.getData().size() <= 0) {
                    	//发送广播
                        Intent colseMenuIntent = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
                        colseMenuIntent.putExtra("what", 100001);
                        getContext().sendBroadcast(colseMenuIntent);
                        // The bottom bar is closed only if it is still showing, and
                        // applyEditAction and updateTitleBar run only while the fragment is
                        // attached to an activity.
                        if (gridFragment != null && gridFragment.getBottomPop() != null && gridFragment.getBottomPop().isShowing()) {
                            gridFragment.getBottomPop().dismiss();
                        }
                        SlidingMenuState.canScroll = true;
                        if (gridFragment != null && gridFragment.getActivity() != null) {
                            gridFragment.applyEditAction(2, false, -1);
                            gridFragment.updateTitleBar();
                        }
                    }
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses; nothing is deleted and the selection is left as it
                    // was.
                    dismiss();
                }
            });
        }
        bindCommonListeners();
    }

    private void deleteBooksFromDb(final List<BaseBook> books) {
        // A null or empty list queues no task; otherwise the deletion runs on a ThreadUtil worker
        // and may not be finished when the click handler returns.
        if (books != null && !books.isEmpty()) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    BookInfoMod.getInstance().deleteBooksFromDB(books);
                }
            });
        }
    }

    private void deleteBookFiles(final List<BaseBook> books) {
        if (books != null && !books.isEmpty()) {
            //删除book文件
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {  //删除本地文件缓存
                    deleteLocalFiles(books);
                }
            });
        }
    }

    //删除书籍的本地文件缓存
    private void deleteLocalFiles(List<BaseBook> books) {
        // The book type picks the target. Type "4" passes comicCacheDir plus the book id to
        // ComicFileUtil.deleteComicFile. Type "1" deletes the file at getBookPath(). Anything
        // else, including a null type, clears the contents of BASE_DIR/wtzwReader/file/ plus the
        // id; for example, id 57 with type "2" clears .../wtzwReader/file/57.
        String filePath = AppConstants.BASE_DIR + "/wtzwReader/file/";
        String comicCacheDir = ComicCacheConfig.cacheDir;
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                String bookType = books.get(i).getBookType();
                if ("4".equals(bookType)) {  //删除漫画资源
                    ComicFileUtil.deleteComicFile(new File(comicCacheDir + books.get(i).getId()));
                } else if ("1".equals(bookType)) {  //直接删除书籍路径上的文件
                    FileUtils.deleteFile(books.get(i).getBookPath());
                } else {
                    FileUtils.deleteDirectoryContents(filePath + books.get(i).getId());
                }
            }
        }
    }

    /**
     * Joins each name onto BASE_DIR/wtzwReader/image/ and deletes that file; a null or empty
     * argument list returns at once.
     */
    private void deleteImages(String... images) {
        if (images == null || images.length == 0) {
            return;
        }
        String imageCachePath = AppConstants.BASE_DIR + "/wtzwReader/image/";
        for (int i = 0; i < images.length; i++) {
        	//删除图片
            FileUtils.deleteFile(imageCachePath + images[i]);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After the base dismiss, canScroll is set false; the confirm handler sets it back to true
        // only when the shelf has become empty.
        SlidingMenuState.canScroll = false;
    }
}
