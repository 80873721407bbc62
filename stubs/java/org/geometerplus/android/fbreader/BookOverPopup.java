// Stands in for the e-book engine's last-page panel (engine not rebuilt here).
package org.geometerplus.android.fbreader;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.adapter.read.RecommendAdapter;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.RecommendAuthorGuessEntity;
import com.alretec.reader.entities.response.LastPageRecommendResponse;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttpClient;
import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.params.RequestParams;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown past the last page of a book: says so, offers the books the server recommends for it
 * (a tap opens the book's detail) and a way back to the shelf.
 */
public class BookOverPopup extends ButtonsPopupPanel {
	static final String ID = "show_book_over_popup";

	private TextView mMaskTv;
	private LinearLayout mPanel;
	private TextView mTitleTv;
	private GridView mGrid;
	private RecommendAdapter mAdapter;
	private final List<RecommendAuthorGuessEntity.RecommendItemEntity> mItems =
			new ArrayList<RecommendAuthorGuessEntity.RecommendItemEntity>();
	private int mLoadedBookId = -1;

	BookOverPopup(FBReaderApp fbReader) {
		super(fbReader);
	}

	/** The text colour of the reading theme now chosen. */
	public static int getBackgroundModeColor() {
		return new ViewOptions().getColorProfile().TextColor;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root) {
		if (myWindow != null && activity == myWindow.getActivity()) {
			return;
		}
		mActivity = activity;
		myWindow = new CustomPopupWindow(activity, root, CustomPopupWindow.Location.BottomTopMenu);
		final View layout = activity.getLayoutInflater().inflate(R.layout.book_over_popup, myWindow, false);
		myWindow.addView(layout);
		mMaskTv = (TextView) layout.findViewById(R.id.book_over_zz);
		mPanel = (LinearLayout) layout.findViewById(R.id.book_over_layout);
		mTitleTv = (TextView) layout.findViewById(R.id.book_over_title);
		mGrid = (GridView) layout.findViewById(R.id.book_over_grid);
		final ImageButton close = (ImageButton) layout.findViewById(R.id.book_over_close);
		final Button backToShelf = (Button) layout.findViewById(R.id.book_over_back_shelf);
		mPanel.setOnClickListener(null);
		mMaskTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Application.hideActivePopup();
				return true;
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Application.hideActivePopup();
			}
		});
		backToShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Application.runAction("cancelMenu", "control_show_read_exit_popup");
			}
		});
		mAdapter = new RecommendAdapter(activity, mItems);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < mItems.size() && mItems.get(position).getId() != null) {
					CommonMethod.openBookDetailWithType(mActivity, mItems.get(position).getId(), "0");
				}
			}
		});
		mLoadedBookId = -1;
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root, Object... params) {
		createControlPanel(activity, root);
	}

	@Override
	protected void show_() {
		super.show_();
		if (mActivity == null || myWindow == null) {
			return;
		}
		mPanel.setBackgroundColor(new ViewOptions().getColorProfile().BackgroundColor);
		mTitleTv.setTextColor(getBackgroundModeColor());
		final BaseBook book = mActivity.reader2345Book != null ? mActivity.reader2345Book.getBasebook() : null;
		final boolean over = book != null && "1".equals(book.getOver());
		mTitleTv.setText(over ? "全书完" : "已经是最后一章了，作者正在努力更新中");
		if (book != null && !"1".equals(book.getBookType()) && book.getId() != mLoadedBookId) {
			loadRecommendations(book.getId());
		}
	}

	@Override
	protected void show_(Object... params) {
		show_();
	}

	private void loadRecommendations(final int bookId) {
		final RequestParams params = new RequestParams();
		params.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
		EasyHttpClient.get(ApiParamUtils.buildReadOverUrl(bookId), params, new HttpCallback<Object>() {
			@Override
			public void onSuccess(Object response) {
				final LastPageRecommendResponse recommend =
						new Gson().fromJson(response.toString(), LastPageRecommendResponse.class);
				if (recommend == null || recommend.getStatus() != 1 || recommend.getData() == null) {
					return;
				}
				mItems.clear();
				for (RecommendAuthorGuessEntity group : recommend.getData()) {
					if (group.getList() != null) {
						mItems.addAll(group.getList());
					}
				}
				mLoadedBookId = bookId;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
