// Stands in for the e-book engine's text view (engine not rebuilt here).
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLView;

/**
 * The text of one chapter cut into pages. The page widget gives the page starts once it knows its
 * size and style; until then a page is a fixed number of characters.
 */
public abstract class ZLTextView extends ZLView {
	private static final int DEFAULT_PAGE_LENGTH = 800;

	public static class PagePosition {
		/** 1-based number of the page shown. */
		public final int Current;
		public final int Total;

		PagePosition(int current, int total) {
			Current = current;
			Total = total;
		}
	}

	private String myText = "";
	private int[] myPageStarts = {0};
	private int myPage;

	protected ZLTextView(ZLApplication application) {
		super(application);
	}

	public synchronized void setText(String text) {
		myText = text != null ? text : "";
		myPageStarts = fixedPages(myText.length());
		myPage = 0;
	}

	public synchronized String getText() {
		return myText;
	}

	private static int[] fixedPages(int length) {
		final int count = Math.max(1, (length + DEFAULT_PAGE_LENGTH - 1) / DEFAULT_PAGE_LENGTH);
		final int[] starts = new int[count];
		for (int i = 0; i < count; i++) {
			starts[i] = i * DEFAULT_PAGE_LENGTH;
		}
		return starts;
	}

	/**
	 * Takes new page starts (ascending, the first 0) and keeps the text at the top of the page
	 * shown on screen.
	 */
	public synchronized void setPageStarts(int[] starts) {
		if (starts == null || starts.length == 0) {
			return;
		}
		final int position = getPosition();
		myPageStarts = starts.clone();
		gotoPosition(position);
	}

	public synchronized void gotoHome() {
		myPage = 0;
	}

	/** Page numbers are 1-based and clamped to the pages there are. */
	public synchronized void gotoPage(int page) {
		myPage = Math.max(0, Math.min(myPageStarts.length - 1, page - 1));
	}

	public synchronized void gotoLastPage() {
		myPage = myPageStarts.length - 1;
	}

	public synchronized PagePosition pagePosition() {
		return new PagePosition(myPage + 1, myPageStarts.length);
	}

	public synchronized boolean nextPage() {
		if (myPage + 1 < myPageStarts.length) {
			myPage++;
			return true;
		}
		return false;
	}

	public synchronized boolean previousPage() {
		if (myPage > 0) {
			myPage--;
			return true;
		}
		return false;
	}

	/** The offset in the text of the first character on the page shown. */
	public synchronized int getPosition() {
		return myPageStarts[myPage];
	}

	public synchronized void gotoPosition(int offset) {
		int page = 0;
		while (page + 1 < myPageStarts.length && myPageStarts[page + 1] <= offset) {
			page++;
		}
		myPage = page;
	}

	public synchronized String getPageText() {
		final int start = Math.min(myPageStarts[myPage], myText.length());
		final int end = myPage + 1 < myPageStarts.length ? Math.min(myPageStarts[myPage + 1], myText.length()) : myText.length();
		return myText.substring(start, Math.max(start, end));
	}
}
