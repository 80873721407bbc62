/*
 * Base screen for importing local book files onto the shelf; subclasses fill the view fields, file
 * list, filter and current path. loadFiles refills fileList in place from a directory. refreshPath
 * updates the confirm button's selected count and the path label, and selectAll toggles selection
 * of every importable file. importSelected builds book records on a worker thread and adds them to
 * the shelf. It then posts a message whose main-thread handler reloads the listing, recounts and
 * starts a shelf task.
 */
package com.alretec.reader.activity.localfile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.activity.shelf.BookShelfHelper;
import com.alretec.reader.activity.shelf.ExtensionFilter;
import com.alretec.reader.adapter.filelist.SimpleFileAdapter;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ThreadUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.FileInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.util.UIUtil;

public class BaseImportFileActivity extends BaseActivity {

	public static final  int CODE_BOOK_ONE      = 20141114;
	public static final  int CODE_BOOK_TWO      = 20141113;
	/**
	 * Message code that ScanningLocalFileActivity's handler answers by refreshing the count label.
	 */
	public static final  int CODE_SCAN_DONE     = 20141111;
	String                      rootPath       = "/";
	String                      currentPath    = "";
	List<FileInfo>              fileList;
	/**
	 * Tells whether the next selectAll call selects (true) or clears (false) the importable files.
	 * It flips after each call that toggles something.
	 */
	boolean                     allSelected    = true;
	boolean                     hasSelection   = false;
	Button                      selectButton;
	Button                      confirmButton;
	ExtensionFilter             fileFilter;
	SimpleFileAdapter           adapter;
	TextView                    pathView;
	ListView                    listView;
	TextView                    emptyView;
	BookShelfHelper             shelfHelper;
	View                        loadingView;
	Handler                     handler;
	/**
	 * Holds the activity only weakly, so a message arriving after the activity is gone finds null
	 * and does nothing. onDestroy also drops any queued messages.
	 */
	private       Handler                     messageHandler = new ActivityHandler(this);

	@Override protected void onSetContentView() {
	}

	@Override protected void onInitView() {
	}

	@Override protected void onInitData() {
		shelfHelper = new BookShelfHelper();
	}

	@Override protected void initTitleBar() {
		super.initTitleBar();

	}

