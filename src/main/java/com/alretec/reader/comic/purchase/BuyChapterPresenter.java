/*
 * Decides what the reader sees for a comic chapter and keeps the book's shelf and auto-buy state
 * in step. requestBuyInfo asks ChapterLoader for the chapter. Buy information in the reply leads
 * to a buy or recharge dialog depending on balance, a page list leads to the pages, and anything
 * else leads to a no-data view. After a purchase or an auto-buy change, the book set by setBook is
 * added to the shelf through the model. isBookOnShelf scans the shelf grid's adapter, including
 * books inside groups, and matches by id and type.
 */
package com.alretec.reader.comic.purchase;

import android.text.TextUtils;

import com.alretec.reader.adapter.shelf2.ShelfAdapter;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.comic.model.ChapterLoader;
import com.alretec.reader.comic.entity.ComicChapterBuyInfoEntity;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.util.CommonMethod;

public class BuyChapterPresenter implements BuyContract.Presenter {

    /**
     * Only this value of the new auto-buy setting is also saved through enableAutoBuy.
     */
    private static final String AUTO_BUY_ON = "1";

    private final BuyContract.View2 view;
    private final ChapterLoader model;
    private BaseBook currentBook;

    /**
     * Unlike the two-argument constructor, this one does not call view.setPresenter, so the view
     * has to be given the presenter some other way.
     */
    public BuyChapterPresenter(BuyContract.View2 view) {
        this.view = view;
        this.model = new ChapterLoader();
    }

    public BuyChapterPresenter(ChapterLoader model, BuyContract.View2 view) {
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void setBook(BaseBook book) {
        this.currentBook = book;
    }

    @Override
    public void requestBuyInfo(int type, String bookId, String chapterId) {
        fetchBuyInfo(type, bookId, chapterId);
    }

    private void fetchBuyInfo(int type, String bookId, String chapterId) {
        model.markPagesStale();
        model.loadPages(
                type, bookId, chapterId,
                new ChapterLoader.LoadCallback<ComicChapterBuyInfoEntity.ComicChapterBuyInfoWrap>() {
                    @Override
                    public void onSuccess(ComicChapterBuyInfoEntity.ComicChapterBuyInfoWrap buyInfoWrap) {
                        // A buy-info entity takes priority over a page list when both are present.
                        // Example: balance 30 against price 50 opens the recharge dialog for "50";
                        // balance 50 opens the buy dialog, because an equal balance counts as
                        // enough.
                        if (buyInfoWrap.getComicChapterBuyInfoEntity() != null) {
                            ComicChapterBuyInfoEntity buyInfo = buyInfoWrap.getComicChapterBuyInfoEntity();
                            int balance = buyInfo.getCurrency_user();
                            int price = buyInfo.getCurrency();
                            if (balance >= price) {
                                view.showBuyDialog(buyInfoWrap.getComicChapterBuyInfoEntity(), "BuySingleChapterDialog");
                            } else {
                                view.showRechargeDialog(String.valueOf(price), "RechargeDialog");
                            }
                        } else if (buyInfoWrap.getChapterPageList() != null
                                && buyInfoWrap.getChapterPageList().size() > 0) {
                            view.showChapterPages(buyInfoWrap.getChapterPageList());
                        } else {
                            view.showNoChapterData();
                        }
                    }

                    @Override
                    public void onError() {
                        view.showNoChapterData();
                        view.hideLoading();
                    }
                }
        );
    }

    /**
     * setBook must have run first, because currentBook is used directly. An empty newAutoBuy
     * changes nothing. Any other value is stored on the book, but only "1" is also saved as
     * auto-buy. In both cases the book goes on the shelf, loading is hidden and the chapters
     * reload.
     */
    @Override
    public void onAutoBuyChanged(int originalAutoBuy, String newAutoBuy) {
        if (!TextUtils.isEmpty(newAutoBuy)) {
            currentBook.setIsAutoBuyNext(newAutoBuy);
            if (AUTO_BUY_ON.equals(newAutoBuy)) {
                saveAutoBuy(currentBook);
            }
            addBookToShelf(currentBook);
            view.hideLoading();
            view.refreshChapters();
        }
    }

    /**
     * The buy dialog closes whether or not the purchase succeeded; only a success adds the book to
     * the shelf.
     */
    @Override
    public void onBuyFinished(boolean buySuccess) {
        if (buySuccess) {
            addBookToShelf(currentBook);
        }
        view.closeBuyDialog();
    }

    /**
     * Starts the same shelf task as isBookOnShelf before the model stores the book.
     */
    public void addBookToShelf(BaseBook book) {
        CommonMethod.startShelfTask(
                MainApplication.getContext(),
                "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER",
                2014004
        );
        model.addToShelf(book);
    }

    private void saveAutoBuy(BaseBook book) {
        model.enableAutoBuy(book);
    }

    @Override
    public boolean isBookOnShelf() {
        CommonMethod.startShelfTask(
                MainApplication.getContext(),
                "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER",
                2014004
        );

        // Returns false when the shelf grid has no adapter yet or no entry matches.
        ShelfAdapter adapter = BookShelfGridFragment.getInstance().getGridAdapter();
        if (adapter != null) {
            for (ShelfInfo info : adapter.getItems()) {
                int infoType = info.getType();
                BaseBook book = info.getBook();
                // type 1 is a group entry; an empty group falls back to the entry's own book below
                if (infoType == 1
                        && info.getGroup() != null
                        && info.getGroup().getBooks() != null) {
                    for (BaseBook groupBook : info.getGroup().getBooks()) {
                        book = groupBook;
                        if (isSameBook(book)) return true;
                    }
                }
                if (isSameBook(book)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A currentBook with an empty type is compared as type "4". Example: currentBook id 7 with no
     * type matches a shelf book with id 7 and type "4", but not one with type "1". A null book or
     * a null currentBook never matches.
     */
    private boolean isSameBook(BaseBook book) {
        if (book != null) {
            int bookId = book.getId();
            String bookType = book.getBookType();
            if (currentBook != null) {
                int currentBookId = currentBook.getId();
                String currentBookType = currentBook.getBookType();
                if (TextUtils.isEmpty(currentBook.getBookType())) {
                    currentBookType = "4";
                }
                if (bookId == currentBookId && currentBookType.equals(bookType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshView() {
        view.hideLoading();
    }
}
