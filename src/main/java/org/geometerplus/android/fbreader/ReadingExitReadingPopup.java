/*
 * Asks whether to add the book being read to the bookshelf when the reader leaves, shown as a
 * bottom popup. createControlPanel inflates the layout once per activity and wires the buttons.
 * show_ and hide_ play fade and slide animations; hide_ removes the window after a fixed delay.
 * The confirm button saves the book with its open time and current chapter as a bookshelf entry,
 * stores the reading position, and runs cancelMenu. The decline button runs cancelMenu without
 * saving, and the close button or a tap on the dim layer only closes the popup.
 */
package org.geometerplus.android.fbreader;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.SystemUiUtils;
import com.alretec.reader.util.ToastUtil;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * FBReader退出阅读界面的弹框
 */
class ReadingExitReadingPopup extends ButtonsPopupPanel {

    /**
     * Key the popup framework uses to find this panel.
     */
    final static String ID = "control_show_read_exit_popup";

    private ImageButton mImageButton;//返回按钮
    private LinearLayout mPopLayout;
    private TextView mTvZZ;
    /**
     * Holds the confirm button at index 0 and the decline button at index 1; initView fills both
     * before initData attaches listeners.
     */
    private Button[] mBtns = new Button[2];

    ReadingExitReadingPopup(FBReaderApp fbreader) {
        super(fbreader);
        this.mFbReaderApp = fbreader;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void show_() {
        super.show_();
        // If the activity is set not to show the status bar, the bar is hidden again while the
        // popup is shown.
        if (mActivity != null && !mActivity.getShowStatusBarFlag()) {
            SystemUiUtils.hideStatusBar(mActivity.getWindow());
        }
        // These views are not null-checked, so show_ and hide_ must only run after
        // createControlPanel has inflated the layout.
        Animation anm = AnimationUtils.loadAnimation(mActivity, R.anim.popup_fade_in);
        mTvZZ.startAnimation(anm);
        Animation anm1 = AnimationUtils.loadAnimation(mActivity, R.anim.popup_navigation_view_show);
        mPopLayout.startAnimation(anm1);
    }

    @Override
    protected void hide_() {
        Animation anm = AnimationUtils.loadAnimation(mActivity, R.anim.popup_fade_out);
        mTvZZ.startAnimation(anm);
        Animation anm1 = AnimationUtils.loadAnimation(mActivity, R.anim.popup_navigation_view_hide);
        mPopLayout.startAnimation(anm1);

        // The window is removed after AppConstants.POPUP_HIDE_DELAY so the closing animations can
        // finish first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myWindow != null) {
                    myWindow.hide();//因为有动画所以要延迟隐藏
                }
            }
        }, AppConstants.POPUP_HIDE_DELAY);
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        // Built once per activity; calling again with the same activity keeps the existing window.
        if (myWindow != null && activity == myWindow.getActivity()) {
            return;
        }

        mActivity = activity;

        final CustomPopupWindow.Location location = CustomPopupWindow.Location.BottomTopMenu;
        myWindow = new CustomPopupWindow(
                activity, root, location
        );

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View buyExitPopupView = inflater.inflate(R.layout.buy_book_popup, myWindow, false);
        myWindow.addView(buyExitPopupView);

        initView(buyExitPopupView);
        initData();
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root, Object... objs) {
        // Extra arguments are ignored because this popup shows no data.
        createControlPanel(activity, root);
    }

    private void initView(View view) {
        mImageButton = (ImageButton) view.findViewById(R.id.buy_exit_reading_cancle_button);
        mBtns[0] = (Button) view.findViewById(R.id.buy_exit_reading_confirm_buti);
        mBtns[1] = (Button) view.findViewById(R.id.buy_exit_reading_cancel_buti);
        mTvZZ = (TextView) view.findViewById(R.id.buy_exit_reading_zz);
        mPopLayout = (LinearLayout) view.findViewById(R.id.buy_exit_reading_popup);
    }

    private void initData() {
        // A single listener serves all three buttons and picks the action by view ID.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.buy_exit_reading_cancle_button:
                        CommonMethod.reportEvent(MainApplication.getContext(), "try_add_close");
                        Application.hideActivePopup();
                        break;
                    case R.id.buy_exit_reading_confirm_buti:
                        // When offline, the confirm choice is reported and a message shown, and
                        // the book is not added. The popup just closes.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            CommonMethod.reportEvent(MainApplication.getContext(), "try_add_yes");
                            ToastUtil.show(ErrorCodes.MESSAGES.get(100000));
                            Application.hideActivePopup();
                            return;
                        }

                        // The book record is changed in place and then set back on the reader book
                        // before saving.
                        BaseBook basebook = mActivity.reader2345Book.getBasebook();

                        // The open time is stored as a string of epoch milliseconds.
                        basebook.setOpenTime(System.currentTimeMillis() + "");

                        // The chapter ID is updated only when the model and its book reader exist;
                        // otherwise the record keeps its earlier chapter.
                        if (mFbReaderApp != null && mFbReaderApp.Model != null && mFbReaderApp.Model.getBookReader2FB() != null) {
                            basebook.setChapterID(mFbReaderApp.Model.getBookReader2FB().getChapterId());
                        }

                        mActivity.reader2345Book.setBook(basebook);

                        Logger.debug("zzy", "book:" + basebook);

                        // 加入书架
                        mActivity.reader2345Book.saveProgress(true);

                        // Position is stored after the bookshelf save, and only then is cancelMenu
                        // run.
                        mFbReaderApp.storePosition();

                        // Both the confirm and decline paths end with the same cancelMenu action,
                        // with argument true.
                        Application.runAction("cancelMenu", "cancelMenu", true);
                        ToastUtil.show("已加入到书架");
                        break;
                    case R.id.buy_exit_reading_cancel_buti:
                        CommonMethod.reportEvent(MainApplication.getContext(), "try_add_no");
                        Application.runAction("cancelMenu", "cancelMenu", true);
                        break;
                }
            }
        };

        for (int i = 0; i < mBtns.length; i++) {
            mBtns[i].setOnClickListener(l);
        }
        mImageButton.setOnClickListener(l);

        // Any touch on the dim layer closes the popup and is consumed.
        mTvZZ.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Application.hideActivePopup();
                return true;
            }
        });
        // A null click listener still makes the panel clickable, so taps inside it do not reach
        // the dim layer.
        mPopLayout.setOnClickListener(null);
    }

}
