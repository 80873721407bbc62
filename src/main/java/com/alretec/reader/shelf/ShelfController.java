/*
 * Drives the bookshelf grid screen for its fragment: it looks up the grid, drag layer and
 * promotional entry icon, wires click, long-click and title-bar handlers, and loads the entry icon
 * and task status from the server. A scroll listener slides the entry icon out while the user
 * drags the grid and back in once scrolling stops, coordinated through the shared animState field
 * and a Timer. A tap on a book stores it in currentBook and checks storage before handing the view
 * to the fragment; openBookOrRemove and openBook later read that field, and openBook clears it.
 * checkBookUpdates sends the shelf's book and chapter ids to the server, and updateCallback marks
 * updated or free books, saves them, refreshes the adapter and fetches new chapters. initActivity
 * must run before initViews, because initViews calls registerShelfReceiver, which reads activity.
 */
package com.alretec.reader.shelf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.adapter.shelf2.ShelfAdapter;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.code.StatusCode;
import com.alretec.reader.comic.model.ChapterLoader;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookGroup;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.entities.response.BooksUpdateStatusResponse;
import com.alretec.reader.entities.response.ChapterInfoResponse;
import com.alretec.reader.entities.response.EventIconEntryResponse;
import com.alretec.reader.entities.response.TaskCheckResponse;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.ChapterInfoMod;
import com.alretec.reader.pulltorefresh.shelf.PullToRefreshGridView;
import com.alretec.reader.search.SearchActivity;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ReaderAnimations;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.util.SystemUiUtils;
import com.alretec.reader.util.ThreadUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.BookView;
import com.alretec.reader.views.DragLayer;
import com.alretec.reader.views.ShelfTitleBarView;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.lannodor.drag.ShelfGridView;
import org.geometerplus.android.fbreader.FBReader;
import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks only for the entry icon itself; the title bar and grid items use the separate
 * listener fields below. animState is read and written on the UI thread, while the timer thread
 * only posts the animation start back to the UI.
 */
public class ShelfController implements View.OnClickListener {
	/**
	 * Supplies the activity, the grid adapter, the popups and the edit actions that this
	 * controller delegates to.
	 */
	final private BookShelfGridFragment shelfFragment;
	private ShelfTitleBarView titleBar;

	/**
	 * Null until initActivity runs; several handlers and registerShelfReceiver dereference it
	 * without a check.
	 */
	private Activity activity;
	private PullToRefreshGridView pullToRefreshGrid;
	private ShelfGridView refreshableGrid;
	private DragLayer dragLayer;
	private BookView bookView;
	/**
	 * Set by an item tap, read by openBookOrRemove and openBook, and reset to null at the end of
	 * openBook.
	 */
	private BaseBook currentBook;
	/**
	 * Entry configuration from the entry-icon request; while it is null, fetchTaskStatus builds
	 * and shows a fallback entry from the task data.
	 */
	private EventIconEntryResponse.Entry shelfEntry;
	/**
	 * Set to null by cancelAnimTimer and recreated on demand before each schedule, because a
	 * cancelled java.util.Timer cannot accept new tasks.
	 */
	private Timer animTimer = new Timer();
	/**
	 * Tracks where the entry icon is in its slide cycle, so each scroll event can decide whether
	 * to cancel, reschedule or ignore an animation.
	 */
	private AnimState animState = AnimState.None;
	private Base2345ImageView  entryIcon;

	public ShelfController(BookShelfGridFragment shelfFragment) {
		this.shelfFragment = shelfFragment;
	}

	public void initActivity() {
		this.activity = shelfFragment.getActivity();
	}

