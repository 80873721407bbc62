/*
 * Shows the price breakdown for a batch chapter selection and lets the user confirm the purchase.
 * bindChapterInfo fills the counts, size, prices and balance from a ComicBatchChapterEntity and
 * returns the dialog, so show can be chained after it. show and hide add animations and content
 * visibility on top of BaseDialog's own behaviour, and isShowing reads the content view's
 * visibility. Confirming reports an analytics event, posts a ComicEvent on the default EventBus
 * and hides the dialog; the shade and the close icon only hide it.
 */
package com.alretec.reader.comic.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import org.greenrobot.eventbus.EventBus;

import com.alretec.reader.R;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.comic.entity.ComicBatchChapterEntity;
import com.alretec.reader.util.CommonMethod;

public class BuyBatchChapterDialog extends BaseDialog {

    @BindView(R.id.ll_dialog_buy_layout)
    LinearLayout mLayout;

    @BindView(R.id.tv_batch_shade)
    TextView mBatchDarkArea;

    @BindView(R.id.tv_title)
    TextView mTVTitle;

    @BindView(R.id.tv_close)
    ImageButton mTVClose;

    @BindView(R.id.tv_select_chapter_count)
    TextView mSelectChapterCount;

    @BindView(R.id.tv_select_chapter_size)
    TextView mSelectChaptersSize;

    @BindView(R.id.tv_buy_chapter_count)
    TextView mBuyChapterCount;

    @BindView(R.id.tv_chapter_price_origin)
    TextView mChapterPriceOrigin;

    @BindView(R.id.tv_chapter_price)
    TextView mChapterPrice;

    @BindView(R.id.tv_vip_price_remind)
    TextView mVIPPriceRemind;

    @BindView(R.id.tv_user_currency)
    TextView mUserCurrency;

    @BindView(R.id.bt_go_buy)
    Button mBtGoBuy;

    @BindView(R.id.tv_buy_tips)
    TextView mBuyTips;

    /**
     * The layout inflated in createView; findContentParent does nothing while it is still null.
     */
    private View contentView;

    public BuyBatchChapterDialog(Activity activity) {
        super(activity, "BuyBatchChapterDialog");
        findContentParent();
    }

    private BuyBatchChapterDialog(Activity activity, String tag) {
        super(activity, tag);
        findContentParent();
    }

    @Override
    protected View createView(Activity activity) {
        this.contentView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_buy_chapter_batch, null);
        return this.contentView;
    }

    private void findContentParent() {
        // Attaches the content once, hidden, then binds the fields and sets the title. A second
        // call rebinds without adding the view again.
        if (this.contentParent != null && this.contentView != null) {
            if (this.contentParent.indexOfChild(this.contentView) == -1) {
                this.contentParent.addView(this.contentView);
                this.contentView.setVisibility(View.GONE);
            }
            ButterKnife.bind(this, this.contentView);
            mTVTitle.setText("批量下载");
        }
    }

    @Override
    public void show() {
        // The superclass show runs first; the shade then fades in while the content slides up and
        // becomes visible.
        super.show();
        Animation fadeIn = AnimationUtils.loadAnimation(this.activity, R.anim.alpha_in);
        mBatchDarkArea.startAnimation(fadeIn);

        Animation slideIn = AnimationUtils.loadAnimation(this.activity, R.anim.slide_up_in);
        this.contentView.startAnimation(slideIn);
        this.contentView.setVisibility(View.VISIBLE);

        this.shown = true;
    }

    @Override
    public void hide() {
        super.hide();
        // Hides the content immediately, with no exit animation here.
        this.contentView.setVisibility(View.GONE);
        this.shown = false;
    }

    //不让事件穿透框
    @OnTouch(R.id.ll_dialog_buy_layout)
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    //go buy
    @OnClick(R.id.bt_go_buy)
    public void goBuy(View v) {

        // Reports the confirm event and posts ComicEvent 10006; the dialog itself makes no
        // purchase call.
        CommonMethod.reportEvent(this.activity, "download_batch_confirmpurchase");
        EventBus.getDefault().post(new ComicEvent(10006));

        hide();

    }

    @OnClick({R.id.tv_close, R.id.tv_batch_shade})
    public void closeDialog(View v) {
        hide();
    }

    public BuyBatchChapterDialog bindChapterInfo(ComicBatchChapterEntity entity) {


        String currency, currencyUser, currencyOrigin, discountNum, discountDesc;
        currency = entity.getCurrency();
        currencyUser = entity.getCurrency_user();
        currencyOrigin = entity.getCurrency_origin();
        discountNum = entity.getDiscount_num();
        discountDesc = entity.getDiscount_desc();


        // Discount pricing is used when the origin price, discount price and discount text are all
        // present; otherwise the plain price is used. In both cases the price views update only
        // when the balance covers the price. With balance 30 and discount 20, the struck-through
        // origin, the 20 and the text are shown; with balance 10 they keep their earlier content.
        // Each compared value must parse as an integer, or parseInt throws NumberFormatException.
        if (!TextUtils.isEmpty(currencyOrigin) && !TextUtils.isEmpty(discountNum) && !TextUtils.isEmpty(discountDesc)) {
            if (Integer.parseInt(currencyUser) >= Integer.parseInt(discountNum)) {
                mChapterPriceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //实现给textview加删除线的效果
                mChapterPriceOrigin.setText(currencyOrigin + "桐币");
                mChapterPrice.setText(discountNum + "桐币");
                mVIPPriceRemind.setText(discountDesc);
            }
        } else if (Integer.parseInt(currencyUser) >= Integer.parseInt(currency)) {
            mChapterPriceOrigin.setVisibility(View.GONE);
            mVIPPriceRemind.setVisibility(View.GONE);
            mChapterPrice.setText(currency + "桐币");
        }

        mSelectChapterCount.setText(entity.getNum_all());


        // The size is divided by 1048576 (1024 × 1024) and shown with two decimals, so 5767168
        // shows as 5.50.
        String sizeText = String.format("大小：%.2fM", Integer.parseInt(entity.getSize()) / 1048576F);
        mSelectChaptersSize.setText(sizeText);

        mBuyChapterCount.setText(entity.getNum_vip());

        mUserCurrency.setText(currencyUser);

        // The free and already-bought counts are wrapped in font tags coloured from the c_cf573f
        // string resource, then rendered by Html.fromHtml.
        String tips = "其中免费章节<font color='" + this.activity.getString(R.string.c_cf573f) + "'>" + entity.getNum_free() + "</font>话，已购买<font color='" + this.activity.getString(R.string.c_cf573f) + "'>" + entity.getNum_buy()
                + "</font>话，免费章节及已购买章节不会扣费。";

        mBuyTips.setText(Html.fromHtml(tips));

        return this;
    }

    @Override
    public boolean isShowing() {
        // VISIBLE counts as showing, and GONE or a null content view as not showing. Only other
        // states, such as INVISIBLE, defer to BaseDialog.
        boolean showing = false;
        if (this.contentView != null) {
            if (this.contentView.getVisibility() == View.VISIBLE) {
                showing = true;
            } else if (this.contentView.getVisibility() != View.GONE) {
                showing = super.isShowing();
            }
        }
        return showing;
    }

}
