/*
 * Lists files under a given path that match the scan formats, and lets the user pick which to
 * import onto the shelf, building on BaseImportFileActivity. onInitData builds the file list once
 * and hands that same list to the adapter. Item taps, the select-all button and the import button
 * each change selection state and then refresh the count through refreshPath. A handler created
 * here is given to the adapter, so a CODE_SCAN_DONE message also triggers a recount.
 */
package com.alretec.reader.activity.localfile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.shelf.ExtensionFilter;
import com.alretec.reader.adapter.filelist.SimpleFileAdapter;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.FileInfo;
import com.alretec.reader.views.TitleBarView;

import java.util.List;

public class ScanningLocalFileActivity extends BaseImportFileActivity implements View.OnClickListener {

	@Override protected void onSetContentView() {
		setContentView(R.layout.activity_load_local_file_layout);
	}

	@Override protected void initTitleBar() {
		super.initTitleBar();
		// The base title setup runs first; then the bar is looked up in this layout and
		// configured, and the right button is left invisible.
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCenterTitle(getString(R.string.local_import));
		mTitleBarView.getBtnRight().setVisibility(View.INVISIBLE);
		mTitleBarView.getLayoutRight().setVisibility(View.INVISIBLE);
		mTitleBarView.getBtnRight().setText(getString(R.string.confirm));
		mTitleBarView.getBtnRight().setTextColor(getResources().getColor(R.color.reading_setting_tv_white_color));
	}

	@Override protected void onInitView() {
		listView = (ListView) findViewById(R.id.local_list_view);
		selectButton = (Button) findViewById(R.id.tv_choseall);
		confirmButton = (Button) findViewById(R.id.tv_import);
		pathView = (TextView) findViewById(R.id.tv_path);

	}

	@Override protected void onInitData() {
		Intent intent = getIntent();
		// The external storage path is the default, but any non-null intent replaces it with its
		// cur_path extra.
		currentPath = DeviceUtil.getExternalStoragePath();
		if (intent != null) {
			currentPath = intent.getStringExtra("cur_path");
		}
		fileFilter = new ExtensionFilter(false, getResources().getStringArray(
				R.array.local_scan_format));
		fileList = FileUtils.getFileInfoList(currentPath,
				fileFilter, BookInfoMod.getInstance().getBookPathInDB(getApplicationContext(),
						currentPath));
		// handler is still null at this point; the adapter gets the real handler through
		// setHandler at the end of this method.
		adapter = new SimpleFileAdapter(fileList, getApplicationContext(), handler);
		if (fileList != null) {
			pathView.setText(String.format("", fileList.size()));
		} else {
			ToastUtil.show("暂无扫描结果");
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position,
			                                  long id) {

				final FileInfo fileInfo = fileList.get(position);
				Logger.debug("setOnItemClickListener:" + fileInfo.path);
				// Files already on the shelf cannot be toggled.
				if (!fileInfo.isInLocalShelf) {
					fileInfo.Selected = !fileInfo.Selected;
					adapter.notifyDataSetChanged();
					refreshPath(formatCount(fileList));
				}
			}

		});
		selectButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		confirmButton.setText("");
		selectButton.setText("");
		handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case CODE_SCAN_DONE: {
						refreshPath(formatCount(fileList));
						break;
					}
				}
			}
		};
		adapter.setHandler(handler);
	}

	private String formatCount(List<FileInfo> dataList) {
		return String.format("", dataList != null ? "" + dataList.size() : "0");
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_choseall:
				selectAll();
				refreshPath(formatCount(fileList));
				break;
			case R.id.tv_import: {
				boolean isFileSelected = false;
				// Import needs at least one selected entry that is not a directory; otherwise a
				// toast is shown and nothing else runs.
				if (fileList != null && fileList.size() > 0) {
					for (int j = 0; j < fileList.size(); j++) {
						if (fileList.get(j) != null && fileList.get(j).Selected && !fileList
								.get(j).isDir) {
							isFileSelected = true;
							break;
						}
					}
				}
				if (!isFileSelected) {
					ToastUtil.show("请选择导入的图书");
					return;
				}
				importSelected(fileList, currentPath);
				// The import runs on a worker thread, so this refresh shows the count before the
				// reload that follows completion.
				refreshPath(formatCount(fileList));
				break;
			}
		}
	}
}
