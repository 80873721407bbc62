/*
 * Shows a paged list of the user's feedback replies fetched from the server as JSON, with a
 * tap-to-load-more footer and an empty or offline placeholder. A request for page 1 starts when
 * the content view is set. Each successful response sets mPage to the returned page plus one, so
 * the footer click and the reload button both request mPage. Page 1 replaces the list and adapter,
 * and later pages append to the shared mFeedbackList. Tapping a row opens the first http link in
 * its reply with a view intent.
 */
package com.alretec.reader.feedback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.km.easyhttp.params.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功  能：反馈列表
 */
public class MyFeedBackActivity extends BaseActivity {

	private DropDownListView lvFeedbacks;			// 反馈列表视图
	private RelativeLayout loadingLayout;			// 刷新等待
	ProgressBar pbProgressBar = null;
	LinearLayout noDataLayout = null;
	Button btReload = null;
	ProgressDialog progressDialog = null;
	/**
	 * Base query for this list; loadData appends the common parameters and the page number.
	 */
	String FEED_BACK_GET_DATA_URL = FeedBackActivity.FEEDBACK_API_URL + "c=version&a=userNotification";
	/**
	 * Page size threshold: a page with 20 or more items keeps the footer visible, and fewer hides
	 * it. For example, 20 items show the footer and 7 items hide it.
	 */
	private static final int FEED_BACK_COUNT = 20;	// 获取评论信息的条数
	private FeedbackAdapter adapter;				// 反馈列表适配器
	private ArrayList<FeedbackDetail> mFeedbackList;
	private ImageView noDataIv;							// 空内容图片
	private TextView noDataTv;							//空内容文件描述
	/**
	 * Next page to request. It starts at 1 and changes only on a successful response, so a retry
	 * after a failure asks for the same page again.
	 */
	private int mPage = 1;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_my_feedback);
		loadData(mPage);
	}

	/**
	 * 初始化标题
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBarView.setCenterTitle(getResources().getString(R.string.my_feedback_tv));
	}

	@Override
	protected void onInitView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
		pbProgressBar = (ProgressBar) findViewById(R.id.pb_feedback);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_my_msg_nodata);
		btReload = (Button) findViewById(R.id.btn_reload);
		noDataIv = (ImageView) findViewById(R.id.header);
		noDataTv = (TextView) findViewById(R.id.no_data);
	}


	/**
	 * 初始化数据
	 */
	@Override
	protected void onInitData() {
		lvFeedbacks = (DropDownListView) findViewById(R.id.lv_feedbacks);		// 服务器反馈的回复列表
		lvFeedbacks.setDropDownStyle(false);
		lvFeedbacks.setOnBottomStyle(true);
		lvFeedbacks.setAutoLoadOnBottom(false);
		lvFeedbacks.setFooterDefaultText("查看更多留言");
		lvFeedbacks.setFooterLoadingText("拼命加载中");
		// Resets the footer to its idle state before any load has run.
		lvFeedbacks.onBottomComplete();											// 底部点击加载更多重置状态

		lvFeedbacks.getFooterButton().setTextColor(Color.parseColor("#00a0e9"));// 修改反馈--查看更多留言颜色

		// The loading layout stays visible until the request's onFinish hides it.
		showProgress();

		// Without a network connection the footer click does nothing and shows no message.
		lvFeedbacks.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable()) {
					// Grey text marks the footer as busy; onBottomComplete restores the blue
					// colour.
					lvFeedbacks.getFooterButton().setTextColor(Color.parseColor("#666666"));
					lvFeedbacks.onBottomBegin();										// 底部即将开始加载更多回调
					loadData(mPage);
				}
			}
		});

		final OnButtonClick btOnClick = new OnButtonClick();
		btReload.setOnClickListener(btOnClick);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在加载，请稍后...");
		mFeedbackList = new ArrayList<FeedbackDetail>();

		lvFeedbacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (mFeedbackList != null && position < mFeedbackList.size()) {
					String htmlTag = mFeedbackList.get(position).getReply();
					String regex = "(?i)http://[^\u4e00-\u9fa5]+";
					Pattern pattern = Pattern.compile(regex);
					// Html.fromHtml strips the markup, so the pattern runs on the visible reply
					// text.
					Matcher matcher = pattern.matcher(Html.fromHtml(htmlTag));
					String http = null;
					if (matcher.find()) {
						http = matcher.group();
					}
					// A reply with no link makes the tap do nothing.
					if (!TextUtils.isEmpty(http)) {
						Uri uri = Uri.parse(http);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			}
		});
	}

	class OnButtonClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Retries only while online; offline it shows a toast and leaves the placeholder in
			// place.
			if(v == noDataLayout || v == btReload) {
				if (NetworkUtils.isNetworkAvailable()) {
					hideLoadFailLayout();
					showProgress();
					loadData(mPage);
				} else {
					ToastUtil.showToast(getString(R.string.net_disconnect));
				}
			}
		}
	}

	/**
	 * 加载数据
	 * @param page 页码
	 */
	private void loadData(final int page) {
		// GET with no body parameters; everything travels in the query string, ending in
		// "&page=N".
		EasyHttp.get(FEED_BACK_GET_DATA_URL+ApiParamUtils.buildParamSuffix() + "&page=" +page, (RequestParams) null, new JsonObjectCallback() {
			@Override
			public void onSuccess(JSONObject jo) {
				if (null != jo) {
					try {
						Gson gson = new Gson();
						String status = "status";
						// A status of 1 means success and any other value goes to showError. A
						// missing status throws JSONException, which is only printed, so no error
						// view is shown.
						if (jo.getInt(status) == 1) {
							FeedbackInfo mFeedBackInfo = gson.fromJson(jo.toString(), FeedbackInfo.class);
							if (null != mFeedBackInfo && mFeedBackInfo.getData() != null) {
								// A response for page 2 sets mPage to 3, so the next footer click
								// requests page 3.
								mPage = mFeedBackInfo.getData().getPage() + 1;
								// 如果是第一次加载，则设置adapter
								if (page == 1) {
									// The list reference is replaced by the server's list, and a
									// new adapter is bound to it.
									mFeedbackList.clear();
									mFeedbackList = mFeedBackInfo.getData().getList();

									adapter = new FeedbackAdapter(MyFeedBackActivity.this, mFeedbackList, true);
									lvFeedbacks.setAdapter(adapter);
									setFooterLayoutVisibility(mFeedbackList);
								} else {
									// Later pages append, but footer visibility is judged only by
									// the size of the new page.
									mFeedbackList.addAll(mFeedBackInfo.getData().getList());
									adapter.setListData(mFeedbackList);
									setFooterLayoutVisibility(mFeedBackInfo.getData().getList());
									adapter.notifyDataSetChanged();

									// On the last page the footer view is removed from the list,
									// so it cannot be tapped again.
									if (mFeedBackInfo.getData().getPage() == mFeedBackInfo.getData().getTotalPage()) {
										lvFeedbacks.removeFooterView(lvFeedbacks.getFooterLayout());
										ToastUtil.showToast("没有更多评论");
									}
								}
							}
							// 底部加载更多完毕
							onBottomComplete();
							// 隐藏加载失败页面
							hideLoadFailLayout();
						} else  {
							showError();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showError();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// If nothing has been loaded when the request ends, the placeholder replaces the
				// list.
				if (mFeedbackList == null || mFeedbackList.size() == 0) {
					showLoadFailLayout();
				}
				Logger.debug("zzy", "feedback finish");
				// 隐藏加载
				hideProgress();
			}
		});
	}

	/**
	 * 显示错误信息
	 */
	private void showError() {
		Logger.debug("zzy", "feedback error");
		// When rows are already shown they are kept, and only a toast reports the failure.
		if (mFeedbackList != null && mFeedbackList.size() != 0) {
			Toast.makeText(MyFeedBackActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT)
					.show();
			// 底部加载更多完毕
			onBottomComplete();
		} else {
			// 加载失败
			showLoadFailLayout();
		}
	}

	/**
	 * 显示加载动画
	 */
	private void showProgress() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载动画
	 */
	private void hideProgress() {
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示加载失败页面
	 */
	private void showLoadFailLayout() {

		// The placeholder's wording follows current connectivity. Online it means an empty result
		// with no reload button; offline it offers reload.
		if (NetworkUtils.isNetworkAvailable()) {
			noDataIv.setImageResource(R.drawable.cry_img);
			noDataTv.setText("暂无记录，期待您的吐槽哦！");
			btReload.setVisibility(View.GONE);
		} else {
			noDataIv.setImageResource(R.drawable.broken_wifi);
			noDataTv.setText("网络未连接，请连网重试。");
			btReload.setVisibility(View.VISIBLE);
		}
		noDataLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载失败页面
	 */
	private void hideLoadFailLayout() {
		noDataLayout.setVisibility(View.GONE);
	}

	private void onBottomComplete() {
		lvFeedbacks.onBottomComplete();
		if(lvFeedbacks.getFooterButton() != null) {
			// The footer text returns to the idle blue colour.
			lvFeedbacks.getFooterButton().setTextColor(getResources().getColor(R.color.color_00a0e9));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog if it is still showing when the activity stops.
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	private void setFooterLayoutVisibility(List<FeedbackDetail> list) {
		// A null list leaves the footer as it was.
		if (list != null) {
			if (lvFeedbacks != null) {
				if(list.size() >= FEED_BACK_COUNT) {
					lvFeedbacks.getFooterLayout().setVisibility(View.VISIBLE);
				} else {
					lvFeedbacks.getFooterLayout().setVisibility(View.GONE);
				}
			}
		}
	}
}
