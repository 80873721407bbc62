// Stands in for the e-book engine's reading activity (engine not rebuilt here).
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alretec.reader.activity.BaseReadActivity;
import com.alretec.reader.activity.read.CatalogActivity;
import com.alretec.reader.activity.read.Comment;
import com.alretec.reader.activity.read.ReaderBookController;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.ReaderController;
import com.alretec.reader.callback2.ReaderOpenListener;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.entities.BookReader2FB;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.models.ReadTimeMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.ToastUtil;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.application.ZLKeyBindings;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The reading screen. Started with the extra "book" (a BaseBook); shows the open chapter's text,
 * turns pages and chapters through the book's ReaderController and hosts the reader panels, which
 * it makes in its root layout.
 */
public class FBReader extends BaseReadActivity implements FBReaderApp.ChapterTurner {
	public enum READER_STATUS {
		First, Last, Error, Loading
	}

	public ReaderController reader2345Book;
	public ReaderOpenListener iOpenReader;
	public boolean isLocalBook;
	public boolean isOpenFromNav;
	public boolean isOpenFromChapter;
	public boolean isOpenFromChapters;
	public READER_STATUS preStatus;
	public READER_STATUS nextStatus;
	/** 0 when the chapter being opened is the one before, otherwise the one after. */
	public int chapterToOpenFlage = 1;
	public int nextChapterLoadState;

