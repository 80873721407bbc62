/*
 * Lets the user browse the external storage tree one folder at a time and pick book files to put
 * on the shelf. Folder clicks and the up-folder button go through loadDirectory, which refills the
 * shared fileList and redraws the adapter. Book clicks and the select-all button flip the
 * FileInfo.Selected flags in that same list. After each change, updatePathAndButtons and
 * refreshButtons recount the selected, on-shelf and folder entries to relabel and enable the two
 * buttons. Import passes the list and the handler to BookInfoMod, and handler message 2016 then
 * reloads the current folder.
 */
package com.alretec.reader.frgt.localfile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.alretec.reader.activity.localfile.ImportLocalFileActivity;
import com.alretec.reader.activity.shelf.BookShelfHelper;
import com.alretec.reader.activity.shelf.ExtensionFilter;
import com.alretec.reader.adapter.filelist.BaseFileAdapter;
import com.alretec.reader.adapter.filelist.SimpleFileAdapter;
import com.alretec.reader.callback2.IntCallback;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.util.UIUtil;

public class FolderImportFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final int CODE_FOLDER_SCAN = 20141114;
	public static final int CODE_FOLDER_IMPORT = 20141111;
	public static final int CODE_FOLDER_SELECT = 20141113;
	private TextView pathText;
	private ListView fileListView;
	private Button importButton;
	private Button selectAllButton;
	private List<FileInfo> fileList;
	private BaseFileAdapter fileAdapter;
	private ExtensionFilter extensionFilter;
	private BookShelfHelper scanCallback;
	private IntCallback importListener;
	private LinearLayout emptyView;
	private String currentPath = "";
	/**
	 * The value the next select-all press writes into each selectable book. It starts true, so the
	 * first press selects; updatePathAndButtons resets it to match the current counts.
	 */
	private boolean isAllSelected = true;
	/**
	 * toggleSelectAll sets this to whether any book could change, and onItemClick sets it true
	 * after entering a folder.
	 */
	public boolean isChoseAllClicked = false;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host is not an ImportLocalFileActivity, the cast throws, the exception is printed
		// and importListener stays null. loadDirectory checks for null before calling it.
		try {
			ImportLocalFileActivity localActivity = (ImportLocalFileActivity) activity;
			importListener = (IntCallback) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {
		View fileView = inflater.inflate(
				R.layout.layout_book_shelf_import_folder, null);
		// Every later loadDirectory call reuses this helper, while initData and reloadFiles each
		// pass a fresh one.
		scanCallback = new BookShelfHelper();
		initViews(fileView);
		initData();
		return fileView;
	}

	private void initViews(View view) {
		TextView backTextView = (TextView) view.findViewById(R.id.up_folder);
		pathText = (TextView) view.findViewById(R.id.current_path);
		fileListView = (ListView) view.findViewById(R.id.datedfile_view);
		importButton = (Button) view.findViewById(R.id.add_to_shelf);
		selectAllButton = (Button) view.findViewById(R.id.selectall);
		emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		importButton.setText("放入书架(0)");
		selectAllButton.setText("全选");
		importButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		fileListView.setOnItemClickListener(this);
		backTextView.setOnClickListener(this);
	}

	private void initData() {
		if (DeviceUtil.hasExternalStorage()) {
			currentPath = DeviceUtil.getExternalStoragePath();
		}
		pathText.setText(FileUtils.shortenPath(currentPath));
		extensionFilter = new ExtensionFilter(getResources().getStringArray(
				R.array.book_suffix));
		// The first listing uses the book-suffix filter and the shelf path map that BookInfoMod
		// returns for currentPath.
		fileList = FileUtils.getFileInfoList(currentPath, extensionFilter,
				BookInfoMod.getInstance().getBookPathInDB(getActivity(),
						currentPath), new BookShelfHelper());
		// The adapter gets the handler so it can post messages back into handleMessage below.
		fileAdapter = new SimpleFileAdapter(fileList, getActivity(), handler);
		fileListView.setAdapter(fileAdapter);
		refreshButtons();
	}

	/**
	 * A final int field set from a constant is a compile-time constant, so it can serve as a case
	 * label in the handler's switch.
	 */
	public final int MSG_FOLDER_LOADED = 20151263;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Unknown message codes fall to default and are ignored.
			switch (msg.what) {
			default:
				return;
			// Only redraws the path and the button labels from the flags already in fileList.
			case CODE_FOLDER_IMPORT:
				updatePathAndButtons(FileUtils.shortenPath(currentPath));
				return;
			// Gives the adapter the current fileList again before redrawing.
			case MSG_FOLDER_LOADED:
				if (fileAdapter != null) {
					fileAdapter.setFileList(fileList);
					fileAdapter.notifyDataSetChanged();
				}
				return;
			// Clears the loading view and shows the import toast, then relists the current folder
			// so the shelf flags are read again. Unlike the other callers, it passes the
			// unshortened currentPath as the display text.
			case 2016:
				UIUtil.removeLoadingView();
				ToastUtil.show("已导入书架");
				loadDirectory(getActivity(), currentPath, currentPath,
						extensionFilter);
				updatePathAndButtons(currentPath);
				refreshButtons();
				break;
			}
		}
	};

	public void loadDirectory(Context context, String filePath, String oldPath,
			ExtensionFilter extensionFilter) {
		// The select-all state is reset before the early returns, so even an empty or missing path
		// leaves the button on "全选" with isAllSelected true.
		selectAllButton.setText("全选");
		isAllSelected = true;
		if (TextUtils.isEmpty(filePath) || context == null) {
			return;
		}
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			return;
		}
		// Shelf paths are looked up for oldPath, and every caller passes the folder being listed
		// as oldPath.
		List<FileInfo> fileInfoList = FileUtils.getFileInfoList(file,
				extensionFilter, BookInfoMod.getInstance()
						.getBookPathInDB(context, oldPath), scanCallback);
		// The existing list object is cleared and refilled in place, so any holder of this list
		// instance sees the new entries.
		if (fileList != null) {
			fileList.clear();
		} else {
			fileList = new ArrayList<FileInfo>();
		}
		if (fileInfoList != null) {
			fileList.addAll(fileInfoList);
		}
		if (fileList.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		fileAdapter.notifyDataSetChanged();
		// The host activity receives 0 after each listing that gets this far.
		if (importListener != null) {
			importListener.onValue(0);
		}
	}

	public void updatePathAndButtons(String displayPath) {
		Logger.debug("需要绘制在当前路径上的文字" + displayPath);
		if ((getActivity() == null) || (this.importButton == null)
				|| (this.selectAllButton == null))
			return;
		// With an empty list, only the path and a zero count are shown, and button clickability is
		// left as it was.
		if ((this.fileList == null) || (this.fileList.size() <= 0)) {
			this.pathText.setText(displayPath);
			this.importButton.setText("放入书架(0)");
			return;
		}
		List<FileInfo> bookList = new ArrayList<FileInfo>();
		List<FileInfo> folderList = new ArrayList<FileInfo>();
		int selectCount = 0;
		int shelfCount = 0;
		// Splits the entries into books and folders and counts selected and on-shelf books. Null
		// entries are counted nowhere.
		for (FileInfo fileInfo : this.fileList) {
			if ((fileInfo != null) && (!fileInfo.isDir)) {
				bookList.add(fileInfo);
			}
			if ((fileInfo != null) && (fileInfo.isDir)) {
				folderList.add(fileInfo);
			}
			if ((fileInfo != null) && (!fileInfo.isDir) && (fileInfo.Selected)) {
				Logger.debug("fileInfo.Selected===" + fileInfo.Selected);
				selectCount++;
			}
			if ((fileInfo != null) && (!fileInfo.isDir)
					&& (fileInfo.isInLocalShelf)) {
				shelfCount++;
			}
		}
		this.pathText.setText(displayPath);
		// The deciding test is whether every entry is a folder. In that case both buttons become
		// unclickable and their labels are left unchanged.
		if ((folderList == null) || (folderList.size() <= 0)
				|| (folderList.size() != this.fileList.size())) {
			this.selectAllButton.setClickable(true);
			this.importButton.setClickable(true);
			if (selectCount >= 0) {
				this.importButton.setText(String.format(getActivity()
						.getResources().getString(R.string.book_shelf),
						new Object[] { selectCount + "" }));
				// When every book that is not on the shelf is selected, the button offers "取消".
				// For example, with 5 books, 2 on the shelf and 3 selected, 3 == 5 - 2, so the
				// label is "取消" and isAllSelected becomes false, and the next press deselects.
				if (selectCount == bookList.size() - shelfCount) {
					this.selectAllButton.setText("取消");
					this.isAllSelected = false;
				} else {
					this.selectAllButton.setText("全选");
					this.isAllSelected = true;
				}
			} else {
				this.importButton.setText("放入书架(0)");
			}
		} else {
			this.selectAllButton.setClickable(false);
			this.importButton.setClickable(false);
		}

	}

	/**
	 * Both buttons are disabled when nothing is left to select. For example, with 3 books all on
	 * the shelf and 0 selected, 0 == 3 - 3, so they are disabled. With 4 books, 1 on the shelf and
	 * 0 selected, 0 != 3, so they stay clickable. The label goes back to "全选" without touching
	 * isAllSelected.
	 */
	private void refreshButtons() {
		if ((getActivity() == null) || (this.importButton == null))
			return;
		if ((this.selectAllButton == null) || (this.fileList == null)
				|| (this.fileList.size() <= 0))
			return;
		List<FileInfo> bookList = new ArrayList<FileInfo>();
		List<FileInfo> folderList = new ArrayList<FileInfo>();
		int selectCount = 0;
		int shelfCount = 0;
		for (FileInfo fileInfo : this.fileList) {
			if ((fileInfo != null) && (!fileInfo.isDir)) {
				bookList.add(fileInfo);
			}
			if ((fileInfo != null) && (fileInfo.isDir)) {
				folderList.add(fileInfo);
			}
			if ((fileInfo != null) && (!fileInfo.isDir) && (fileInfo.Selected)) {
				selectCount++;
			}
			if ((fileInfo != null) && (!fileInfo.isDir)
					&& (fileInfo.isInLocalShelf)) {
				shelfCount++;
			}
		}
		if (selectCount >= 0) {
			this.importButton.setText(String.format(getActivity()
					.getResources().getString(R.string.book_shelf),
					new Object[] { selectCount + "" }));
			if (selectCount == bookList.size() - shelfCount) {
				this.selectAllButton.setClickable(false);
				this.importButton.setClickable(false);
			} else {
				this.selectAllButton.setClickable(true);
				this.importButton.setClickable(true);
			}
			this.selectAllButton.setText("全选");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectall:// 全选或取消
			toggleSelectAll();
			updatePathAndButtons(FileUtils.shortenPath(this.currentPath));
			break;
		case R.id.add_to_shelf:// 导入书架
			// The import goes ahead only if at least one non-folder entry is selected. Otherwise a
			// toast asks the user to choose books.
			boolean isBookSelect = false;
			if (fileList != null && fileList.size() > 0) {
				for (int i = 0; i < fileList.size(); i++) {
					if (fileList.get(i) != null
							&& (fileList.get(i)).Selected == true
							&& !(fileList.get(i)).isDir) {
						isBookSelect = true;
						break;
					}
				}
			}
			if (isBookSelect) {
				CommonMethod.reportEvent(getContext(),
						"shelf_import_confirm");
				UIUtil.addLoadingView(getActivity(), "正在导入");
				// The whole list goes to BookInfoMod along with the handler, so results can be
				// posted back to handleMessage.
				BookInfoMod.getInstance().importFile2Shelf(getActivity(),
						fileList, currentPath, handler);
				// The labels are redrawn at once from the selection flags, which are still set at
				// this point.
				updatePathAndButtons(FileUtils.shortenPath(currentPath));
			} else {
				ToastUtil.show("请选择导入的图书");
			}
			;
			break;
		case R.id.up_folder:// 返回上一级
			if (!TextUtils.isEmpty(currentPath)) {
				File file = new File(currentPath);
				if (file != null && file.exists()) {
					extensionFilter = new ExtensionFilter(getResources()
							.getStringArray(R.array.book_suffix));
					// At the filesystem root there is no parent, so the host activity is finished.
					if (file.getParentFile() == null) {
						getActivity().finish();
					}
					// currentPath is updated first, so loadDirectory receives the same folder as
					// both filePath and oldPath.
					currentPath = file.getParent();
					loadDirectory(getActivity(), file.getParent(),
							currentPath, extensionFilter);
					updatePathAndButtons(FileUtils.shortenPath(currentPath));
					refreshButtons();
				}
			}
			break;
		}
	}

	/**
	 * Applies isAllSelected to each book not on the shelf. The flag and label flip only if at
	 * least one book was changed, so a list of only folders leaves both untouched.
	 */
	public void toggleSelectAll() {
		Logger.debug("isChoseAll==" + isAllSelected + "isChoseAllClic==="
				+ isChoseAllClicked);
		isChoseAllClicked = false;
		if (fileList != null && fileList.size() > 0) {
			for (FileInfo info : fileList) {
				if ((info != null) && (!info.isDir) && (!info.isInLocalShelf)) {
					info.Selected = isAllSelected;
					isChoseAllClicked = true;
				}
			}
		}
		if (isChoseAllClicked) {
			Logger.debug("11111");
			if (isAllSelected == true) {
				selectAllButton.setText("取消");
				CommonMethod.reportEvent(getContext(),
						"shelf_import_checkall");

			} else {
				selectAllButton.setText("全选");
			}
			isAllSelected = !isAllSelected;
			fileAdapter.notifyDataSetChanged();
		}
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Relists the current folder with a fresh BookShelfHelper. A null result keeps the old
	 * entries. Unlike loadDirectory, it does not touch the empty view, the labels or the listener.
	 */
	public void reloadFiles() {
		if (fileAdapter != null) {
			List<FileInfo> fileInfoList = FileUtils.getFileInfoList(
					currentPath, extensionFilter, BookInfoMod.getInstance()
							.getBookPathInDB(getActivity(), currentPath),
					new BookShelfHelper());
			if (fileInfoList != null) {
				if (fileList != null) {
					fileList.clear();
				} else {
					fileList = new ArrayList<FileInfo>();
				}
				fileList.addAll(fileInfoList);
				fileAdapter.notifyDataSetChanged();
			}
		}
	}

	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {
		// Positions past the last entry are ignored.
		if (fileList != null && position <= fileList.size() - 1) {
			FileInfo fileInfo = fileList.get(position);
			Logger.debug("setOnItemClickListener:" + fileInfo.path);
			// A folder click navigates into it and scrolls back to the top.
			if (fileInfo.isDir) {
				extensionFilter = new ExtensionFilter(getResources()
						.getStringArray(R.array.book_suffix));
				currentPath = fileInfo.path;
				loadDirectory(getActivity(), fileInfo.path, currentPath,
						extensionFilter);
				updatePathAndButtons(FileUtils.shortenPath(currentPath));
				selectAllButton.setText("全选");
				isChoseAllClicked = true;
				fileListView.setSelection(0);
			} else if (!fileInfo.isInLocalShelf) {
				fileInfo.Selected = !fileInfo.Selected;
				fileAdapter.notifyDataSetChanged(); // 通知数据发生改变
				updatePathAndButtons(FileUtils.shortenPath(currentPath));
			}
		}
	}
}
