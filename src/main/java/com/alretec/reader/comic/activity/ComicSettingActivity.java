/*
 * Loads the stored reading preferences into the views when created and writes each change back as
 * soon as it is tapped, with no separate save step. onCreate binds the views, sets up the title
 * bar, then loadData reads turn mode and close time through ComicFileUtil and the auto-buy flag
 * through BookInfoMod. Turn mode and close time are chosen in bottom popups that slide in over a
 * translucent placeholder. Picking an option, or releasing a touch on the placeholder above the
 * sliding layout, animates the popup out and hides its container after
 * AppConstants.POPUP_HIDE_DELAY. Leaving through the title bar's left button or the back key sets
 * result 1001 and finishes.
 */
package com.alretec.reader.comic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alretec.reader.R;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.comic.util.ComicCacheConfig.ReadMode;
import com.alretec.reader.comic.util.ComicFileUtil;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.SwitchButton;
import com.alretec.reader.views.TitleBarView;

/**
 * Comic reader settings: turn mode, screen close time and auto-buy of the next chapter
 */
public class ComicSettingActivity extends Activity {

    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    /**
     * 翻页模式矩形
     */
    @BindView(R.id.turn_mode_rlv)
    RelativeLayout turnModeRy;
    /**
     * 关屏时间矩形
     */
    @BindView(R.id.screen_close_rlv)
    RelativeLayout screenCloseRy;
    /**
     * Label on the close-time row; applyCloseTime rewrites it to match the selected option.
     */
    @BindView(R.id.screen_close_time)
    TextView screenCloseTime;
    /**
     * 自动购买下一话矩形
     */
    @BindView(R.id.auto_buy_next_rlv)
    RelativeLayout autoBuyNextRy;
    /**
     * 翻页模式半透明阴影框，点击退出
     */
    @BindView(R.id.comic_setting_turnmode_pop_rlv)
    RelativeLayout comicSettingTurnModePopRy;
    /**
     * 翻页模式占位框
     */
    @BindView(R.id.placeholder_turnmode_tv)
    TextView placeHolderTurnmodeTv;
    /**
     * 翻页模式动画布局
     */
    @BindView(R.id.turnmode_bottom_lnl)
    LinearLayout turnModeBottomLy;
    /**
     * 左右翻页按钮
     */
    @BindView(R.id.turn_mode_changetotb_btn)
    Button turnModeLeftRigthBtn;
    /**
     * 上下翻页按钮
     */
    @BindView(R.id.turn_mode_changetolr_btn)
    Button turnModeUpDownBtn;
    /**
     * 延时关屏半透明阴影框，点击退出
     */
    @BindView(R.id.comic_setting_systime_pop_rlv)
    RelativeLayout comicSettingSysTimePopRy;
    /**
     * 延时关屏占位框
     */
    @BindView(R.id.placeholder_systime_tv)
    TextView placeHolderSysTimeTv;
    /**
     * 延时关屏动画布局
     */
    @BindView(R.id.systime_bottom_lnl)
    LinearLayout sysTimeBotmLy;
    /**
     * 5分钟关屏时间
     */
    @BindView(R.id.five_min_btn)
    Button closeTimeFiveMin;
    /**
     * 15分钟关屏时间
     */
    @BindView(R.id.fifteen_min_btn)
    Button closeTimeFifteenMin;
    /**
     * 30分钟关屏时间
     */
    @BindView(R.id.thirty_min_btn)
    Button closeTimeThirtyMin;
    /**
     * 系统默认关屏时间
     */
    @BindView(R.id.sys_min_btn)
    Button closeTimeSysMin;
    /**
     * 自动购买下一开关
     */
    @BindView(R.id.auto_buy_next_btn)
    SwitchButton autoBuyNextBtn;

