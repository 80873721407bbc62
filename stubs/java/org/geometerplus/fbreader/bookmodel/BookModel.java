// Stands in for the e-book engine's book model (engine not rebuilt here).
package org.geometerplus.fbreader.bookmodel;

import com.alretec.reader.entities.BookReader2FB;

import org.geometerplus.fbreader.book.Book;

/**
 * The chapter that is loaded in the reader.
 */
public final class BookModel {
	public final Book Book;
	private final BookReader2FB myBookReader2FB;

	public BookModel(Book book, BookReader2FB bookReader2FB) {
		Book = book;
		myBookReader2FB = bookReader2FB;
	}

	public BookReader2FB getBookReader2FB() {
		return myBookReader2FB;
	}
}
