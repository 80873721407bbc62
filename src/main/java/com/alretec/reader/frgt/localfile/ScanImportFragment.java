/*
 * Scans the external storage tree in the background for book files and lists them grouped by how
 * long ago they were modified, letting the user select books to put on the shelf. onCreateView
 * shows a loading view, starts scanLocalFiles on a worker thread and installs the adapter. The
 * worker replaces fileList and posts MSG_SCAN_DONE, whose handler branch gives the list to the
 * adapter and refreshes the empty view and buttons. Item clicks and select-all flip
 * FileInfo.Selected in that list, and after an import, message 2016 clears the selections and
 * reads shelf membership again.
 */
package com.alretec.reader.frgt.localfile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alretec.reader.R;
import com.alretec.reader.activity.localfile.ImportLocalFileActivity;
import com.alretec.reader.activity.shelf.BookShelfHelper;
import com.alretec.reader.activity.shelf.ExtensionFilter;
import com.alretec.reader.adapter.filelist.DatedFileAdapter;
import com.alretec.reader.callback2.IntCallback;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.util.ThreadUtil;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.FileInfo;
import com.alretec.reader.views.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.util.UIUtil;

public class ScanImportFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final int CODE_ALT_IMPORT = 20150611;
	public static final int CODE_ALT_SCAN = 20150614;
	public static final int CODE_ALT_SELECT = 20151063;
	private PinnedHeaderListView pinnedListView;
	private Button addToShelfButton;
	private Button selectAllButton;
	private List<FileInfo> fileList;
	private DatedFileAdapter fileAdapter;
	private IntCallback importListener;
	private LinearLayout emptyView;
	/**
	 * Set once at construction and never reassigned; every scan and shelf lookup uses this folder.
	 */
	private String currentDir = DeviceUtil.getExternalStoragePath();
	private boolean isAllSelected = true;
	public boolean isChoseAllClicked = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast leaves importListener null, and refreshShelfMembership checks for that.
		try {
			ImportLocalFileActivity importActivity = (ImportLocalFileActivity) activity;
			this.importListener = (IntCallback) activity;
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.layout_book_shelf_import_file, null);
		initViews(view);
		// The loading view stays until the handler receives MSG_SCAN_DONE, CODE_ALT_IMPORT or
		// 2016.
		UIUtil.addLoadingView(getActivity(), "正在扫描中...");
		scanLocalFiles();
		// The adapter is built right after the scan starts, so it may get fileList before the
		// worker assigns it. The MSG_SCAN_DONE branch then hands over the finished list through
		// setFileList.
		setupListAdapter();
		return view;

	}

	private void initViews(View view) {
		this.pinnedListView = ((PinnedHeaderListView) view
				.findViewById(R.id.datedfile_view));
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.item_book_shelf_day, this.pinnedListView, false);
		this.pinnedListView.setPinnedHeader(headerView);
		this.addToShelfButton = ((Button) view.findViewById(R.id.add_to_shelf));
		this.selectAllButton = ((Button) view.findViewById(R.id.selectall));
		this.emptyView = ((LinearLayout) view.findViewById(R.id.empty_view));
		this.addToShelfButton.setText("放入书架(0)");
		this.selectAllButton.setText("全选");
		this.addToShelfButton.setOnClickListener(this);
		this.selectAllButton.setOnClickListener(this);
		this.pinnedListView.setOnItemClickListener(this);
	}

	/**
	 * A final int set from a constant counts as a compile-time constant, so it can be a case label
	 * below.
	 */
	public final int MSG_SCAN_DONE = 20151163;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			// Import and scan completion share one redraw path: drop the loading view, give the
			// list to the adapter, toggle the empty view, then recount the buttons.
			case CODE_ALT_IMPORT:
			case MSG_SCAN_DONE:
				UIUtil.removeLoadingView();
				if (fileAdapter != null) {
					fileAdapter.setFileList(fileList);
					if (fileList != null && fileList.size() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
					fileAdapter.notifyDataSetChanged();
					updateSelectionUi(currentDir);
					updateButtonStates();
				}
				break;
			// resetSelectAll runs refreshShelfMembership, which posts MSG_SCAN_DONE, so the list
			// and buttons are redrawn again through that branch.
			case 2016:
				UIUtil.removeLoadingView();
				ToastUtil.show("已导入书架");
				resetSelectAll();
				updateSelectionUi(currentDir);
			}
		}
	};

	public void resetSelectAll() {
		selectAllButton.setText("全选");
		isAllSelected = true;
		refreshShelfMembership();
	}

	/**
	 * The whole scan and the bucketing run inside the ThreadUtil task, and the handler is the way
	 * back to the UI.
	 */
	private void scanLocalFiles() {
		final ExtensionFilter extensionFilter = new ExtensionFilter(getResources()
				.getStringArray(R.array.book_suffix));
		ThreadUtil.execute(new Runnable() {
			public void run() {
				fileList = FileUtils
						.getFileInfoListRecursive(currentDir,
								extensionFilter, BookInfoMod.getInstance()
										.getBookPathInDB(getActivity(),
												currentDir),
								new BookShelfHelper());
				if (fileList != null && fileList.size() > 0) {
					List<FileInfo> recentDayList = new ArrayList<FileInfo>();
					List<FileInfo> sevenDayList = new ArrayList<FileInfo>();
					List<FileInfo> overSevenDayList = new ArrayList<FileInfo>();
					for (int i = 0; i < fileList.size(); i++) {
						FileInfo fileInfo = fileList.get(i);
						if (fileInfo != null) {
							// An entry's age is the current time minus its modifiedDate. Below the
							// first threshold it gets date type 1, between the two thresholds type
							// 2, and above the second type 3.
							long interval = System.currentTimeMillis()
									- fileInfo.modifiedDate;
							if (interval < 86400000L) {
								fileInfo.setDateType(1);
								recentDayList.add(fileInfo);
							} else if ((interval > 86400000L)
									&& (interval < 2592000000L)) {
								fileInfo.setDateType(2);
								sevenDayList.add(fileInfo);
							} else if (interval > 2592000000L) {
								fileInfo.setDateType(3);
								overSevenDayList.add(fileInfo);
							}
						}
					}
					// fileList is cleared and refilled in bucket order, so the adapter sees type 1
					// entries first, then type 2, then type 3. Null entries are left out.
					if (fileList != null) {
						fileList.clear();
					} else {
						fileList = new ArrayList<FileInfo>();
					}
					if (recentDayList != null) {
						for (int i = 0; i < recentDayList.size(); i++) {
							fileList.add(recentDayList.get(i));
						}
						recentDayList.clear();
					}
					if (sevenDayList != null) {
						for (int i = 0; i < sevenDayList.size(); i++) {
							fileList.add(sevenDayList.get(i));
						}
						sevenDayList.clear();
					}
					if (overSevenDayList != null) {
						for (int i = 0; i < overSevenDayList.size(); i++) {
							fileList.add(overSevenDayList.get(i));
						}
						overSevenDayList.clear();
					}
				}
				// The message is posted even when the scan found nothing, so the loading view is
				// removed and the empty view shown.
				if (handler != null) {
					handler.sendEmptyMessage(MSG_SCAN_DONE);
				}
			}
		});
	}

	/**
	 * Clears every Selected flag. When the shelf map is non-empty, it also sets isInLocalShelf by
	 * looking up each path. A null or empty map leaves the old shelf flags alone. It then posts
	 * MSG_SCAN_DONE and sends 1 to the host.
	 */
	private void refreshShelfMembership() {
		if (StringUtils.isEmpty(this.currentDir)) {
			return;
		}
		Map<String, Integer> shelfPaths = BookInfoMod.getInstance()
				.getBookPathInDB(getActivity(), this.currentDir);
		if (fileList != null && fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				FileInfo info = this.fileList.get(i);
				info.Selected = false;
				if (shelfPaths != null && shelfPaths.size() > 0) {
					info.isInLocalShelf = shelfPaths.containsKey(info.path);
				}
			}
		}
		if (this.handler != null) {
			this.handler.sendEmptyMessage(MSG_SCAN_DONE);
		}
		if (importListener != null) {
			importListener.onValue(1);
		}
	}

	/**
	 * dirPath is never read; the labels come only from fileList.
	 */
	public void updateSelectionUi(String dirPath) {
		if ((getActivity() == null) || (this.addToShelfButton == null)
				|| (this.selectAllButton == null))
			return;
		if ((this.fileList == null) || (this.fileList.size() <= 0)) {
			this.addToShelfButton.setText("放入书架(0)");
			return;
		}
		// Only non-folder entries are counted as selected or on the shelf.
		int selectCount = 0;
		int shelfCount = 0;
		for (FileInfo info : this.fileList) {
			if ((info != null) && (!info.isDir) && (info.Selected)) {
				Logger.debug("updateUI" + info.Selected);
				selectCount++;
			}
			if ((info != null) && (!info.isDir) && (info.isInLocalShelf)) {
				shelfCount++;
			}
		}
		if (selectCount >= 0) {
			this.addToShelfButton.setText(String.format(getActivity()
					.getResources().getString(R.string.book_shelf),
					new Object[] { selectCount + "" }));
			// The comparison is against the full list size minus on-shelf books. For example, with
			// 6 entries, 2 on the shelf and 4 selected, 4 == 6 - 2, so the label is "取消" and
			// isAllSelected becomes false.
			if (selectCount == this.fileList.size() - shelfCount) {
				this.selectAllButton.setText("取消");
				this.isAllSelected = false;
			} else {
				this.selectAllButton.setText("全选");
				this.isAllSelected = true;
			}
		} else {
			this.addToShelfButton.setText("放入书架(0)");
		}
	}

	/**
	 * Disables both buttons when the selected count equals the books not on the shelf. For
	 * example, with 3 books all on the shelf and 0 selected, 0 == 3 - 3, so both are disabled. The
	 * label resets to "全选" without changing isAllSelected.
	 */
	private void updateButtonStates() {
		if ((getActivity() == null) || (this.addToShelfButton == null))
			return;
		if ((this.selectAllButton == null) || (this.fileList == null)
				|| (this.fileList.size() <= 0))
			return;
		List<FileInfo> bookList = new ArrayList<FileInfo>();
		List<FileInfo> dirList = new ArrayList<FileInfo>();
		int selectCount = 0;
		int shelfCount = 0;
		for (FileInfo fileInfo : this.fileList) {
			if ((fileInfo != null) && (!fileInfo.isDir)) {
				bookList.add(fileInfo);
			}
			if ((fileInfo != null) && (fileInfo.isDir)) {
				dirList.add(fileInfo);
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
			addToShelfButton.setText(String.format(getActivity()
					.getResources().getString(R.string.book_shelf),
					new Object[] { selectCount + "" }));
			if (selectCount == bookList.size() - shelfCount) {
				selectAllButton.setClickable(false);
				addToShelfButton.setClickable(false);
			} else {
				selectAllButton.setClickable(true);
				addToShelfButton.setClickable(true);
			}
			selectAllButton.setText("全选");
		}
	}

	/**
	 * Writes isAllSelected into each book not on the shelf. The flag and label flip only if some
	 * book was changed.
	 */
	public void toggleSelectAll() {
		Logger.debug("isChoseAll==" + isAllSelected + "isChoseAllClic==="
				+ isChoseAllClicked);
		isChoseAllClicked = false;
		if (fileList != null && fileList.size() > 0) {
			for (FileInfo fileInfo : fileList) {
				if (fileInfo != null && !fileInfo.isDir
						&& !fileInfo.isInLocalShelf) {
					fileInfo.Selected = isAllSelected;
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

	/**
	 * The adapter also acts as the scroll listener, which the pinned list view uses for its
	 * header.
	 */
	private void setupListAdapter() {
		fileAdapter = new DatedFileAdapter(fileList, getActivity(), handler);
		pinnedListView.setAdapter(fileAdapter);
		pinnedListView.setOnScrollListener(fileAdapter);
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads shelf membership again and clears selections without rescanning the disk.
	 */
	public void reload() {
		refreshShelfMembership();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (fileList != null && position <= fileList.size() - 1) {
			FileInfo fileInfo = fileList.get(position);
			// There is no folder branch here, and on-shelf entries are ignored.
			if (!fileInfo.isInLocalShelf) {
				fileInfo.Selected = !fileInfo.Selected;
				fileAdapter.notifyDataSetChanged();
				updateSelectionUi(FileUtils.shortenPath(currentDir));
			}
		}
	}

	/***
	 * 点击事件
	 **/
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		case R.id.selectall:// 全选或取消
			toggleSelectAll();
			updateSelectionUi(FileUtils.shortenPath(currentDir));
			break;
		case R.id.add_to_shelf:// 放入书籍
			// The import needs at least one selected non-folder entry; otherwise a toast is shown.
			boolean isSelected = false;
			if (fileList != null && fileList.size() > 0) {
				for (int i = 0; i < fileList.size(); i++) {
					if (fileList.get(i) != null
							&& fileList.get(i).Selected == true
							&& !fileList.get(i).isDir) {
						isSelected = true;
						break;
					}
				}
			}
			if (isSelected) {
				CommonMethod.reportEvent(getContext(),
						"shelf_import_confirm");
				UIUtil.addLoadingView(getActivity(), "正在导入");
				// The handler is passed so import results can be posted back to handleMessage.
				BookInfoMod.getInstance().importFile2Shelf(getActivity(),
						fileList, currentDir, handler);
				updateSelectionUi(FileUtils.shortenPath(currentDir));
			} else {
				ToastUtil.show("请选择导入的图书");
			}
			break;
		}
	}
}
