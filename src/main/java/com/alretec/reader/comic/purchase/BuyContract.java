/*
 * Defines the contract between the chapter purchase presenter and its view. The view asks for buy
 * info and reports auto-buy and purchase results, and the presenter answers by choosing which
 * dialog, page list or empty state the view shows.
 */
package com.alretec.reader.comic.purchase;

import com.alretec.reader.bookinfo.BookDownloadInfo;
import com.alretec.reader.comic.entity.ComicChapterBuyInfoEntity;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.search.BasePresenter;
import com.alretec.reader.search.BaseView;

import java.util.ArrayList;

public interface BuyContract {

    interface Presenter extends BasePresenter {

        void setBook(BaseBook book);

        void requestBuyInfo(int type, String bookId, String chapterId);

        boolean isBookOnShelf();

        void onAutoBuyChanged(int originalAutoBuy, String newAutoBuy);

        void onBuyFinished(boolean buySuccess);
    }

    interface View2 extends BaseView<Presenter> {

        void showLoading();

        void hideLoading();

        void refreshChapters();

        /**
         * tag names the dialog: BuyChapterPresenter passes "BuySingleChapterDialog" here and
         * "RechargeDialog" to showRechargeDialog.
         */
        void showBuyDialog(ComicChapterBuyInfoEntity buyInfo, String tag);

        void showRechargeDialog(String amount, String tag);

        void showChapterPages(ArrayList<BookDownloadInfo> pages);

        void showNoChapterData();

        void closeBuyDialog();
    }

}
