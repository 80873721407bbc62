/*
 * Shows the reader's recent-reading history as a list with a count header, paged loading, and an
 * edit mode for selecting and deleting records. loadRecords picks the path. Logged-out,
 * auto-registered or history-off users only see the records in local storage. Otherwise an empty
 * local store starts a page download, and a non-empty one is uploaded first. Results and commands
 * come in through one Handler, fed both by RecentRecordMod calls and by broadcasts that
 * RecordRefreshReceiver forwards. setupListView, run after a delay from onCreateView, creates the
 * adapter, and most list updates are no-ops until it has run.
 */
package com.alretec.reader.frgt.cloudshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.record.RecordActivity;
import com.alretec.reader.adapter.shelf.RecentRecordAdapter;
import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.entities.response.RecentRecordRespone;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.BookConverter;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.LoadMoreListView;

import java.util.List;

import org.geometerplus.android.util.UIUtil;

public class RecentReadingFragment
	extends Fragment
	implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener
{
	/**
	 * Cast from getActivity in onCreate; the title bar, view pager and tab indicator used by edit
	 * mode are all reached through it.
	 */
	private RecordActivity activity;

	private LinearLayout bottomBar;

	private RecentRecordAdapter adapter;

	private List<RecentRecord> records;

	private LinearLayout emptyView;

	private LoadMoreListView listView;

	/**
	 * Page number sent with each download request; it starts at 1 and loadNextPage increments it
	 * before requesting the next page.
	 */
	private int page = 1;

	/**
	 * Set from msg.arg2 when a page of results arrives, and compared with page to decide whether
	 * more can be loaded.
	 */
	private int totalPages = 0;

	private Button findBookButton;

	private Button deleteButton;

	private Button selectAllButton;

	/**
	 * Set before any loading starts, so loadRecords does its work at most once per fragment
	 * instance.
	 */
	private boolean loaded = false;

	/**
	 * Server-side total from the response; the header shows it minus deletedCount.
	 */
	private int totalCount = 0;

	/**
	 * Grows by the number of selected rows each time the delete button is pressed, and is
	 * subtracted once in updateCountAndFooter and then reset to 0; e.g. total 30 with 3 deleted
	 * shows "共27本".
	 */
	private int deletedCount = 0;

