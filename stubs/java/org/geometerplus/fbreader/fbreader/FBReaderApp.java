// Stands in for the e-book engine's reader application (engine not rebuilt here).
package org.geometerplus.fbreader.fbreader;

import android.app.Activity;

import com.alretec.reader.callback2.ReaderController;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookReader2FB;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader: the loaded chapter, the page view, the look options, bookmarks and the actions the
 * panels and keys run. The open book is driven by the app's ReaderController.
 */
public final class FBReaderApp extends ZLApplication {
	public enum MODEL_INDEX {
		Model
	}

	public final ViewOptions ViewOptions = new ViewOptions();
	public final PageTurningOptions PageTurningOptions = new PageTurningOptions();
	public final FBView BookTextView;
	public volatile BookModel Model;
	/** A bookmark to go to once the chapter given to setProgress has opened. */
	public Bookmark mBookmark;

	private ReaderController myController;
	private ZLViewWidget myWidget;

	public FBReaderApp() {
		BookTextView = new FBView(this);
		setView(BookTextView);
	}

	public void setController(ReaderController controller) {
		myController = controller;
		Model = null;
	}

	public ReaderController getController() {
		return myController;
	}

	public void setViewWidget(ZLViewWidget widget) {
		myWidget = widget;
	}

	public ZLViewWidget getViewWidget() {
		return myWidget;
	}

	public ZLTextView getTextView() {
		return BookTextView;
	}

	public BookModel getCurrentBookModel() {
		return Model;
	}

	public boolean modelInfoIsEmpty(MODEL_INDEX index) {
		final BookModel model = Model;
		return model == null || model.getBookReader2FB() == null;
	}

	/** Puts a chapter's text in the page view, at its first page. */
	public void openChapter(BookReader2FB chapter, String text) {
		Model = new BookModel(new Book(chapter.getBookId(), chapter.getBookName()), chapter);
		BookTextView.setText(text);
		BookTextView.setIsCover(false);
		BookTextView.setFirst(chapter.getChapterIndex() == 0);
		if (myWidget != null) {
			myWidget.reset();
		}
	}

	public boolean isLocalBook() {
		final BookModel model = Model;
		return model != null && model.getBookReader2FB() != null && model.getBookReader2FB().isLocalBook();
	}

	public int getCurrentChapterIndex() {
		final BookModel model = Model;
		return model != null && model.getBookReader2FB() != null ? model.getBookReader2FB().getChapterIndex() : -1;
	}

	public String getChapterIdFromIndex(int index) {
		return myController != null ? myController.getChapterId(index) : null;
	}

	private String currentChapterId() {
		final BookModel model = Model;
		return model != null && model.getBookReader2FB() != null ? model.getBookReader2FB().getChapterId() : null;
	}

	private String bookKey() {
		final BaseBook book = myController != null ? myController.getBasebook() : null;
		return book != null ? book.getBookType() + "_" + book.getId() : null;
	}

	public void notifyUpdateAutoBuyInfo(BaseBook book) {
		final BaseBook current = myController != null ? myController.getBasebook() : null;
		if (book != null && current != null && current.getId() == book.getId()) {
			current.setIsAutoBuyNext(book.getIsAutoBuyNext());
		}
	}

	// ---- reading position ----

	/** Saves the chapter and the text offset shown, per book. */
	public void storePosition() {
		final String key = bookKey();
		final String chapterId = currentChapterId();
		if (key != null && chapterId != null) {
			new ZLStringOption("Positions", key, "").setValue(chapterId + "\n" + BookTextView.getPosition());
		}
	}