	/**
	 * Must run after initActivity. It looks up the views, installs the scroll listener, starts the
	 * shelf task, then requests the entry icon; the task-status request is chained from that
	 * request's onFinish.
	 */
	public void initViews(View view) {

		dragLayer = (DragLayer) view.findViewById(R.id.shelf_gv_container);
		pullToRefreshGrid = (PullToRefreshGridView) view.findViewById(R.id.shelf_gv);
		entryIcon = (Base2345ImageView) view.findViewById(R.id.shelf_entry);
		refreshableGrid = pullToRefreshGrid.getRefreshableView();
		entryIcon.setOnClickListener(this);
		pullToRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When a drag begins, a hide is scheduled from None, Show and Running_Show_Anim,
				// and rescheduled from Ready_Hide_Anim; the branches for an icon that is already
				// hidden or hiding return without scheduling.
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL){

					if(animState == AnimState.None || animState == AnimState.Show){

					}else if(animState == AnimState.Ready_Hide_Anim){
						// Dropping the pending hide restarts the 300 ms delay from this latest
						// touch.
						cancelAnimTimer();
					}else if(animState == AnimState.Running_Hide_Anim || animState == AnimState.Hide){
						return;
					}else if(animState == AnimState.Ready_Show_Anim){
						cancelAnimTimer();
						// The icon is still off screen, so dropping the pending show keeps it
						// hidden. The state stays Ready_Show_Anim, so the next idle event
						// schedules the show again.
						return;
					}else if(animState == AnimState.Running_Show_Anim){

					}
					// Stops the icon's animated image when the slide-out starts; the slide-in
					// listener restarts it when the icon is back.
					final AnimationSet animationSet = ReaderAnimations.createSlideOutAnimation();
					animationSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							animState = AnimState.Running_Hide_Anim;
							if(entryIcon != null && entryIcon.getController() != null){
								Animatable animatable = entryIcon.getController().getAnimatable();
								if(animatable != null){
									animatable.stop();
								}
							}
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							animState = AnimState.Hide;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							// A TimerTask runs on the timer's own thread, so the view animation is
							// posted to the UI thread instead of being started here.
							SystemUiUtils.runOnUi(new Runnable() {
								@Override
								public void run() {
									entryIcon.startAnimation(animationSet);
								}
							});

						}
					};

					// The timer may have been nulled by cancelAnimTimer, so a new one is created
					// before scheduling.
					if(animTimer == null){
						animTimer = new Timer();
					}
					// The Ready state is set before scheduling, so a quick idle event sees the
					// pending hide and cancels it instead of sliding the icon back in.
					animState = AnimState.Ready_Hide_Anim;
					animTimer.schedule(timerTask, 300L);
				}else if(scrollState == SCROLL_STATE_IDLE){
					// Idle with the icon already shown needs nothing. A pending hide is cancelled
					// and the icon never moves, while the Ready_Hide_Anim state is kept for the
					// next touch. A pending show is rescheduled, a running show is left alone, and
					// None, Hide and Running_Hide_Anim fall through to schedule a show.
					if(animState == AnimState.Show){
						return;
					}
					if(animState == AnimState.Ready_Hide_Anim){
						cancelAnimTimer();
						return;
					}else if(animState == AnimState.Running_Hide_Anim || animState == AnimState.Hide){

					}else if(animState == AnimState.Ready_Show_Anim){
						cancelAnimTimer();
					}else if(animState == AnimState.Running_Show_Anim){
						return;
					}
					final AnimationSet animationSet = ReaderAnimations.createSlideInAnimation();
					animationSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// Restarts the animated image only after the slide-in ends, mirroring
							// the stop done when the slide-out starts.
							animState = AnimState.Running_Show_Anim;
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							animState = AnimState.Show;
							if(entryIcon != null && entryIcon.getController() != null){
								Animatable animatable = entryIcon.getController().getAnimatable();
								if(animatable != null){
									animatable.start();
								}
							}
						}
						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							SystemUiUtils.runOnUi(new Runnable() {
								@Override
								public void run() {
									entryIcon.startAnimation(animationSet);
								}
							});

						}
					};

					if(animTimer == null){
						animTimer = new Timer();
					}

					// The 800 ms show delay is longer than the 300 ms hide delay, so the icon
					// returns only after scrolling has settled; a new touch within that window
					// hits the Ready_Show_Anim branch and cancels it.
					animState = AnimState.Ready_Show_Anim;
					animTimer.schedule(timerTask, 800L);

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Shows a no-network toast when offline, but still starts the shelf task either way.
		registerShelfReceiver();
		BookApi.fetchEntryIcon(new JsonResponseCallback<EventIconEntryResponse>() {
			@Override
			public void onSuccess(EventIconEntryResponse response) {
				handleEntryResponse(response);
			}

			// The icon is shown only when the response carries a shelf entry; every other outcome
			// leaves shelfEntry null, so fetchTaskStatus can show its fallback entry.
			public void handleEntryResponse(final EventIconEntryResponse response) {

				if (response == null) {
					shelfEntry = null;
				} else {

					EventIconEntryResponse.Entries data = response.getData();
					if (data != null && data.getShelf() != null) {
						shelfEntry = data.getShelf();
						showShelfEntry(shelfEntry);
					} else {
						shelfEntry = null;
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				shelfEntry = null;
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// The task-status request starts here; it builds its fallback entry only if
				// shelfEntry is still null at that point.
				fetchTaskStatus();
			}
		});
	}

	/**
	 * The search button and left layout get inline listeners here. The more button and the
	 * completion text share menuClickListener, and the completion text starts hidden while keeping
	 * its listener.
	 */
	public void initTitleBar(View contentView) {

		this.titleBar = (ShelfTitleBarView) contentView.findViewById(R.id.title_bar_include);
		if (titleBar != null) {
			titleBar.getShelfSearchIBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethod.reportEvent(shelfFragment.getActivity(), "topbar_search");
					shelfFragment.getActivity().startActivity(new Intent(shelfFragment.getActivity(),SearchActivity.class));
				}
			});
			titleBar.getTitleLeftLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When dismissBottomPop returns false, sliding is locked and the menu stays
					// closed. Otherwise sliding is unlocked and the menu opens if the host
					// MainActivity has one.
					if (!BookShelfGridFragment.getInstance().dismissBottomPop()) {
						SlidingMenuState.canScroll = false;
					} else {
						SlidingMenuState.canScroll = true;
						CommonMethod.reportEvent(shelfFragment.getActivity(), "shelf_打开左侧菜单");
						if (((MainActivity) shelfFragment.getActivity()).getLeftRightSlidingMenu() != null) {
							((MainActivity) shelfFragment.getActivity()).showMenu();
						}
					}
				}
			});
			titleBar.getShelfTitleBarLayout().setBackgroundResource(R.drawable.bg_main_normal);
			titleBar.getTitleCenter().setTextColor(shelfFragment.getActivity().getResources().getColor(R.color.shelf_titlebar_tv_bg));
			titleBar.getTitleCenter().setText(shelfFragment.getActivity().getResources().getString(R.string.shelf_title_tv));
			titleBar.getShelfMoreIBtn().setVisibility(View.VISIBLE);
			titleBar.getShelfMoreIBtn().setOnClickListener(this.menuClickListener);
			titleBar.getShelfCompletionTv().setVisibility(View.GONE);
			titleBar.getShelfCompletionTv().setOnClickListener(this.menuClickListener);
			if (shelfFragment != null) {
				shelfFragment.applySkin();
			}
		}
	}

	/**
	 * cancel discards every pending hide or show task, and purge drops them from the queue.
	 * Nulling the field makes the next schedule create a fresh timer.
	 */
	private void cancelAnimTimer(){
		if(animTimer != null){
			animTimer.cancel();
			animTimer.purge();
			animTimer = null;
		}
	}

	/**
	 * The link and statistics are stored as view tags that onClick reads back. A missing icon URL
	 * hides the view, and a shown icon resets animState to None, which the scroll handler treats
	 * like a visible icon.
	 */
	private void showShelfEntry(EventIconEntryResponse.Entry entry) {
		if (entry == null || entry.getIcon() == null) {
			entryIcon.setVisibility(View.GONE);
		} else {
			entryIcon.setVisibility(View.VISIBLE);
			entryIcon.setTag(R.id.tag_url, entry.getLink());
			entryIcon.setTag(R.id.tag_url_view, entry.getStatistics());
			entryIcon.setImageURI(entry.getIcon());

			animState = AnimState.None;
		}
	}

	private void registerShelfReceiver() {

		if (!NetworkUtils.isNetworkAvailable()) {

			ToastUtil.show(activity.getResources().getString(R.string.EMPTY_NET_WORK_TIP));
		}
		// Starts the shelf task with the fragment receiver's action string and a fixed request
		// value, after the network check.
		CommonMethod.startShelfTask(activity, "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 2014003);
	}

	/**
	 * Dispatches on the clicked view id; the header, left-layout and search cases repeat what the
	 * inline title-bar listeners do.
	 */
	private final View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.shelf_title_header_ibtn:
				case R.id.shelf_title_left_layout:
					if (!BookShelfGridFragment.getInstance().dismissBottomPop()) {
						SlidingMenuState.canScroll = false;
					} else {
						SlidingMenuState.canScroll = true;
						CommonMethod.reportEvent(activity, "shelf_打开左侧菜单");
						if (((MainActivity) activity).getLeftRightSlidingMenu() != null) {
							((MainActivity) activity).showMenu();
						}
					}
					break;
				case R.id.shelf_title_search_ibtn:
					CommonMethod.reportEvent(activity, "topbar_search");
					activity.startActivity(new Intent(activity, SearchActivity.class));
					break;
				case R.id.shelf_title_more_ibtn:
					CommonMethod.reportEvent(activity, "shelf_打开更多");
					// Shows the more popup under the button only when it exists and is not already
					// visible.
					if (((BookShelfGridFragment) shelfFragment).getPopupDialog() != null && !((BookShelfGridFragment) shelfFragment).getPopupDialog().isShowing()) {
						((BookShelfGridFragment) shelfFragment).getPopupDialog().showAsDropDown(v);
					}
					break;
				case R.id.shelf_title_completion_tv:
					// Outside edit mode, the completion text only tries to close the bottom popup,
					// locks sliding when that returns false, and stops there.
					if (!(BookShelfGridFragment.getInstance().getGridAdapter() != null && BookShelfGridFragment.getInstance().getGridAdapter().getEditMode())) {
						if (!BookShelfGridFragment.getInstance().dismissBottomPop()) {
							SlidingMenuState.canScroll = false;
						}
						return;
					}
					// Ignored while a drag is in progress. Otherwise it runs the fragment's edit
					// action, refreshes the title bar, broadcasts what 100001 to the center
					// sliding-menu receiver, closes the bottom popup and unlocks sliding.
					if (!dragLayer.isDragging2()) {
						CommonMethod.reportEvent(activity, "书架_完成");
						shelfFragment.applyEditAction(2, false, -1);
						//设置TitleBar
						shelfFragment.updateTitleBar();
						Intent leftIntent = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
						leftIntent.putExtra("what", 100001);
						shelfFragment.getActivity().sendBroadcast(leftIntent);
						if (shelfFragment.getBottomPop() != null && shelfFragment.getBottomPop().isShowing()) {
							shelfFragment.getBottomPop().dismiss();
						}
						SlidingMenuState.canScroll = true;
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The adapter position comes from the view's string tag, and a tag that does not parse as an
	 * int is ignored. Taps are also ignored while the drag layer can intercept a drag. For
	 * example, with 5 items, tag "3" opens or selects item 3, while tag "5" is the trailing add
	 * cell and opens the add-books popup unless in edit mode.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.infoAuto("singleClickListener");
			if (!dragLayer.canInterceptDrag() && StringUtils.parseInt((String) v.getTag(), -1) != -1) {
				int position = Integer.parseInt((String) v.getTag());
				if (getShelfAdapter() != null) {
					if (getShelfAdapter().getItems() != null && getShelfAdapter().getItems().size() >= 0) {
						if (position < getShelfAdapter().getItems().size()) {
                            ShelfInfo info = (ShelfInfo) getShelfAdapter().getItems().get(position);
                            // Type 1 entries are groups: the tap switches the fragment's shelf
                            // mode to that position and hides the group panel. Type 0 entries are
                            // single books.
                            if (info.getType() == 1) {
                                shelfFragment.setShelfMode(position);
                                shelfFragment.hideGroupPanel();
                                CommonMethod.reportEvent(activity, "书架_长按分类");
                            } else if (info.getType() == 0) {
                                // A book view that is still running its open animation blocks
                                // further taps until releaseBookView clears it.
                                if (bookView != null && !bookView.isIdle()) {
                                    return;
                                }
                                CommonMethod.reportEvent(activity, "书架_长按小说");
                                // In edit mode a tap toggles selection instead of opening the
                                // book.
                                if (getShelfAdapter().getEditMode()) {
                                    getShelfAdapter().toggleSelect(position);
                                } else {
                                    setCurrentBook(info.getBook());
                                    CommonMethod.reportEvent(activity, "shelf_阅读小说");
                                    if (DeviceUtil.isStorageAvailable()) {
                                        if (getCurrentBook() != null) {
                                            // A null BookType is written back to the book as "0",
                                            // so the checks below and later readers see a value.
                                            getCurrentBook().BookType = getCurrentBook().BookType == null ? "0" : getCurrentBook().BookType;
                                            // A type "1" book with a stored path needs free space
                                            // equal to its file size; any other type needs a fixed
                                            // 524288 bytes. A type "1" book without a path fails
                                            // the check and shows the space toast.
                                            if ((getCurrentBook().BookType.equals("1") && getCurrentBook().getBookPath() != null && DeviceUtil.hasEnoughSpace(FileUtils.getFileSize(getCurrentBook().getBookPath())))
                                                    || (!getCurrentBook().BookType.equals("1") && DeviceUtil.hasEnoughSpace(524288L))) {

                                                // Taps within 1000 ms of a throttled call are
                                                // dropped, so one book is not opened twice.
                                                if (CommonMethod.checkThrottle(1000L)) {
                                                    return;
                                                }

                                                // The fragment receives the tapped view and
                                                // position, while currentBook, set above, stays
                                                // available for openBookOrRemove and openBook.
                                                shelfFragment.setViewAt(v, position);
                                                String statistics = BookInfoMod.getInstance().getBookStatistics(getCurrentBook().getId());
                                                if (!TextUtils.isEmpty(statistics)) {
                                                    CommonMethod.reportEvent(activity, statistics);
                                                }
                                            } else {
                                                ToastUtil.show(activity.getString(R.string.file_space_tip));
                                            }
                                        }
                                    } else {
                                        ToastUtil.show(activity.getString(R.string.empty_space_tip));
                                    }
                                }
                            }
						} else if (getShelfAdapter().getItems().size() == position
								&& !getShelfAdapter().getEditMode()) {
							Logger.infoAuto("singleClickListener2");
							CommonMethod.reportEvent(activity,
									"书架_点击加号");
							// Sliding is locked before the add-books popup is shown, and the popup
							// is shown only when it is not already visible.
							SlidingMenuState.canScroll = false;
							if ((((BookShelfGridFragment) shelfFragment).getAddBooksPop() != null
									&& !((BookShelfGridFragment) shelfFragment).getAddBooksPop()
											.isShowing())) {
								((BookShelfGridFragment) shelfFragment).getAddBooksPop().show();
							}
						} else {
							Logger.infoAuto("singleClickListener3");
						}
						Logger.infoAuto("singleClickListener3");
					}
				}
			}
		}
	};

	/**
	 * Returns true from its only return, consuming the long press so no click follows it. An
	 * active refresh is reset first when the fragment is editing.
	 */
	private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (pullToRefreshGrid != null) {
				if (shelfFragment.isEditing()) {
					pullToRefreshGrid.resetRefresh();
				}
			}
			if (StringUtils.parseInt((String) v.getTag(), -1) != -1) {
				final int position = Integer.parseInt((String) v.getTag());
				if (getShelfAdapter() != null) {
					if (getShelfAdapter().getItems() != null && getShelfAdapter().getItems().size() > 0) {
						Logger.error("ahq", "longClickListener View.GONE:");
						// Long-press on any tagged item hides the item overlays of the grid, even when the
						// press is on the trailing add cell.
						refreshableGrid.setItemOverlayVisibility(View.GONE);
						// Edit mode is entered only for a real item, not the trailing add cell,
						// and only while the sliding menu is absent or closed. Edit mode starts at
						// the pressed position 100 ms after the editor listener is notified.
						if (getShelfAdapter().getItems().size() != position) {
							if (((MainActivity) activity).getLeftRightSlidingMenu() == null || !((MainActivity) activity).getLeftRightSlidingMenu().getViewAbove().isMenuOpen()) {
								SlidingMenuState.canScroll = false;
								shelfFragment.getShelfEditorListener().onScroll(
										0,
										-1,
										position);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (refreshableGrid != null) {
											refreshableGrid.enterEditModeAt(position);
										}
									}
								}, 100L);
							}
						}
					}
				}
			}
			return true;
		}
	};

	/**
	 * Receives the per-book status list for the id string that checkBookUpdates sends.
	 */
	private JsonResponseCallback<BooksUpdateStatusResponse> updateCallback = new JsonResponseCallback<BooksUpdateStatusResponse>() {

		@Override
		public void onSuccess(BooksUpdateStatusResponse response) {
			handleUpdateStatus(response);
		}

		public void handleUpdateStatus(final BooksUpdateStatusResponse response) {
			if (response != null) {
				// Runs on a background thread and first records the check time. An empty status
				// list stops here and leaves every flag unchanged.
				ThreadUtil.runInBackground(new Runnable() {
					@Override
					public void run() {
						Logger.error("checkUpdate", "更新成功");
						if (activity != null)
							MainApplication.getSharePrefer().edit()
									.putLong("firstIsNewTime", System.currentTimeMillis()).commit();
						ArrayList<BooksUpdateStatusResponse.Status> data = response.getData();
						if (data == null || data.size() == 0) {
							return;
						}

						// The first pass clears timeFree on every book, including books inside
						// groups, so the second pass leaves it set only for books the server still
						// reports as free.
						final List<ShelfInfo> shelfInfos = BookInfoMod.getInstance().getShelfInfos();
						if (shelfInfos != null && shelfInfos.size() != 0) {

							//把书籍角标没更新之前全干掉
							for (ShelfInfo shelfInfo : shelfInfos) {
								if (shelfInfo != null) {
									BaseBook book = shelfInfo.getBook();
									if (shelfInfo.getType() == 0) {
										book.setTimeFree(false);
									} else if (shelfInfo.getType() == 1) {
										BookGroup bookGroup = shelfInfo.getGroup();
										List<BaseBook> baseBookList = bookGroup.getBooks();
										for (BaseBook bookCori : baseBookList) {
											bookCori.setTimeFree(false);
										}
									}
								}
							}
							String booksUpdateString = null;
							String comicUpdateString = null;

							// Each status is matched against every shelf entry and every grouped
							// book by id. Type "yc" pairs only with BookType "0" and "dm" only
							// with BookType "4". For example, update statuses for text books 12
							// and 15 mark both as new and give booksUpdateString "12,15".
							for (BooksUpdateStatusResponse.Status status : data) {
								for (ShelfInfo shelfInfo : shelfInfos) {
									if (shelfInfo != null) {
										String type = status.getType();
										int bookId = Integer.parseInt(status.getId());
										if (shelfInfo.getType() == 0) {
											BaseBook book = shelfInfo.getBook();
											if (book != null) {
												if (bookId == book.getId() && type.equals("yc") && book.getBookType().equals("0")) {
													if (status.isFree()) {
														book.setTimeFree(true);
													}

													if (status.isUpdate()) {
														book.setIs_new(1);
														booksUpdateString = TextUtils.isEmpty(booksUpdateString) ? "" + bookId : booksUpdateString + "," + bookId;
													}
												} else if (bookId == book.getId() && type.equals("dm") && book.getBookType().equals("4")) {
													if (status.isFree()) {
														shelfInfo.getBook().setTimeFree(true);
													}

													if (status.isUpdate()) {
														shelfInfo.getBook().setIs_new(1);
														comicUpdateString = TextUtils.isEmpty(comicUpdateString) ? "" + bookId : comicUpdateString + "," + bookId;
													}
												}
											}
										} else if (shelfInfo.getType() == 1) {
											ArrayList<BaseBook> baseBooks = shelfInfo.getGroup().getBooks();
											if (baseBooks == null || baseBooks.size() == 0) {
												continue;
											}

											for (BaseBook book : baseBooks) {
												if (book != null) {
													if (bookId == book.getId() && type.equals("yc") && book.getBookType().equals("0")) {
														if (status.isFree()) {
															book.setTimeFree(true);
														}
														if (status.isUpdate()) {
															book.setIs_new(1);
															booksUpdateString = TextUtils.isEmpty(booksUpdateString) ? "" + bookId : (booksUpdateString + "," + bookId);
														}
													} else if (bookId == book.getId() && type.equals("dm") && book.getBookType().equals("4")) {
														if (status.isFree()) {
															book.setTimeFree(true);
														}
														if (status.isUpdate()) {
															book.setIs_new(1);
															comicUpdateString = TextUtils.isEmpty(comicUpdateString) ? "" + bookId : comicUpdateString + "," + bookId;
														}
													}

												}

											}

										}
									}
								}
							}
							Logger.error("checkUpdate", "booksUpdateString:" + booksUpdateString);
							Logger.error("checkUpdate", "comicUpdateString:" + comicUpdateString);

							//更新到数据库
							BookInfoMod.getInstance().updateBookIsNewToDB(booksUpdateString);
							BookInfoMod.getInstance().updateComicIsNewToDB(comicUpdateString);

							if (activity != null) {
								BookInfoMod.getInstance().saveShelfInfos(shelfInfos);
							}
							// The adapter is touched only on the UI thread, because this code runs
							// on a background thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//更新书架
									getShelfAdapter().updateData(shelfInfos);
									getShelfAdapter().notifyDataSetChanged();
								}
							});

							//更新文字书籍的最新更新章节
							if (!TextUtils.isEmpty(booksUpdateString)) {
								// For each updated text book, its latest stored chapter id is
								// sent, and any returned chapters are inserted under type "0".
								String[] bookIds_U = booksUpdateString.split(",");
								for (int i = 0; i < bookIds_U.length; i++) {
									final String bookId = bookIds_U[i];
									BookApi.fetchBookChapter(bookId, ChapterInfoMod.getInstance().getLatestChapterId(Integer.parseInt(bookId), "0"), new JsonResponseCallback<ChapterInfoResponse>() {
										@Override
										public void onSuccess(ChapterInfoResponse response) {
											handleChapterResponse(response);
										}

										public void handleChapterResponse(ChapterInfoResponse response) {
											if (response != null) {
												ArrayList<ChapterInfo> chapterInfos = response
														.getData();
												if (chapterInfos != null && chapterInfos.size() != 0) {
													ChapterInfoMod.getInstance().insertChapterInfo(chapterInfos, Integer.parseInt(bookId), "0");
												}
											}
										}

										@Override
										public void onFailure(Throwable error, String content) {

										}
									});
								}
							}

							//更新漫画
							if (!TextUtils.isEmpty(comicUpdateString)) {
								// For comics, chapters are first marked stale, then reloaded for
								// each updated comic id.
								ChapterLoader chapterLoader = new ChapterLoader();
								chapterLoader.markChaptersStale();
								String[] comicIds = comicUpdateString.split(",");
								for (int i = 0; i < comicIds.length; i++) {
									String comicId = comicIds[i];
									chapterLoader.loadChapters(Integer.parseInt(comicId), null);
								}
							}

						}
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
	};

	/**
	 * Sleeps 2 seconds off the UI thread, then notifies the adapter on the UI thread. An interrupt
	 * is swallowed, so the notify still happens.
	 */
	private final class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void fileName) {
			if (getShelfAdapter() != null) {
				getShelfAdapter().notifyDataSetChanged();
			}
		}

		@Override
		protected Void doInBackground(Void... v) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}
	}

	public ShelfGridView getRefreshableGrid() {
		return refreshableGrid;
	}

	public void setRefreshableGrid(
			ShelfGridView refreshableGrid) {
		this.refreshableGrid = refreshableGrid;
	}

	public PullToRefreshGridView getPullToRefreshGrid() {
		return pullToRefreshGrid;
	}

	public DragLayer getDragLayer() {
		return dragLayer;
	}

	public ShelfAdapter getShelfAdapter() {
		return shelfFragment.getGridAdapter();
	}

	public BaseBook getCurrentBook() {
		return currentBook;
	}

	public void setCurrentBook(BaseBook currentBook) {
		this.currentBook = currentBook;
	}

	public ShelfTitleBarView getTitleBar() {
		return titleBar;
	}

	public BookView getBookView() {
		return bookView;
	}

	public void setBookView(BookView bookView) {
		this.bookView = bookView;
	}

	public void refreshShelf() {
		// A new task is created on each call, because an AsyncTask instance can be executed only
		// once.
		RefreshTask refreshTask = new RefreshTask();
		refreshTask.execute();
	}

	/**
	 * When the database has a copy, it is sent with display fields copied over from the shelf
	 * book; it is marked not new and its open time is stored. A null book type skips the database
	 * and goes to the reader. Type "4" opens the comic screen, and every other type opens FBReader
	 * with the book extra.
	 */
	public void openBook() {
		if (activity != null) {
			if (currentBook != null) {
				String bookType = currentBook.getBookType();
				BaseBook sendBook;
				if (bookType != null) {
					sendBook = currentBook;
					BookInfoMod bookInfoMod = BookInfoMod.getInstance();
					BaseBook dbBook = bookInfoMod.getBookInfo(currentBook.getId(), currentBook.getBookType());
					if (dbBook != null) {
						dbBook.setCategory(sendBook.getCategory());
						dbBook.setComment(sendBook.getComment());
						dbBook.setTag(sendBook.getTag());
						dbBook.setStatistics(sendBook.getStatistics());
						dbBook.setPtag(sendBook.getPtag());
						dbBook.setLatest_chapter(sendBook.getLatest_chapter());
						dbBook.setVip(sendBook.getVip());
						dbBook.setWord(sendBook.getWord());
						sendBook = dbBook;
					}
					sendBook.setIs_new(0);
					bookInfoMod.updateBookOpenTimeToDB(sendBook.getId(), sendBook.getBookType(), "" + System.currentTimeMillis());
				} else
					sendBook = currentBook;
				if ("4".equals(bookType)) {
					CommonMethod.openComic(activity, sendBook.getId());
				} else {
					Intent intent = new Intent(activity, FBReader.class);
					intent.putExtra("book", sendBook);
					intent.setAction("action.fromShelf");
					activity.startActivity(intent);
				}
			}
			// Clearing currentBook makes a repeated call do nothing until another tap sets a book.
			if (currentBook != null) {
				currentBook = null;
			}
		}
	}

	/**
	 * Type "1" books are local files: the open animation runs if the file exists, the book is
	 * removed from the shelf if it is missing, and nothing happens when no path is stored. Every
	 * other or null type just animates.
	 */
	public void openBookOrRemove(View v, int position) {
		if (currentBook != null) {
			if (currentBook.BookType != null) {
				if ("1".equals(currentBook.BookType)) {
					if (currentBook.getBookPath() != null) {
						if (FileUtils.fileExists(currentBook.getBookPath())) {
							attachBookView(v);
						} else {
							deleteBookFromShelf(position);
						}
					}
				} else {
					attachBookView(v);
				}
			} else {
				attachBookView(v);
			}
		}
	}

	/**
	 * Builds an entry of "id,latestChapterId,tag;" on a background thread for each book, grouped
	 * or not. Type "0" uses tag yc, type "4" uses dm, and other types are skipped. For example,
	 * text book 12 with latest chapter 340 and comic 7 with no stored chapter give
	 * "12,340,yc;7,,dm".
	 */
	public void checkBookUpdates() {
		ThreadUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				StringBuffer bookIds = new StringBuffer();
				List<ShelfInfo> shelfInfos = BookInfoMod.getInstance().getShelfInfos();
				if (shelfInfos != null) {
					int size = shelfInfos.size();
					if (size != 0) {
						for (int i = 0; i < size; i++) {
							ShelfInfo shelfInfo = shelfInfos.get(i);
							if (shelfInfo != null) {
								int shelfType = shelfInfo.getType();
								if (shelfType == 0) {
									BaseBook book = shelfInfo.getBook();
									if (book == null) {
										continue;
									}
									int id = book.getId();
									if (book.getBookType().equals("0")) {
										String latestChapterId = ChapterInfoMod.getInstance().getLatestChapterId(id, "0");
										bookIds.append(id);
										bookIds.append(",");
										if (!TextUtils.isEmpty(latestChapterId)) {
											bookIds.append(latestChapterId);
										}

										bookIds.append(",").append("yc").append(";");
									} else if (book.getBookType().equals("4")) {

										String latestChapterId = ChapterInfoMod.getInstance().getLatestChapterId(id, "4");
										bookIds.append(id);
										bookIds.append(",");
										if (!TextUtils.isEmpty(latestChapterId)) {
											bookIds.append(latestChapterId);
										}
										bookIds.append(",").append("dm").append(";");

									}
								} else if (shelfType == 1) {

									BookGroup group = shelfInfo.getGroup();
									if (group == null) {
										continue;
									}

									List<BaseBook> books = group.getBooks();
									if (books == null || books.size() == 0) {
										continue;
									}

									for (int n = 0; n < books.size(); n++) {
										BaseBook book = books.get(n);
										if (book == null)
											continue;
										int id = book.getId();
										if (book.getBookType().equals("0")) {
											String latestChapterId = ChapterInfoMod.getInstance().getLatestChapterId(id, "0");
											bookIds.append(id);
											bookIds.append(",");
											if (!TextUtils.isEmpty(latestChapterId)) {
												bookIds.append(latestChapterId);
											}

											bookIds.append(",").append("yc").append(";");
										} else if (book.getBookType().equals("4")) {

											String latestChapterId = ChapterInfoMod.getInstance().getLatestChapterId(id, "4");
											bookIds.append(id);
											bookIds.append(",");
											if (!TextUtils.isEmpty(latestChapterId)) {
												bookIds.append(latestChapterId);
											}
											bookIds.append(",").append("dm").append(";");

										}
									}
								}
							}
						}
						if (bookIds.length() > 0) {
							// Drops the final ';'; the request is sent only when at least one book
							// contributed an entry.
							bookIds = bookIds.deleteCharAt(bookIds.length() - 1);
							Logger.debug("test", bookIds.toString());
							BookApi.updateShelf(bookIds.toString(), updateCallback);
						}
					}
				}
			}
		});
	}

	public View.OnLongClickListener getItemLongClickListener() {
		return this.itemLongClickListener;
	}

	public View.OnClickListener getItemClickListener() {
		return this.itemClickListener;
	}

	/**
	 * The clicked view may be the BookView itself or an item that contains one. The view is kept
	 * so that item taps can wait until it is idle and releaseBookView can restore it.
	 */
	private void attachBookView(View v) {
		if (v != null) {
			BookView bv = v instanceof BookView ? (BookView) v : (BookView) (v.findViewById(R.id.bv_shelf_item));
			if (bv != null) {
				bookView = bv;
				bookView.startOpenAnimation();
			}
		}
	}

	/**
	 * Deletes the database record first, then removes the position from the shelf list and hands
	 * the returned list to the adapter; nothing is removed from the list when the adapter is null
	 * or empty.
	 */
	private void deleteBookFromShelf(int position) {
		if (currentBook != null) {
			BookInfoMod.getInstance().deleteBookFromDB(currentBook.getId(), currentBook.getBookType());
			List<Integer> plist = new ArrayList<Integer>();
			if (getShelfAdapter() != null) {

				if (getShelfAdapter().getItems() != null && getShelfAdapter().getItems().size() > 0) {
					plist.add(position);
					ArrayList<ShelfInfo> shelfInfos = BookInfoMod.getInstance().deleteBooksForShelf(plist);
					getShelfAdapter().updateData(shelfInfos);
					ToastUtil.showMessage("该书已删除！");
				}
			}
		}
	}

	/**
	 * Restores the animated view onto the grid and forgets it, so item taps are no longer blocked
	 * by its isIdle check.
	 */
	public void releaseBookView() {
		if (bookView != null) {
			bookView.restore(refreshableGrid);
			bookView.invalidate();
			bookView = null;
		}
	}

	/**
	 * A count above 0 posts status 40001, and 0 or below posts 40002. A count that is not numeric
	 * returns before posting anything and before the fallback entry.
	 */
	public void fetchTaskStatus() {
		BookApi.fetchDefault(new JsonResponseCallback<TaskCheckResponse>() {

			@Override
			public void onSuccess(TaskCheckResponse t) {
				handleTaskCheck(t);
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}

			public void handleTaskCheck(final TaskCheckResponse response) {
				if (response == null) {
					return;
				}
				TaskCheckResponse.Data data = response.getData();
				if (data != null) {
					int count;
					try {
						count = Integer.parseInt(data.getCount());
					} catch (NumberFormatException e) {
						return;
					}
					if (count > 0) {
						EventBus.getDefault().post(new StatusCode(40001));
					} else {
						EventBus.getDefault().post(new StatusCode(40002));
					}

					// Falls back to the task's image, link and statistics only when the entry-icon
					// request left no entry; showShelfEntry hides the icon if the image link is
					// null.
					if (shelfEntry == null) {
						EventIconEntryResponse.Entry entry = new EventIconEntryResponse().new Entry();
						entry.setIcon(data.getImage_link());
						entry.setLink(data.getLink());
						entry.setStatistics(data.getStatistics());
						showShelfEntry(entry);
					}
				}
			}
		});
	}
	/**
	 * A visible icon goes Show, Ready_Hide_Anim, Running_Hide_Anim, Hide, then Ready_Show_Anim,
	 * Running_Show_Anim and back to Show; None is the state after an entry is first shown.
	 */
	enum AnimState{
		None,
		Show,
		Ready_Hide_Anim,
		Running_Hide_Anim,
		Hide,
		Ready_Show_Anim,
		Running_Show_Anim
	}

	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of a throttled call are dropped. Only the entry icon is handled: it
		// reports the statistics tag when it is not empty, then opens the link tag.
		if (CommonMethod.checkThrottle(500L)) {
			return;
		}
		switch (v.getId()){
			case R.id.shelf_entry:
				String defaultUrl = (String) v.getTag(R.id.tag_url);
				String reportView = (String) v.getTag(R.id.tag_url_view);
				if(!TextUtils.isEmpty(reportView)){
					CommonMethod.reportEvent(activity, reportView);
				}
				CommonMethod.openUrl(activity,defaultUrl);
				break;
		}


	}

	public void onResume(){
		// Fetches the task status again on each resume, so the status event and the fallback entry
		// follow the server.
		fetchTaskStatus();
	}

	public void onPause(){

	}
}