	private FBReaderApp myFBReaderApp;
	private RelativeLayout myRootView;
	private ZLAndroidWidget myWidget;
	private ChapterInfo myChapterInfo;
	private boolean myPaymentSuccess;
	private boolean myOpenAtLastPage;
	private long myResumeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		myFBReaderApp = FBReaderApp.Instance() instanceof FBReaderApp
				? (FBReaderApp) FBReaderApp.Instance() : new FBReaderApp();
		if (myFBReaderApp.getPopupById(MenuPopup.ID) == null) {
			new MenuPopup(myFBReaderApp);
			new TypeFacePopup(myFBReaderApp);
			new DialogPopup(myFBReaderApp);
			new ReadingPaymentPopup(myFBReaderApp);
			new ReadingTopBatchPopup(myFBReaderApp);
			new ReadingBatchPaymentPopup(myFBReaderApp);
			new ReadingFullBuyPopup(myFBReaderApp);
			new ReadingChargePopup(myFBReaderApp);
			new ReadingExitReadingPopup(myFBReaderApp);
			new BookOverPopup(myFBReaderApp);
		}
		myRootView = new RelativeLayout(this);
		myWidget = new ZLAndroidWidget(this, myFBReaderApp.BookTextView, myFBReaderApp.ViewOptions);
		myRootView.addView(myWidget, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(myRootView);
		myFBReaderApp.setWindow(this);
		myFBReaderApp.setViewWidget(myWidget);
		iOpenReader = new OpenListener();
		applyBrightness();
		openBook(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openBook(intent);
	}

	private void openBook(Intent intent) {
		final Object extra = intent != null ? intent.getSerializableExtra("book") : null;
		if (!(extra instanceof BaseBook)) {
			finish();
			return;
		}
		final BaseBook book = (BaseBook) extra;
		isLocalBook = "1".equals(book.getBookType());
		reader2345Book = new ReaderBookController(this, book);
		myFBReaderApp.setController(reader2345Book);
		myFBReaderApp.BookTextView.setText("");
		initStatus();
		reader2345Book.setIReader2345(iOpenReader);
		reader2345Book.setOpenTime(System.currentTimeMillis());
		reader2345Book.open();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myFBReaderApp == null) {
			return;
		}
		myFBReaderApp.setWindow(this);
		myFBReaderApp.setViewWidget(myWidget);
		for (ZLApplication.PopupPanel popup : myFBReaderApp.popupPanels()) {
			((ButtonsPopupPanel) popup).createControlPanel(this, myRootView);
		}
		myResumeTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		if (myFBReaderApp == null) {
			super.onPause();
			return;
		}
		myFBReaderApp.storePosition();
		if (reader2345Book != null) {
			reader2345Book.saveProgress(false);
		}
		if (myResumeTime > 0) {
			ReadTimeMod.getInstance().addReadTime((System.currentTimeMillis() - myResumeTime) / 1000);
			myResumeTime = 0;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (myFBReaderApp != null && myFBReaderApp.getWindow() == this) {
			myFBReaderApp.hideActivePopup();
			myFBReaderApp.setWindow(null);
		}
		CommonMethod.sendShelfRefreshBroadcast(this);
		super.onDestroy();
	}

	private void applyBrightness() {
		final boolean night = "defaultDark".equals(myFBReaderApp.ViewOptions.ColorProfileName.getValue());
		final boolean system = MainApplication.getSharePrefer().getBoolean(night ? "is_sys_night_brightness" : "is_sys_brightness", true);
		final int level = night ? DensityUtil.getBrightnessOptions().nightBrightness.getValue()
				: DensityUtil.getBrightnessOptions().dayBrightness.getValue();
		if (system || level == 0) {
			DensityUtil.useSystemBrightness(this);
		} else {
			DensityUtil.setBrightness(this, level);
		}
	}

	// ---- what the panels use ----

	/** False when the reader runs full screen, the panels then show and hide the bars themselves. */
	public boolean getShowStatusBarFlag() {
		final ZLibrary library = ZLibrary.Instance();
		return !(library instanceof ZLAndroidLibrary) || !((ZLAndroidLibrary) library).FullScreenOption.getValue();
	}

	public boolean isPopupShowing() {
		return myFBReaderApp.isPopupShowing();
	}

	public void hideActivatePopup() {
		myFBReaderApp.hideActivePopup();
	}

	public void showPopup(String id) {
		if ("toc".equals(id)) {
			startActivity(new Intent(this, CatalogActivity.class));
		} else if ("show_comment_popup".equals(id)) {
			startActivity(new Intent(this, Comment.class));
		} else if ("show_control_brightness".equals(id)) {
			showBrightnessPanel();
		} else if ("show_other_setting_popup".equals(id)) {
			showSettingsPanel();
		}
	}

	public boolean isTushu() {
		return reader2345Book != null && reader2345Book.getBasebook() != null
				&& "2".equals(reader2345Book.getBasebook().getBookType());
	}

	public void initStatus() {
		preStatus = null;
		nextStatus = null;
	}

	public void shouldRepaintAfterResetAnimationMode(boolean repaint) {
		if (repaint) {
			myWidget.repaint();
		}
	}

	public FBReaderApp getFBReaderApp() {
		return myFBReaderApp;
	}

	public void setPaymenSuccess(boolean success) {
		myPaymentSuccess = success;
	}

	public ChapterInfo getChapterInfo() {
		return myChapterInfo;
	}

	public ZLViewWidget getViewWidget() {
		return myWidget;
	}

	public static void openBookActivityFromBookmark(Activity activity, Book book, Bookmark bookmark) {
		final ZLApplication app = FBReaderApp.Instance();
		if (app != null && app.getWindow() instanceof FBReader) {
			((FBReader) app.getWindow()).gotoBookmark(bookmark);
		}
	}

	private void gotoBookmark(Bookmark bookmark) {
		if (myFBReaderApp.Model != null && myFBReaderApp.Model.getBookReader2FB() != null
				&& String.valueOf(bookmark.getChapterId()).equals(myFBReaderApp.Model.getBookReader2FB().getChapterId())) {
			myFBReaderApp.BookTextView.gotoPosition(bookmark.getPosition());
			myWidget.repaint();
			myFBReaderApp.updatePopups();
		} else if (reader2345Book != null) {
			myFBReaderApp.mBookmark = bookmark;
			isOpenFromChapter = true;
			reader2345Book.setIReader2345(iOpenReader);
			reader2345Book.setProgress(bookmark.getChapterId());
		}
	}

	/** Past the last page of a chapter the next opens, before the first page the previous one. */
	@Override
	public void turnChapter(boolean forward) {
		final BookReader2FB chapter = myFBReaderApp.Model != null ? myFBReaderApp.Model.getBookReader2FB() : null;
		if (reader2345Book == null || chapter == null) {
			return;
		}
		if (chapter.isLocalBook()) {
			ToastUtil.show(forward ? "本章已是最后一章" : "本章已是第一章");
			return;
		}
		chapterToOpenFlage = forward ? 1 : 0;
		if (forward) {
			nextStatus = READER_STATUS.Loading;
		} else {
			preStatus = READER_STATUS.Loading;
		}
		myOpenAtLastPage = !forward;
		reader2345Book.setIReader2345(iOpenReader);
		if (forward) {
			reader2345Book.openNext(chapter.getChapterId());
		} else {
			reader2345Book.openPre(chapter.getChapterId());
		}
	}

	private void markFailed(READER_STATUS status) {
		if (chapterToOpenFlage == 0) {
			preStatus = status;
		} else {
			nextStatus = status;
		}
		myOpenAtLastPage = false;
	}

	private void hideDialogPopup() {
		final ZLApplication.PopupPanel active = myFBReaderApp.getActivePopup();
		if (active != null && DialogPopup.ID.equals(active.getId())) {
			myFBReaderApp.hideActivePopup();
		}
	}

	/** Text files of chapters are GBK; a local book is read in the encoding its first bytes tell. */
	private String readChapter(String path, boolean local) {
		if (path == null) {
			return "";
		}
		InputStream stream = null;
		try {
			stream = new FileInputStream(path);
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			int read;
			while ((read = stream.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			final String encoding = local ? FileUtils.detectEncoding(path) : "GBK";
			String text = bytes.toString(encoding);
			if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
				text = text.substring(1);
			}
			return text;
		} catch (IOException e) {
			return "";
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class OpenListener implements ReaderOpenListener {
		@Override
		public void onOpenBefore() {
		}

		@Override
		public void onIsFrist(String isFrist) {
			preStatus = READER_STATUS.First;
			myOpenAtLastPage = false;
			ToastUtil.show("已经是第一章了");
		}

		@Override
		public void onIsLast(String isLast) {
			nextStatus = READER_STATUS.Last;
			myFBReaderApp.runAction(BookOverPopup.ID, BookOverPopup.ID);
		}

		@Override
		public void onOpenSuccess(final BookReader2FB chapter) {
			runOnUiThread(new Runnable() {
				public void run() {
					showChapter(chapter);
				}
			});
		}

		@Override
		public void onOpenError(final int remind, final String msg) {
			runOnUiThread(new Runnable() {
				public void run() {
					hideDialogPopup();
					markFailed(READER_STATUS.Error);
					if (remind == ReaderBookController.STATUS_NEED_CHARGE) {
						showCharge();
					} else if (msg != null) {
						ToastUtil.show(msg);
					}
				}
			});
		}

		@Override
		public void onIsVip(String bookID) {
		}

		@Override
		public void onPayment(final String bookID, final String chapterIds, final int position) {
			runOnUiThread(new Runnable() {
				public void run() {
					hideDialogPopup();
					myChapterInfo = reader2345Book != null ? reader2345Book.getChapterInfo(chapterIds) : null;
					if (isTushu()) {
						myFBReaderApp.runAction(ReadingFullBuyPopup.ID, ReadingFullBuyPopup.ID, chapterIds);
					} else {
						myFBReaderApp.runAction(ReadingPaymentPopup.ID, ReadingPaymentPopup.ID, chapterIds);
					}
				}
			});
		}

		@Override
		public void onChapterUpdate(int code) {
			myFBReaderApp.updatePopups();
		}
	}

	/** A single chapter's top-up: no last chapter, so the chapter opens again once paid. */
	private void showCharge() {
		BatchChapterInfo info = null;
		if (myChapterInfo != null) {
			info = new BatchChapterInfo();
			info.setChapter(myChapterInfo.getTitle());
			info.setCurrency(myChapterInfo.getPrice());
		}
		myFBReaderApp.runAction(ReadingChargePopup.ID, ReadingChargePopup.ID, info);
	}

	private void showChapter(BookReader2FB chapter) {
		final String path = reader2345Book instanceof ReaderBookController
				? ((ReaderBookController) reader2345Book).getChapterFilePath(chapter.getChapterId()) : null;
		myFBReaderApp.openChapter(chapter, readChapter(path, chapter.isLocalBook()));
		myWidget.layoutPages();
		final Bookmark bookmark = myFBReaderApp.mBookmark;
		final boolean jumped = isOpenFromNav || isOpenFromChapter || isOpenFromChapters;
		final int stored = myFBReaderApp.getStoredPosition(chapter.getChapterId());
		if (bookmark != null && String.valueOf(bookmark.getChapterId()).equals(chapter.getChapterId())) {
			myFBReaderApp.BookTextView.gotoPosition(bookmark.getPosition());
			myFBReaderApp.mBookmark = null;
		} else if (myOpenAtLastPage) {
			myFBReaderApp.BookTextView.gotoLastPage();
		} else if (!jumped && stored >= 0) {
			myFBReaderApp.BookTextView.gotoPosition(stored);
		} else {
			myFBReaderApp.BookTextView.gotoHome();
		}
		isOpenFromNav = false;
		isOpenFromChapter = false;
		isOpenFromChapters = false;
		myOpenAtLastPage = false;
		nextChapterLoadState = 0;
		initStatus();
		hideDialogPopup();
		myFBReaderApp.storePosition();
		myWidget.repaint();
		myFBReaderApp.updatePopups();
	}

	// ---- panels the app does not have: brightness and other settings ----

	private void showBrightnessPanel() {
		final boolean night = "defaultDark".equals(myFBReaderApp.ViewOptions.ColorProfileName.getValue());
		final String systemKey = night ? "is_sys_night_brightness" : "is_sys_brightness";
		final DensityUtil.BrightnessOption option = night
				? DensityUtil.getBrightnessOptions().nightBrightness : DensityUtil.getBrightnessOptions().dayBrightness;
		final LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		final SeekBar level = new SeekBar(this);
		level.setMax(255);
		level.setProgress(option.getValue() > 0 ? option.getValue() : DensityUtil.getSystemBrightness(this));
		final CheckBox system = new CheckBox(this);
		system.setText("跟随系统");
		system.setChecked(MainApplication.getSharePrefer().getBoolean(systemKey, true));
		panel.addView(level);
		panel.addView(system);
		level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					option.setValue(Math.max(10, progress));
					system.setChecked(false);
					applyBrightness();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		system.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
				MainApplication.getSharePrefer().edit().putBoolean(systemKey, isChecked).commit();
				applyBrightness();
			}
		});
		new AlertDialog.Builder(this).setTitle("亮度").setView(panel).setPositiveButton("确定", null).show();
	}

	private void showSettingsPanel() {
		final ZLibrary library = ZLibrary.Instance();
		if (!(library instanceof ZLAndroidLibrary)) {
			return;
		}
		final ZLAndroidLibrary androidLibrary = (ZLAndroidLibrary) library;
		final CheckBox fullScreen = new CheckBox(this);
		fullScreen.setText("全屏阅读");
		fullScreen.setChecked(androidLibrary.FullScreenOption.getValue());
		fullScreen.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
				androidLibrary.FullScreenOption.setValue(isChecked);
				if (isChecked) {
					com.alretec.reader.util.SystemUiUtils.hideSystemUI(getWindow());
				} else {
					com.alretec.reader.util.SystemUiUtils.showSystemUI(getWindow());
				}
			}
		});
		new AlertDialog.Builder(this).setTitle("更多设置").setView(fullScreen).setPositiveButton("确定", null).show();
	}

	// ---- keys and results ----

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final String binding = new ZLKeyBindings().getBinding(keyCode, false);
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				final ZLApplication.PopupPanel active = myFBReaderApp.getActivePopup();
				if (active instanceof ButtonsPopupPanel && ((ButtonsPopupPanel) active).isMenuShowing()) {
					((ButtonsPopupPanel) active).hideActiveMenu();
				} else if (active != null) {
					myFBReaderApp.hideActivePopup();
				} else {
					myFBReaderApp.runAction("cancelMenu", "control_show_read_exit_popup");
				}
				return true;
			}
			case KeyEvent.KEYCODE_MENU:
				if (myFBReaderApp.isPopupShowing()) {
					myFBReaderApp.hideActivePopup();
				} else {
					myFBReaderApp.runAction(MenuPopup.ID);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (binding != null) {
					myFBReaderApp.runAction(binding);
				} else if (!myFBReaderApp.isPopupShowing()) {
					myFBReaderApp.runAction(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? "nextPage" : "previousPage");
				}
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 999) {
			myWidget.reset();
			myWidget.repaint();
		}
	}
}