    /**
     * Mirrors the switch. It starts false, becomes true only when the loaded book's flag equals
     * "1", and is flipped on each tap.
     */
    private boolean autoBuyNextOn = false;
    /**
     * The current turn mode; refreshTurnModeButtons saves whatever value this holds.
     */
    private ReadMode turnMode;
    /**
     * Read once in loadData and not changed here. Outside scroll mode, it decides whether the
     * left-right button is selected.
     */
    private boolean leftRightModeOn;
    /**
     * loadData overwrites this with the intent extra, which is null when the extra is absent.
     */
    private String comicId = "";
    /**
     * The book record for comicId. It stays null when the id is missing or not numeric or the
     * lookup returns null, and then auto-buy changes are not stored.
     */
    private BaseBook book;
    /**
     * Callers must put the id as a string, because loadData reads it with getStringExtra and
     * parses it as an int.
     */
    public static final String EXTRA_COMIC_ID = "comic_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the platform throws. The
        // fullscreen flag hides the status bar for this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_comic_setting);
        // Binding must come before setupTitleBar and loadData, since both use the bound views.
        ButterKnife.bind(this);
        setupTitleBar();
        loadData();
    }

    private void setupTitleBar() {
        if (titleBar != null) {
            titleBar.setCenterTitle("设置");
            titleBar.setBtnListener(new DialogButtonListener() {

                @Override
                public void btnRightListener(View view) {
                }

                @Override
                public void btnLeftListener(View view) {
                    // Uses the same result code as the back-key path in onKeyDown.
                    setResult(1001);
                    finish();
                }
            });
        }
    }

    private void loadData() {
        comicId = getIntent().getStringExtra(EXTRA_COMIC_ID);
        turnMode = ComicFileUtil.getReadMode(getApplicationContext());
        leftRightModeOn = ComicFileUtil.isLeftRightModeOn(getApplicationContext());
        // This is a code (1, 3, 5 or 7), not a number of minutes; applyCloseTime maps it to a
        // button.
        int closeTime = ComicFileUtil.getScreenCloseTime(getApplicationContext());

        // Both calls also save their value, and applyCloseTime also applies the screen-off
        // timeout, so opening the screen writes back the stored values unchanged.
        refreshTurnModeButtons();
        applyCloseTime(closeTime);

        try {
            // parseInt throws NumberFormatException for a null or non-numeric id. The exception is
            // caught, so the screen still opens with auto-buy off.
            int id = Integer.parseInt(comicId);
            book = BookInfoMod.getInstance().getBookInfo(id, "4");
            if (book != null && "1".equals(book.getIsAutoBuyNext())) {
                autoBuyNextOn = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Runs whichever way the lookup went, so the switch always reflects autoBuyNextOn.
        autoBuyNextBtn.setChecked(autoBuyNextOn);
    }

    /**
     * 刷新翻页模式按钮
     */
    private void refreshTurnModeButtons() {
        // Scroll mode selects the up-down button and clears left-right. Any other mode clears
        // up-down and selects left-right only when leftRightModeOn is set.
        if (ReadMode.SCROLL_MODE == turnMode) {
            turnModeUpDownBtn.setSelected(true);
            turnModeLeftRigthBtn.setSelected(false);
        } else {
            if (leftRightModeOn) {
                turnModeLeftRigthBtn.setSelected(true);
            }
            turnModeUpDownBtn.setSelected(false);
        }
        // Saves on every refresh, including the first one from loadData.
        ComicFileUtil.saveReadMode(getApplicationContext(), turnMode);
    }

    /**
     * 刷新关屏时间按钮
     *
     * @param time 关屏时间标识：1、3、5、7
     */
    private void applyCloseTime(int time) {
        // Example: time 3 selects closeTimeFifteenMin, clears the other three and shows
        // comic_sys_fifteen_min. A value outside 1, 3, 5 and 7 matches no branch, so buttons and
        // label stay unchanged, but the value is still saved and applied below.
        if (1 == time) {
            closeTimeFiveMin.setSelected(true);
            closeTimeFifteenMin.setSelected(false);
            closeTimeThirtyMin.setSelected(false);
            closeTimeSysMin.setSelected(false);
            screenCloseTime.setText(R.string.comic_sys_five_min);
        } else if (3 == time) {
            closeTimeFiveMin.setSelected(false);
            closeTimeFifteenMin.setSelected(true);
            closeTimeThirtyMin.setSelected(false);
            closeTimeSysMin.setSelected(false);
            screenCloseTime.setText(R.string.comic_sys_fifteen_min);
        } else if (5 == time) {
            closeTimeFiveMin.setSelected(false);
            closeTimeFifteenMin.setSelected(false);
            closeTimeThirtyMin.setSelected(true);
            closeTimeSysMin.setSelected(false);
            screenCloseTime.setText(R.string.comic_sys_thirty_min);
        } else if (7 == time) {
            closeTimeFiveMin.setSelected(false);
            closeTimeFifteenMin.setSelected(false);
            closeTimeThirtyMin.setSelected(false);
            closeTimeSysMin.setSelected(true);
            screenCloseTime.setText(R.string.comic_sys_sys_min);
        }
        ComicFileUtil.saveScreenCloseTime(getApplicationContext(), time);
        // Receives the same code that was saved, not a duration.
        CommonMethod.setScreenOffTimeout(time);
    }

    /**
     * 翻页模式布局
     *
     * @param view 翻页模式布局
     */
    @OnClick(R.id.turn_mode_rlv)
    public void onClickTurnMode(View view) {
        showTurnModePopup();
    }

    /**
     * 显示翻页弹窗
     */
    private void showTurnModePopup() {
        if (comicSettingTurnModePopRy != null && placeHolderTurnmodeTv != null && turnModeBottomLy != null) {
            // The bottom layout is made visible before its slide-in animation starts, so the
            // animation can be seen.
            if (turnModeBottomLy.getVisibility() != View.VISIBLE) {
                turnModeBottomLy.setVisibility(View.VISIBLE);
            }
            Animation amp = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
            placeHolderTurnmodeTv.startAnimation(amp);
            Animation translate = AnimationUtils.loadAnimation(this, R.anim.bott_pop_in);
            turnModeBottomLy.startAnimation(translate);
            // The container is shown last, while the placeholder fades in and the bottom layout
            // slides up.
            comicSettingTurnModePopRy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏翻页弹窗
     */
    private void hideTurnModePopup() {
        if (turnModeBottomLy == null || placeHolderTurnmodeTv == null) {
            // do nothing
        } else {
            Animation amp = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
            placeHolderTurnmodeTv.startAnimation(amp);
            Animation translate = AnimationUtils.loadAnimation(this, R.anim.bott_pop_out);
            turnModeBottomLy.startAnimation(translate);
        }
        // Hiding the container is delayed so the fade and slide-out can play. The runnable is
        // posted even when the animations were skipped, and checks for null and visibility only
        // when it runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (comicSettingTurnModePopRy != null && comicSettingTurnModePopRy.getVisibility() == View.VISIBLE) {
                    comicSettingTurnModePopRy.setVisibility(View.GONE);
                }
            }
        }, AppConstants.POPUP_HIDE_DELAY);
    }

    /**
     * 关屏时间
     *
     * @param view 关屏时间布局
     */
    @OnClick(R.id.screen_close_rlv)
    public void onClickScreenClose(View view) {
        showSysTimePopup();
    }

    /**
     * 显示关屏时间弹窗
     */
    private void showSysTimePopup() {
        if (comicSettingSysTimePopRy != null && placeHolderSysTimeTv != null && sysTimeBotmLy != null) {
            if (sysTimeBotmLy.getVisibility() != View.VISIBLE) {
                sysTimeBotmLy.setVisibility(View.VISIBLE);
            }
            Animation amp = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
            placeHolderSysTimeTv.startAnimation(amp);
            Animation translate = AnimationUtils.loadAnimation(this, R.anim.bott_pop_in);
            sysTimeBotmLy.startAnimation(translate);
            comicSettingSysTimePopRy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as hideTurnModePopup, applied to the close-time popup's views.
     */
    private void hideSysTimePopup() {
        if (sysTimeBotmLy == null || placeHolderSysTimeTv == null) {
            // do nothing
        } else {
            Animation amp = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
            placeHolderSysTimeTv.startAnimation(amp);
            Animation translate = AnimationUtils.loadAnimation(this, R.anim.bott_pop_out);
            sysTimeBotmLy.startAnimation(translate);
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (comicSettingSysTimePopRy != null && comicSettingSysTimePopRy.getVisibility() == View.VISIBLE) {
                    comicSettingSysTimePopRy.setVisibility(View.GONE);
                }
            }
        }, AppConstants.POPUP_HIDE_DELAY);
    }

    @OnClick(value = {
            R.id.auto_buy_next_rlv, R.id.auto_buy_next_btn
    })
    public void onClickAutoBuyNext(View v) {
        // The event is reported before the toggle, on every tap of either the row or the switch.
        CommonMethod.reportEvent(this, "cartoonread_automaticpurchase");
        // The flag and the switch change on every tap; saveAutoBuyNext stores the value only when
        // a book was loaded.
        autoBuyNextOn = !autoBuyNextOn;
        saveAutoBuyNext(autoBuyNextOn);
        autoBuyNextBtn.setChecked(autoBuyNextOn);
    }

    /**
     * 保存自动购买下一节设置
     *
     * @param isOpen boolean
     */
    private void saveAutoBuyNext(boolean isOpen) {
        if (book != null) {
            if (isOpen) {
                book.setIsAutoBuyNext("1");
            } else {
                book.setIsAutoBuyNext("0");
            }
            // Passes the string just set on book, "1" for on and "0" for off, together with the
            // book's id.
            BookInfoMod.getInstance().updateBookAutoBuyStatus(book.getId(), "4", book.getIsAutoBuyNext());
        }
    }

    @OnTouch(value = {
            R.id.placeholder_turnmode_tv
    })
    public boolean onTouchPlaceholderTurnModePopup(View view, MotionEvent event) {
        boolean res = false;
        int action = event.getAction();
        if (turnModeBottomLy == null) {
            return res;
        }
        // Compares the touch y, local to the placeholder, with the bottom layout's top. Example:
        // with a top of 900, a release at y 400 closes the popup and a release at 950 does not.
        int y = (int) event.getY();
        int pY = turnModeBottomLy.getTop();
        if (MotionEvent.ACTION_UP == action && y < pY) {
            hideTurnModePopup();
        }
        // Consumes every event once the layout exists, so the placeholder keeps receiving the
        // gesture up to ACTION_UP.
        return true;
    }

    @OnTouch(value = {
            R.id.placeholder_systime_tv
    })
    public boolean onTouchPlaceholderSysTimePopup(View view, MotionEvent event) {
        boolean res = false;
        int action = event.getAction();
        if (sysTimeBotmLy == null) {
            return res;
        }
        int y = (int) event.getY();
        // Same tap-outside rule as the turn-mode placeholder, measured against sysTimeBotmLy.
        int pY = sysTimeBotmLy.getTop();
        if (MotionEvent.ACTION_UP == action && y < pY) {
            hideSysTimePopup();
        }
        return true;
    }

    @OnClick(value = {
            R.id.turn_mode_left_right_ly
    })
    public void onClickTurnModeLeftRight(View view) {
        CommonMethod.reportEvent(this, "cartoonread_leftrightpage");
        // Left-right paging is accepted only when ComicFileUtil reports portrait. Otherwise a
        // toast is shown, and the mode, buttons and popup stay as they are.
        if (!ComicFileUtil.isPortrait(getApplicationContext())) {
            ToastUtil.show("横屏模式下只支持上下翻页");
            return;
        } else {
            turnMode = ReadMode.PAGE_MODE;
        }
        refreshTurnModeButtons();
        hideTurnModePopup();
    }

    @OnClick(value = {
            R.id.turn_mode_up_down_ly
    })
    public void onClickTurnModeUpDown(View view) {
        CommonMethod.reportEvent(this, "cartoonread_updownpage");
        // Scroll mode needs no orientation check, so it is accepted in either orientation.
        turnMode = ReadMode.SCROLL_MODE;
        refreshTurnModeButtons();
        hideTurnModePopup();
    }

    @OnClick(value = {
            R.id.five_min_ly
    })
    public void onClickSysTimeFiveMin(View view) {
        // The four rows pass codes 1, 3, 5 and 7. The popup closes only after the choice has been
        // saved and applied.
        applyCloseTime(1);
        hideSysTimePopup();
    }

    @OnClick(value = {
            R.id.fifteen_min_ly
    })
    public void onClickSysTimeFifteenMin(View view) {
        applyCloseTime(3);
        hideSysTimePopup();
    }

    @OnClick(value = {
            R.id.thirty_min_ly
    })
    public void onClickSysTimeThirtyMin(View view) {
        applyCloseTime(5);
        hideSysTimePopup();
    }

    @OnClick(value = {
            R.id.sys_min_ly
    })
    public void onClickSysTimeSysMin(View view) {
        applyCloseTime(7);
        hideSysTimePopup();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key always returns result 1001 and finishes, matching the title bar's
                // left button.
                setResult(1001);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