	private RecordRefreshReceiver receiver;

	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		this.activity = (RecordActivity) this.getActivity();
		this.receiver = new RecordRefreshReceiver();
		if( this.activity != null )
		{
			// Only broadcasts sent by holders of the named permission are delivered; onDestroy
			// unregisters this receiver.
			this.activity.registerReceiver( this.receiver, new IntentFilter(
				"com.alretec.reader.activity.frgt.record.RecentReadingFrgt.RECEIVER" ), "com.wtzw.reader.permission.RECEIVE", null );
		}
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
		final Bundle savedInstanceState )
	{
		final View view = inflater.inflate( R.layout.fragment_recent_reading_record, null );
		this.initViews( view );
		// Delays list setup by AppConstants.RECENT_RECORD_LOAD_DELAY; until it runs the adapter is
		// null, so toggleManageMode and loadLocalRecords do nothing.
		new Handler().postDelayed( new Runnable()
		{

			@Override
			public void run()
			{
				RecentReadingFragment.this.setupListView();
			}
		}, AppConstants.RECENT_RECORD_LOAD_DELAY );
		return view;
	}

	/**
	 * 管理按钮，点击换着上面的文字 完成 管理
	 */
	public void toggleManageMode()
	{
		if( this.adapter != null )
		{
			// Leaving edit mode clears every selection and unlocks view-pager swiping and tab
			// clicks; entering it locks both, so the user stays on this tab while selecting.
			if( this.adapter.isEditMode() )
			{
				this.adapter.setEditMode( false );
				this.adapter.deselectAll();
				this.activity.getTitleBarView().getBtnRight().setText( "管理" );
				this.bottomBar.setVisibility( View.GONE );
				this.adapter.notifyDataSetChanged();
				this.updateSelectionState();
				this.activity.getViewPager().setScrollble( true );
				this.activity.getTabIndicator().setScrollbleOrClick( true );
				CommonMethod.reportEvent( this.getActivity(), "readrecord_manage" );
			}
			else
			{
				this.adapter.setEditMode( true );
				this.adapter.notifyDataSetChanged();
				this.activity.getTitleBarView().getBtnRight().setText( "完成" );
				this.bottomBar.setVisibility( View.VISIBLE );
				this.activity.getViewPager().setScrollble( false );
				this.activity.getTabIndicator().setScrollbleOrClick( false );
				CommonMethod.reportEvent( this.getActivity(), "readrecord_finish" );
			}
		}
	}

	/**
	 * 更加列表的长度设置管理按钮可用或不可用的状态
	 */
	public void updateManageButton()
	{
		if( (this.records == null) || (this.activity == null) )
		{
			return;
		}
		// The right title-bar area is disabled while the list is empty, so manage mode cannot be
		// entered with nothing to select.
		if( this.records.size() <= 0 )
		{
			this.activity.getTitleBarView().getLayoutRight().setEnabled( false );
		}
		else
		{
			this.activity.getTitleBarView().getLayoutRight().setEnabled( true );
		}
	}

	protected void initViews( final View view )
	{
		this.listView = (LoadMoreListView) view.findViewById( R.id.recent_check_listview );
		this.bottomBar = (LinearLayout) view.findViewById( R.id.layout_bottombar );
		this.deleteButton = (Button) view.findViewById( R.id.btn_delete );
		this.selectAllButton = (Button) view.findViewById( R.id.btn_all_choose );
		this.emptyView = (LinearLayout) view.findViewById( R.id.linearLayout_reading_null );
		this.findBookButton = (Button) view.findViewById( R.id.button_readrecord_findbook );
	}

	View headerView;

	protected void setupListView()
	{
		if( this.getActivity() != null )
		{
			// Inflated against listView with attachToRoot false so list layout params apply; it is
			// added as a header before setAdapter, which older ListView versions require.
			this.headerView = this.getActivity().getLayoutInflater().inflate( R.layout.layout_count_header, this.listView, false );
			this.countView = (TextView) this.headerView.findViewById( R.id.tv_bookcount );
			this.countView.setVisibility( View.VISIBLE );
			this.listView.addHeaderView( this.headerView );
			this.listView.setOnLoadMoreListener( this );
			this.listView.setHeaderDividersEnabled( true );
			this.selectAllButton.setText( "全选" );
			this.deleteButton.setOnClickListener( this );
			this.bottomBar.setVisibility( View.GONE );
			this.selectAllButton.setOnClickListener( this );
			this.deleteButton.setText( this.getResources().getString( R.string.cloudshelf_delete ) + "(0)" );
			// The adapter starts with no records and shares this fragment's handler, whose
			// 2015030617 case refreshes the delete and select-all labels.
			this.adapter = new RecentRecordAdapter( this.getActivity(), null, this.handler );
			this.listView.setAdapter( this.adapter );

			this.listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id )
				{
					// position 0 is the header view
					final int index = position - 1;
					// Clicks toggle selection only in edit mode; e.g. position 3 maps to records
					// index 2, and a click on the header gives index -1 and is ignored.
					if( (index >= 0) && (RecentReadingFragment.this.records    != null)
						&& (index < RecentReadingFragment.this.records.size())
						&& RecentReadingFragment.this.adapter.isEditMode() )
					{
						RecentReadingFragment.this.records.get( index )
							.setSelect( !RecentReadingFragment.this.records.get( index ).isSelect() );
						RecentReadingFragment.this.adapter.notifyDataSetChanged();
						RecentReadingFragment.this.updateSelectionState();
					}
				}
			} );
			this.findBookButton.setOnClickListener( this );
			// Only loads at once when the first tab is current; otherwise loading waits for a
			// later loadRecords call.
			if( (this.activity != null) && this.activity.getCurrentTab() == 0 )
			{
				this.loadRecords();
			}
		}
	}

	public void loadRecords()
	{
		// loaded is set before branching, so a failed or empty load is not retried by later calls.
		if( !this.loaded )
		{
			this.loaded = true;
			if( CommonMethod.isLogin() && !CommonMethod.isAutoRegister() && CommonMethod.isReadingHistoryOn() )
			{
				this.records = RecentRecordMod.getInstance().loadRecentRecords();
				// An empty local store means there is nothing to upload, so the first page is
				// requested straight away. A null or non-empty result is uploaded instead, and no
				// page is requested here; the handler's arg1 2016070412 case does that.
				if( (this.records != null) && (this.records.size() == 0) )
				{
					UIUtil.addLoadingView( this.activity, "加载中..." );
					this.requestPage();
				}
				else
				{
					RecentRecordMod.getInstance().upLoadRecentRecordDatas( BookConverter.toUploadRecords( this.records ), this.handler );
					if( this.records != null )
					{
						// Emptying the list makes the handler's 2016070411 case replace it with
						// the downloaded page instead of appending to it.
						this.records.clear();
					}
				}
			}
			else
			{
				this.loadLocalRecords();
			}
		}
	}

	private void loadLocalRecords()
	{
		if( this.adapter != null )
		{
			// Reloads from local storage every time, replacing whatever was shown, then refreshes
			// the empty view, manage button, adapter and header in that order.
			this.records = RecentRecordMod.getInstance().loadRecentRecords();
			this.updateEmptyView();
			this.updateManageButton();
			this.adapter.setRecords( this.records );
			this.updateCountAndFooter();
		}
	}

	private void updateCountAndFooter()
	{
		// With an empty list nothing here is touched, so the header keeps its last text and any
		// footer stays as it was.
		if( (this.listView != null) && (this.records != null) && (this.records.size() > 0) )
		{
			if( (this.countView != null) && (this.records != null) )
			{
				if( !CommonMethod.isAutoRegister() && CommonMethod.isLogin() && CommonMethod.isReadingHistoryOn() )
				{
					// In server mode the count comes from the response total, not from the list
					// size, because the list may hold only the pages loaded so far.
					this.countView.setText( "共" + (this.totalCount - this.deletedCount) + "本" );
					this.deletedCount = 0;
				}
				else
				{
					this.countView.setText( "共" + this.records.size() + "本" );
				}
			}
			if( this.records != null )
			{
				// The load-more footer appears only when there is more than one page and more than
				// 20 rows; e.g. 3 pages with 25 rows shows it, while 20 rows removes it. It is
				// removed before being added so it is never attached twice.
				if( (this.totalPages > 1) && (this.records.size() > 20) )
				{
					this.listView.removeFooterView( this.listView.getFooter() );
					this.listView.addFooterView( this.listView.getFooter() );
					this.listView.setFooterDividersEnabled( true );
				}
				else
				{
					this.listView.removeFooterView( this.listView.getFooter() );
					this.listView.setFooterDividersEnabled( false );
				}
			}
		}
	}

	private void updateEmptyView()
	{
		if( (this.emptyView != null) && (this.records != null) )
		{
			if( this.records.size() > 0 )
			{
				this.emptyView.setVisibility( View.GONE );
			}
			else
			{
				this.emptyView.setVisibility( View.VISIBLE );
			}
		}
	}

	private void updateSelectionState()
	{
		int count = 0;
		// Counts selections in the adapter's list; e.g. 5 rows all selected gives "删除(5)" and the
		// select-all button shows "取消".
		for( int index = 0; index < this.adapter.getRecords().size(); index++ )
		{
			if( this.adapter.getRecords().get( index ).isSelect() )
			{
				count++ ;
			}
		}

		if( count == 0 )
		{
			this.deleteButton.setText( this.getResources().getString( R.string.cloudshelf_delete ) + "(0)" );
			this.selectAllButton.setText( "全选" );
		}
		else
		{
			this.deleteButton.setText( this.getResources().getString( R.string.cloudshelf_delete ) + "(" + count + ")" );
			if( count == this.records.size() )
			{
				this.selectAllButton.setText( "取消" );
			}
			else
			{
				this.selectAllButton.setText( "全选" );
			}
		}
	}
	TextView countView = null;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if( (this.receiver != null) && (this.getActivity() != null) )
		{
			// Matches the registration in onCreate.
			this.getActivity().unregisterReceiver( this.receiver );
		}
	}

	/**
	 * 删除列表选中的图书
	 */
	public void deleteSelected()
	{
		if( (this.adapter == null) || (this.adapter.getRecords() == null) )
		{
			return;
		}
		// Logged-out, guest and history-off users delete only on the device. Otherwise the server is asked
		// first, and the local removal runs once the handler receives arg1 2016070413.
		if( !CommonMethod.isLogin() || CommonMethod.isAutoRegister() || !CommonMethod.isReadingHistoryOn() )
		{
			this.deleteSelectedLocal();
		}
		else
		{
			UIUtil.addLoadingView( this.activity, "加载中..." );
			RecentRecordMod.getInstance().clearSingleAndAllRecentRecord( BookConverter.toClearRecords( this.adapter.getRecords() ),
				this.handler );
		}
	}

	/**
	 * Every loading and refresh result is handled here. what 0 and 2016063002 reload from local
	 * storage. 2015030617 refreshes selection labels. what 1 dispatches on arg1 to the
	 * page-loaded, delete-confirmed and download-request cases.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage( final Message msg )
		{

			if( msg != null )
			{
				switch( msg.what )
				{
				case 0:
					UIUtil.removeLoadingView();
					RecentReadingFragment.this.loadLocalRecords();
					break;
				/**
				 * 更新
				 */
				case 2015030617:
					RecentReadingFragment.this.updateSelectionState();
					break;
				case 2016063002:
				{
					RecentReadingFragment.this.loadLocalRecords();
					break;
				}
				case 1:
					switch( msg.arg1 )
					{

					/**
					 * 最近阅读列表加载完毕
					 */
					case 2016070411:
						UIUtil.removeLoadingView();

						// arg2 carries the page count and obj must be a RecentRecordRespone, or
						// the casts throw.
						RecentReadingFragment.this.totalPages = msg.arg2;
						RecentReadingFragment.this.totalCount = ((RecentRecordRespone) msg.obj).getTotal();
						// A non-empty list means a later page, so its rows are appended; otherwise
						// the page replaces the list.
						if( (RecentReadingFragment.this.records != null) && (RecentReadingFragment.this.records.size() > 0) )
						{
							RecentReadingFragment.this.records.addAll( ((RecentRecordRespone) msg.obj).getData() );
						}
						else
						{

							RecentReadingFragment.this.records = ((RecentRecordRespone) msg.obj).getData();
						}

						if( (RecentReadingFragment.this.adapter != null)
							&& (RecentReadingFragment.this.records != null) )
						{
							RecentReadingFragment.this.listView.setFooterState( 0 );
							// The in-shelf flag is recomputed for every row, not only the new
							// page, by looking up the book id as a string in BookInfoMod.
							for( int i = 0; i < RecentReadingFragment.this.records.size(); i++ )
							{
								RecentReadingFragment.this.records.get( i )
									.setInShelf( BookInfoMod.getInstance()
										.isBookInDB( RecentReadingFragment.this.records.get( i ).getBookId() + "" ) );
							}
							RecentReadingFragment.this.updateEmptyView();
							RecentReadingFragment.this.updateManageButton();
							RecentReadingFragment.this.adapter.setRecords( RecentReadingFragment.this.records );
							RecentReadingFragment.this.updateCountAndFooter();
						}
						else
						{
							// Falls back to local storage when the adapter is not set up yet or
							// the response held no data.
							RecentReadingFragment.this.loadLocalRecords();
						}
						break;
					case 0:
						UIUtil.removeLoadingView();
						break;
					/**
					 * 删除指定的阅读记录
					 */
					case 2016070413:
						UIUtil.removeLoadingView();
						if( RecentReadingFragment.this.adapter != null )
						{
							// The server has confirmed the deletion, so the same rows are now
							// removed locally.
							RecentReadingFragment.this.deleteSelectedLocal();
						}
						break;
					case 2016070412:
						UIUtil.addLoadingView( RecentReadingFragment.this.activity, "加载中..." );
						RecentReadingFragment.this.requestPage();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		};
	};

	private void deleteSelectedLocal()
	{
		if( (this.records != null) && (this.adapter != null) )
		{
			// records is pointed at the adapter's own list, so removals change what the adapter
			// shows.
			final List<RecentRecord> list = this.adapter.getRecords();
			this.records = list;
			for( int i = 0; i < list.size(); i++ )
			{
				final RecentRecord record = list.get( i );
				if( record.isSelect() )
				{
					// After removing at i, the next row has shifted into i, so i-- re-checks that
					// slot; e.g. [A*, B*, C] removes A and then B at index 0 and keeps C.
					this.records.remove( i );
					RecentRecordMod.getInstance().deleteRecentRecordByBookIdAndType( record.getBookId(), record.getBookType() );
					i-- ;
				}
			}
			this.updateEmptyView();
			this.updateManageButton();
			this.adapter.setRecords( this.records );
			if( this.listView != null )
			{
				// Scrolls back to the top, since rows above the old position may be gone.
				this.listView.setSelection( 0 );
			}

			// Once nothing is left, edit mode is closed the same way toggleManageMode closes it,
			// but without reporting an event.
			if( this.records.size() == 0 )
			{
				this.adapter.setEditMode( false );
				this.activity.getTitleBarView().getBtnRight().setText( "管理" );
				this.adapter.deselectAll();
				this.bottomBar.setVisibility( View.GONE );
				this.adapter.notifyDataSetChanged();
				this.updateSelectionState();
				this.activity.getViewPager().setScrollble( true );
				this.activity.getTabIndicator().setScrollbleOrClick( true );
			}
		}
		this.updateSelectionState();
		this.updateCountAndFooter();
	}

	@Override
	public void onClick( final View v )
	{
		switch( v.getId() )
		{
		case R.id.btn_delete:
		{
			// Only counts the selection and opens the activity's confirm dialog; no record is
			// removed here.
			CommonMethod.reportEvent( this.getActivity(), "readrecord_delete" );
			int count = 0;
			for( int i = 0; i < this.adapter.getRecords().size(); i++ )
			{
				if( this.adapter.getRecords().get( i ).isSelect() )
				{
					count++ ;
					this.deletedCount++ ;
				}
			}
			if( count == 0 )
			{
				ToastUtil.showToast( "请先选择图书" );
			}
			else
			{
				if( this.activity != null )
				{
					this.activity.initDeleteDialog();
					this.activity.showDeleteDialog( "是否从最近阅读删除所选书籍？" );
				}
			}
			break;
		}
		case R.id.btn_all_choose:
		{
			if( (this.records != null) && (this.records.size() > 0) )
			{
				// Which action runs depends on the button's current text, so that text must stay
				// "全选" or "取消" as updateSelectionState sets it.
				if( "全选".equals( this.selectAllButton.getText().toString() ) )
				{
					this.selectAllButton.setText( "取消" );
					this.adapter.selectAll();
					CommonMethod.reportEvent( this.getActivity(), "readrecord_cancleall" );
				}
				else
				{
					this.adapter.deselectAll();
					this.selectAllButton.setText( "全选" );
					CommonMethod.reportEvent( this.getActivity(), "readrecord_checkall" );
				}
				this.updateSelectionState();
			}
			break;
		}
		case R.id.button_readrecord_findbook: // 去找书
			if( this.activity != null )
			{
				CommonMethod.reportEvent( this.getActivity(), "readrecord_findbook" );
				this.activity.toFindBook();
			}
			break;
		}
	}

	public RecentRecordAdapter getAdapter()
	{
		return this.adapter;
	}

	@Override
	public void onLoadMore()
	{
		this.loadNextPage();
	}

	private void loadNextPage()
	{
		// A new page is requested only while page is below totalPages; e.g. page 2 of 3 requests
		// page 3, and at or past the last page the footer is switched to state 1 instead.
		if( this.totalPages > this.page )
		{
			this.page++ ;
			this.requestPage();
		}
		else if( this.totalPages == this.page )
		{
			this.listView.setFooterState( 1 );
		}
		else
		{
			this.listView.setFooterState( 1 );
		}
	}

	private void requestPage()
	{
		// Uses the current page value; the handler's arg1 2016070411 case is the one that consumes
		// a returned page.
		RecentRecordMod.getInstance().downLoadRecentRecordDatas( this.page, this.handler );

	}

	public class RecordRefreshReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive( final Context context, final Intent intent )
		{
			if( intent != null )
			{
				// The extra "what" defaults to 0, so a broadcast without it reloads local records.
				// Obtained messages carry arg1 0, so a broadcast with what 1 only removes the
				// loading view.
				final int what = intent.getIntExtra( "what", 0 );
				if( RecentReadingFragment.this.handler != null )
				{
					RecentReadingFragment.this.handler.sendMessage( RecentReadingFragment.this.handler.obtainMessage( what ) );
				}
			}
		}
	}
}