	/** The offset stored for the chapter, or -1 when the stored place is in another chapter. */
	public int getStoredPosition(String chapterId) {
		final String key = bookKey();
		if (key == null || chapterId == null) {
			return -1;
		}
		final String[] stored = new ZLStringOption("Positions", key, "").getValue().split("\n");
		if (stored.length == 2 && chapterId.equals(stored[0])) {
			try {
				return Integer.parseInt(stored[1]);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	// ---- bookmarks ----

	private ZLStringOption bookmarksOption() {
		final String key = bookKey();
		return key != null ? new ZLStringOption("Bookmarks", key, "[]") : null;
	}

	public List<Bookmark> getBookmarkList() {
		final ZLStringOption option = bookmarksOption();
		List<Bookmark> list = null;
		if (option != null) {
			list = new Gson().fromJson(option.getValue(), new TypeToken<ArrayList<Bookmark>>() {
			}.getType());
		}
		return list != null ? list : new ArrayList<Bookmark>();
	}

	private void saveBookmarks(List<Bookmark> list) {
		final ZLStringOption option = bookmarksOption();
		if (option != null) {
			option.setValue(new Gson().toJson(list));
		}
	}

	/** The bookmark that lies on the page shown, or null. */
	public Bookmark getSameBookmark() {
		final String chapterId = currentChapterId();
		if (chapterId == null) {
			return null;
		}
		final int start = BookTextView.getPosition();
		final int end = start + BookTextView.getPageText().length();
		for (Bookmark bookmark : getBookmarkList()) {
			if (chapterId.equals(bookmark.getChapterId()) && bookmark.getPosition() >= start
					&& (bookmark.getPosition() < end || bookmark.getPosition() == start)) {
				return bookmark;
			}
		}
		return null;
	}

	public boolean isSameBookmark() {
		return getSameBookmark() != null;
	}

	/** Bookmarks the page shown; its first words are the bookmark's text. */
	public void addInvisibleBookmark() {
		final BookModel model = Model;
		if (model == null || model.getBookReader2FB() == null || bookKey() == null) {
			return;
		}
		final BookReader2FB chapter = model.getBookReader2FB();
		String text = BookTextView.getPageText().trim();
		if (text.length() > 40) {
			text = text.substring(0, 40);
		}
		final int position = BookTextView.getPosition();
		final int length = Math.max(1, BookTextView.getText().length());
		final String progress = new DecimalFormat("0.00").format(position * 100f / length) + "%";
		final String chapterName = chapter.getChapterName() != null ? chapter.getChapterName() + " " : "";
		final List<Bookmark> list = getBookmarkList();
		list.add(0, new Bookmark(chapter.getChapterIndex(), chapter.getChapterId(), position, text, chapterName + progress));
		saveBookmarks(list);
	}

	public void deleteBookmark(Bookmark bookmark) {
		final List<Bookmark> list = getBookmarkList();
		for (int i = 0; i < list.size(); i++) {
			final Bookmark b = list.get(i);
			if (b.getPosition() == bookmark.getPosition() && b.getCreationDate().equals(bookmark.getCreationDate())
					&& String.valueOf(b.getChapterId()).equals(String.valueOf(bookmark.getChapterId()))) {
				list.remove(i);
				break;
			}
		}
		saveBookmarks(list);
	}

	// ---- actions ----

	@Override
	public void runAction(String actionId, Object... params) {
		final ZLTextBaseStyle style = ViewOptions.getTextStyleCollection().getBaseStyle();
		if ("cancelMenu".equals(actionId)) {
			cancelMenu(params);
		} else if ("day".equals(actionId)) {
			setColorProfile("defaultLight");
		} else if ("eye".equals(actionId)) {
			setColorProfile("defaultEye");
		} else if ("by_fresh".equals(actionId)) {
			setColorProfile("defaultByFresh");
		} else if ("yellowish".equals(actionId)) {
			setColorProfile("defaultYellow");
		} else if ("night".equals(actionId)) {
			setColorProfile("defaultDark");
		} else if ("increaseFont".equals(actionId)) {
			changeFontSize(style.FontSizeOption, +1);
		} else if ("decreaseFont".equals(actionId)) {
			changeFontSize(style.FontSizeOption, -1);
		} else if ("control_line_space_small".equals(actionId)) {
			setLineSpace(style, 0);
		} else if ("control_line_space_mid".equals(actionId)) {
			setLineSpace(style, 1);
		} else if ("control_line_space_large".equals(actionId)) {
			setLineSpace(style, 2);
		} else if ("control_switch_page_animation_action".equals(actionId)) {
			if (params != null && params.length > 0 && params[0] instanceof ZLView.CustomAnimation) {
				PageTurningOptions.CustomAnimation_2.setValue((ZLView.CustomAnimation) params[0]);
				refresh();
			}
		} else if ("changeFont".equals(actionId)) {
			if (params != null && params.length > 0 && params[0] instanceof String) {
				style.FontFileOption.setValue((String) params[0]);
				refresh();
			}
		} else if ("nextPage".equals(actionId)) {
			turnPage(true);
		} else if ("previousPage".equals(actionId)) {
			turnPage(false);
		} else if (!"none".equals(actionId)) {
			super.runAction(actionId, params);
		}
	}

	/**
	 * ("control_show_read_exit_popup"): leave, or first offer to keep the book when it is not on
	 * the shelf; any other parameter leaves at once.
	 */
	private void cancelMenu(Object... params) {
		final boolean askFirst = params != null && params.length > 0 && "control_show_read_exit_popup".equals(params[0]);
		if (askFirst && myController != null && !isLocalBook() && !myController.shelfExists()) {
			super.runAction("control_show_read_exit_popup", "control_show_read_exit_popup");
			return;
		}
		hideActivePopup();
		storePosition();
		final Activity window = getWindow();
		if (window != null) {
			window.finish();
		}
	}

	private void setColorProfile(String name) {
		ViewOptions.ColorProfileName.setValue(name);
		final ColorProfile profile = ViewOptions.getColorProfile();
		profile.WallpaperOption.setValue(profile.WallpaperOption.getValue());
		refresh();
	}

	private void changeFontSize(ZLIntegerRangeOption option, int delta) {
		option.setValue(option.getValue() + delta);
		refresh();
	}

	private void setLineSpace(ZLTextBaseStyle style, int index) {
		style.LineSpaceOption.setValue(ZLTextBaseStyle.LineSpaceArray[index]);
		refresh();
	}

	private void refresh() {
		if (myWidget != null) {
			myWidget.reset();
			myWidget.repaint();
		}
	}

	/** Turns a page; past either end of the chapter the window opens the chapter beside it. */
	private void turnPage(boolean forward) {
		if (forward ? BookTextView.nextPage() : BookTextView.previousPage()) {
			BookTextView.setFirst(false);
			if (myWidget != null) {
				myWidget.repaint();
			}
			updatePopups();
			return;
		}
		final Activity window = getWindow();
		if (window instanceof ChapterTurner) {
			((ChapterTurner) window).turnChapter(forward);
		}
	}

	/** What the reading window does when a page is turned past the end of a chapter. */
	public interface ChapterTurner {
		void turnChapter(boolean forward);
	}
}