	@Override protected void onDestroy() {
		super.onDestroy();
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * load files
	 */
	public void loadFiles(Context context, String nodePath, String onlyPath, ExtensionFilter
			fileFilter) {
		selectButton.setText("");
		allSelected = true;
		// An empty path or a null context leaves the current list as it is.
		if (TextUtils.isEmpty(nodePath) || context == null) {
			return;
		}
		File currentFile = new File(nodePath);
		if (currentFile == null || !currentFile.exists()) {
			return;
		}

		Map<String, Integer> bookPathMapping = BookInfoMod.getInstance().getBookPathInDB
				(context, onlyPath);
		List<FileInfo> listData = FileUtils
				.getFileInfoList(currentFile, fileFilter, bookPathMapping,
						shelfHelper);
		// The list is cleared and refilled rather than replaced, so an adapter holding this same
		// list object sees the new entries after notifyDataSetChanged.
		if (fileList != null) {
			fileList.clear();
		} else {
			fileList = new ArrayList<FileInfo>();
		}
		if (listData != null) {
			fileList.addAll(listData);
		}
		adapter.notifyDataSetChanged();
	}

	public void refreshPath(String path) {
		Logger.debug("需要绘制在当前路径上的文字" + path);
		int i = 0;
		// Counts selected entries, directories included. For example, three checked files give the
		// shelf_confirm text formatted with "3"; zero, or an empty list, clears the button text.
		if (fileList != null && fileList.size() > 0) {
			for (FileInfo fileInfo : fileList) {
				if (fileInfo != null && fileInfo.Selected) {
					Logger.debug("fileInfo.Selected===" + fileInfo.Selected);
					i++;
				}
			}
			if (i > 0) {
				confirmButton.setText(String.format(getApplicationContext().getResources()
						.getString(R.string.shelf_confirm), "" + i));
			} else {
				confirmButton.setText("");
			}
		} else {
			confirmButton.setText("");
		}

		pathView.setText(path);
	}

	public void importSelected(final List<FileInfo> fileList, final String curPath) {
		if (fileList == null || fileList.size() <= 0) {
			return;
		}
		Logger.debug("fileList.size():" + fileList.size());
		// The loading overlay stays up until the worker posts message 2016.
		UIUtil.addLoadingView(BaseImportFileActivity.this, "");
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		ThreadUtil.execute(new Runnable() {
			@Override public void run() {

				// The lookup runs on the worker thread, and any file already recorded in the
				// database under curPath is skipped.
				Map<String, Integer> selectMap = BookInfoMod.getInstance().getBookPathInDB
						(getApplicationContext(), curPath);

				BookInfoMod bookDB = BookInfoMod.getInstance();
				List<BaseBook> bookList = new ArrayList<BaseBook>();
				for (FileInfo fileInfo : fileList) {
					if (fileInfo != null && fileInfo.Selected && !fileInfo.isDir) {
						Logger.debug(
								"selectMap: name:!!!!!!!" + fileInfo.fileName +
										fileInfo.Selected + "\t:" + fileInfo.path);
						// skip books already on the shelf
						if (selectMap == null || !selectMap.containsKey(fileInfo.path)) {
							BaseBook entity = new BaseBook();
							entity.setAuthor("");
							entity.setBookPath(fileInfo.path);
							entity.setId(CommonMethod.nextUniqueNumber());
							entity.setBookType("1");
							entity.setOver("1");
							entity.setTitle(FileUtils.getNameWithoutExtension(
									fileInfo.path));
							entity.setVip(0);
							// A null or empty size leaves the word field unset; otherwise the size
							// string is parsed as a long and cast to int.
							if (fileInfo.fileSize != null && fileInfo.fileSize.length() > 0) {
								entity.setWord((int) Long.parseLong(fileInfo.fileSize));
							}
							bookList.add(entity);
						}
					}
				}
				// Reached whether or not any book was collected, so the completion message is sent
				// whenever the loop finishes.
				bookDB.addBookToShelf(bookList);
				messageHandler.sendEmptyMessage(2016);
			}
		});
	}

	public void selectAll() {
		Logger.debug("isChoseAll==" + allSelected + "isChoseAllClic===" + hasSelection);
		hasSelection = false;
		// Only files that are neither directories nor already on the shelf are toggled. Example:
		// with two new files and one shelved file, the first call selects the two and sets
		// allSelected to false, and the next call clears them.
		if (fileList != null && fileList.size() > 0) {
			for (FileInfo fileInfo : fileList) {
				if (fileInfo != null && !fileInfo.isDir && !fileInfo.isInLocalShelf) {
					fileInfo.Selected = allSelected;
					hasSelection = true;
				}
			}
		}
		if (hasSelection) {
			Logger.debug("11111");
			if (allSelected) {
				selectButton.setText("");
			} else {
				selectButton.setText("");
			}
			// Flipped only when something was toggled, so a list with no eligible files keeps the
			// same mode.
			allSelected = !allSelected;
			adapter.notifyDataSetChanged();
		}
	}

	private static class ActivityHandler extends Handler {
		private WeakReference<Context> contextRef;

		public ActivityHandler(Context context) {
			this.contextRef = new WeakReference<Context>(context);
		}

		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null once the activity has been collected, and the message is then dropped.
			BaseImportFileActivity act = (BaseImportFileActivity) contextRef.get();
			if (act == null) {
				return;
			}
			Context applicationContext = act.getApplicationContext();
			switch (msg.what) {
				// selected books have been added to the shelf
				case 2016: {
					UIUtil.removeLoadingView();
					ToastUtil.show("");
					if (act.loadingView != null) {
						act.loadingView.setVisibility(View.GONE);
					}
					// Reloads the current folder so the listing reflects the new shelf contents,
					// then recounts the selection.
					act.loadFiles(applicationContext, act.currentPath, act.currentPath,
							act.fileFilter);
					act.refreshPath(act.currentPath);
					CommonMethod.startShelfTask(applicationContext,
							"com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER",
							2014004);
					break;
				}
				default:
					break;
			}

		}
	}

}
