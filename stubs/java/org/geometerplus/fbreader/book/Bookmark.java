// Stands in for the e-book engine's bookmark (engine not rebuilt here).
package org.geometerplus.fbreader.book;

import java.util.Date;

/**
 * A place in a book: the chapter (by index and id) and the text offset within it.
 */
public final class Bookmark {
	public int ChapterIndex;
	private String myChapterId;
	private int myPosition;
	private String myText;
	private String myProgress;
	private long myCreationTime;

	public Bookmark(int chapterIndex, String chapterId, int position, String text, String progress) {
		ChapterIndex = chapterIndex;
		myChapterId = chapterId;
		myPosition = position;
		myText = text;
		myProgress = progress;
		myCreationTime = System.currentTimeMillis();
	}

	public String getChapterId() {
		return myChapterId;
	}

	public int getPosition() {
		return myPosition;
	}

	public String getText() {
		return myText;
	}

	public String getProgress() {
		return myProgress;
	}

	public Date getCreationDate() {
		return new Date(myCreationTime);
	}
}
