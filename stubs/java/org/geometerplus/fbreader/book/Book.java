// Stands in for the e-book engine's book descriptor (engine not rebuilt here).
package org.geometerplus.fbreader.book;

public final class Book {
	public final long Id;
	public final String Title;

	public Book(long id, String title) {
		Id = id;
		Title = title;
	}
}
