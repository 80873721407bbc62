/*
 * Bottom reader control panel for changing font size, line spacing, background theme (with a
 * matching screen brightness) and the page-turning animation, with the current choice in each
 * group highlighted. createControlPanel builds the window once per activity, initView stores the
 * widgets in index-ordered arrays, and initData reads the current options and attaches the
 * listeners. Each click runs a named action on the app and then calls the matching setup method,
 * which re-reads the stored option and redraws the highlight. show_ and hide_ add slide
 * animations, and hide_ delays the real hide so the exit animation can play.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.read.FontSettingActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.Logger;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.application.ZLKeyBindings;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Registered under ID; panel state lives in the view arrays below and in the shared reader
 * options, not in this object.
 */
class TypeFacePopup extends ButtonsPopupPanel {
    private static final String TAG = "TypeFacePopup";
    final static String ID = "control_font_size";

    /**
     * Holds the live base-style font size option rather than a copy, so reading getValue right
     * after an increase or decrease action gives the new size.
     */
    private ZLIntegerRangeOption mOption; // 字体大小选项
    private TextView mSizeTv;
    /**
     * Cached line spacing used only to choose which spacing button is highlighted; clicks set it
     * directly instead of reading the option back.
     */
    private int mLineSpaceSize; // 行间距
    private TextView mEmptyMidContentTv; // 中部空白区域，触摸时隐藏面板

    /** 背景色选项 */
    private final String[] mBgs = new String[]{
            "wallpapers/default.jpg",
            "wallpapers/eye.png",
            "wallpapers/fresh.png",
            "wallpapers/yellow.png",
            "wallpapers/back.png"
    };

    /**
     * Index order matters: setupTypeFacePopup treats 2, 3 and 4 as the small, middle and large
     * spacing buttons.
     */
    private ImageButton[] mIBtns = new ImageButton[5];// -/+/小间距/中间距/大间距
    /**
     * Position i here pairs with mBgs[i] when setupSwitchBGPopup picks the selected image.
     */
    private ImageButton[] mBgIBtns = new ImageButton[5];// 默认/护眼/清新/淡黄/夜间

    /**
     * 覆盖、平移、仿真、上下翻页
     */
    private TextView[] pageTurningView = new TextView[4];
    private TextView mFontSettingView; // 字体设置
    /**
     * Typed reference kept so ViewOptions and PageTurningOptions can be read without casting the
     * generic application.
     */
    private FBReaderApp mFbReaderApp;

    TypeFacePopup(FBReaderApp fbreader) {
        super(fbreader);
        mFbReaderApp = fbreader;
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * Starts the exit animation only when both activity and window exist, then hides the window
     * after AppConstants.POPUP_HIDE_DELAY.
     */
    @Override
    protected void hide_() {
        if (mActivity != null && myWindow != null) {
            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.pop_out_bottom);
            myWindow.startAnimation(anim);
        }
        // new Handler() binds to the calling thread's Looper, so the delayed hide runs on the same
        // (UI) thread; the runnable checks myWindow again because it runs later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myWindow != null) {
                    myWindow.hide();
                }
            }
        }, AppConstants.POPUP_HIDE_DELAY);
    }

    /**
     * Hides the window at once with View.GONE, with no animation and no delay.
     */
    private void hide() {
        if (myWindow != null) {
            myWindow.setVisibility(View.GONE);
        }
    }

    /**
     * Needs myWindow and mActivity from createControlPanel; unlike hide_ it has no null check.
     */
    private void show() {
        Animation anim = AnimationUtils.loadAnimation(mActivity,
                R.anim.pop_in_from_bottom);
        myWindow.startAnimation(anim);
    }

    @Override
    protected void show_() {
        super.show_();
        show();
        // Re-syncs the background highlight on every show, since the wallpaper option can change
        // while the panel is hidden.
        setupSwitchBGPopup(); // 重新设置背景色面板
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        // Rebuilds only when there is no window yet or the activity changed, so the same activity
        // reuses its inflated views and listeners across shows.
        if (myWindow == null || activity != myWindow.getActivity()) {
            mActivity = activity;

            myWindow =
                    new CustomPopupWindow(activity, root, CustomPopupWindow.Location.BottomTopMenu);
            LayoutInflater mInflater = activity.getLayoutInflater();
            // Inflated with attachToRoot false and then added by hand, so the layout params come
            // from myWindow without attaching twice.
            View mContentView = mInflater.inflate(
                    R.layout.read_control_typefac_view,
                    myWindow, false);
            myWindow.addView(mContentView);
            // initView must run first: initData sets text and listeners on the views it finds.
            initView(mContentView);
            initData();
        }
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root, Object... args) {
        // The extra arguments are ignored; this overload builds the same panel.
        createControlPanel(activity, root);
    }

    /**
     * Every id must exist in read_control_typefac_view; a missing one leaves a null slot that the
     * listener loops in initData would dereference.
     */
    private void initView(View mContentView) {
        mEmptyMidContentTv = (TextView) mContentView.findViewById(R.id.read_bottom_view);
        mSizeTv = (TextView) mContentView.findViewById(R.id.font_size_content);
        mIBtns[0] = (ImageButton) mContentView.findViewById(R.id.font_minus);
        mIBtns[1] = (ImageButton) mContentView.findViewById(R.id.font_plus);
        mIBtns[2] = (ImageButton) mContentView.findViewById(R.id.smallLineSpace);
        mIBtns[3] = (ImageButton) mContentView.findViewById(R.id.midLineSpace);
        mIBtns[4] = (ImageButton) mContentView.findViewById(R.id.largeLineSpace);

        mBgIBtns[0] = (ImageButton) mContentView.findViewById(R.id.bg_default);
        mBgIBtns[1] = (ImageButton) mContentView.findViewById(R.id.bg_by_light);
        mBgIBtns[2] = (ImageButton) mContentView.findViewById(R.id.bg_by_fresh);
        mBgIBtns[3] = (ImageButton) mContentView.findViewById(R.id.bg_yellowish);
        mBgIBtns[4] = (ImageButton) mContentView.findViewById(R.id.bg_night);

        pageTurningView[0] = (TextView) mContentView.findViewById(R.id.cover);
        pageTurningView[1] = (TextView) mContentView.findViewById(R.id.smooth);
        pageTurningView[2] = (TextView) mContentView.findViewById(R.id.real);
        pageTurningView[3] = (TextView) mContentView.findViewById(R.id.up_down);

        mFontSettingView = (TextView) mContentView.findViewById(R.id.font_setting);
    }

    private void initData() {
        // Read once at build time; later spacing clicks update the field directly.
        mLineSpaceSize =
                mFbReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption
                        .getValue();// 获取当前行间距
        mOption =
                mFbReaderApp
                        .ViewOptions
                        .getTextStyleCollection()
                        .getBaseStyle().FontSizeOption;// 获取当前字体大小
        mSizeTv.setText(mOption.getValue() + "");

        // Each case sets brightness for the target color profile, reports the event, runs the
        // theme action and saves bg_index before the shared refresh at the end.
        OnClickListener bgClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bg_default:// 默认
                        // The profile name passed here picks the brightness branch; only
                        // "defaultDark" takes the night settings.
                        adjustBrightness("defaultLight");
                        CommonMethod.reportEvent(mActivity, "read_setting_default");
                        Application.runAction("day");
                        // bg_index values written by this listener are 0 default, 1 eye, 2 fresh,
                        // 4 yellowish and 3 night, so they do not follow the mBgs order for the
                        // last two.
                        MainApplication.getSharePrefer().edit().putInt("bg_index", 0)
                                .commit();
                        CommonMethod.setBgValue("defaultLight");
                        break;
                    case R.id.bg_by_light:// 护眼
                        adjustBrightness("defaultEye");
                        CommonMethod.reportEvent(mActivity, "read_setting_eye");
                        Application.runAction("eye");
                        MainApplication.getSharePrefer().edit().putInt("bg_index", 1)
                                .commit();
                        CommonMethod.setBgValue("defaultEye");
                        break;
                    case R.id.bg_by_fresh:// 清新
                        adjustBrightness("defaultByFresh");
                        CommonMethod.reportEvent(mActivity, "read_setting_fresh");
                        Application.runAction("by_fresh");
                        MainApplication.getSharePrefer().edit().putInt("bg_index", 2)
                                .commit();
                        CommonMethod.setBgValue("defaultByFresh");
                        break;
                    case R.id.bg_yellowish:// 淡黄
                        adjustBrightness("defaultYellow");
                        CommonMethod.reportEvent(mActivity, "read_setting_yellowish");
                        Application.runAction("yellowish");
                        MainApplication.getSharePrefer().edit().putInt("bg_index", 4)
                                .commit();
                        CommonMethod.setBgValue("defaultYellow");
                        break;
                    case R.id.bg_night:// 夜间
                        adjustBrightness("defaultDark");
                        CommonMethod.reportEvent(mActivity, "read_setting_night");
                        Application.runAction("night");
                        MainApplication.getSharePrefer().edit().putInt("bg_index", 3)
                                .apply();
                        break;
                }
                // Runs after the action, so the highlight reflects the wallpaper that action
                // stored.
                setupSwitchBGPopup();
            }
        };

        // Shared by the five spacing and size buttons and the font setting entry; every branch
        // ends at the spacing highlight refresh.
        OnClickListener fontClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.font_minus:// 减
                        CommonMethod.reportEvent(mActivity, "read_fontsize-");
                        Application.runAction("decreaseFont");
                        // Read after the action so the label shows the size it produced, not the
                        // old one.
                        mSizeTv.setText(mOption.getValue() + "");
                        Logger.debug("pre value:" + mOption.getValue());
                        // Every change that alters text layout here resets the view widget and
                        // then sets the repaint flag, so pages are redrawn with the new metrics.
                        mActivity.getViewWidget().reset();
                        mActivity.shouldRepaintAfterResetAnimationMode(true);
                        break;
                    case R.id.font_plus:// 加
                        CommonMethod.reportEvent(mActivity, "read_fontsize+");
                        Application.runAction("increaseFont");
                        mSizeTv.setText(mOption.getValue() + "");
                        mActivity.getViewWidget().reset();
                        mActivity.shouldRepaintAfterResetAnimationMode(true);
                        break;
                    case R.id.smallLineSpace:// 小间距
                        CommonMethod.reportEvent(mActivity, "read_setting_lineS");
                        // Set before the action so the refresh at the end of onClick highlights
                        // the chosen button without reading the option back.
                        mLineSpaceSize = ZLTextBaseStyle.LineSpaceArray[0];
                        Application.runAction("control_line_space_small");
                        mActivity.getViewWidget().reset();
                        mActivity.shouldRepaintAfterResetAnimationMode(true);
                        break;
                    case R.id.midLineSpace:// 中间距
                        CommonMethod.reportEvent(mActivity, "read_setting_lineM");
                        mLineSpaceSize = ZLTextBaseStyle.LineSpaceArray[1];
                        Application.runAction("control_line_space_mid");
                        mActivity.getViewWidget().reset();
                        mActivity.shouldRepaintAfterResetAnimationMode(true);
                        break;
                    case R.id.largeLineSpace:// 大间距
                        CommonMethod.reportEvent(mActivity, "read_setting_lineL");
                        mLineSpaceSize = ZLTextBaseStyle.LineSpaceArray[2];
                        Application.runAction("control_line_space_large");
                        mActivity.getViewWidget().reset();
                        mActivity.shouldRepaintAfterResetAnimationMode(true);
                        break;
                    case R.id.font_setting:// 字体设置
                        CommonMethod.reportEvent(mActivity, "read_setting_font");
                        // The popup is closed before FontSettingActivity opens; its result comes
                        // back to the activity under request code 999.
                        if (Application != null) {
                            Application.hideActivePopup();
                        }
                        Intent intent = new Intent();
                        intent.setClass(mActivity, FontSettingActivity.class);
                        mActivity.startActivityForResult(intent, 999);
                        break;
                    default:
                        break;
                }
                // Also runs for size and font setting clicks; there it redraws the same spacing
                // highlight, because mLineSpaceSize is unchanged.
                setupTypeFacePopup(mLineSpaceSize);
            }
        };

        OnClickListener pageTurnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The previous mode is read before switching because leaving the up-down mode
                // needs a widget reset and repaint, while moving among slide, shift and curl does
                // not.
                ZLView.CustomAnimation lastType = ZLApplication.Instance().getCurrentView().getCustomAnimationType();
                // Example: going from updown to curl gives true, so reset, switch, repaint flag
                // and repaint all run; going from slide to curl gives false and only the action
                // runs.
                boolean isResetBitmap = (lastType == ZLView.CustomAnimation.updown ? true : false);
                Logger.info(TAG,"lastType：" + lastType +"___need to draw new Bitmap isResetBitmap：" + isResetBitmap);

                switch (v.getId()) {
                    case R.id.cover:// 覆盖
                        CommonMethod.reportEvent(mActivity, "read_coverpage");
                        if (isResetBitmap) {
                            mActivity.getViewWidget().reset();
                        }

                        // The animation enum is passed as the action argument; the highlight later
                        // reads it back from PageTurningOptions.
                        mFbReaderApp.runAction("control_switch_page_animation_action",
                                ZLView.CustomAnimation.slide);
                        if (isResetBitmap) {
                            mActivity.shouldRepaintAfterResetAnimationMode(true);
                            mActivity.getViewWidget().repaint();
                        }
                        break;
                    case R.id.smooth:// 平移
                        CommonMethod.reportEvent(mActivity, "read_smoothingpage");
                        if (isResetBitmap) {
                            mActivity.getViewWidget().reset();
                        }
                        mFbReaderApp.runAction("control_switch_page_animation_action",
                                ZLView.CustomAnimation.shift);
                        if (isResetBitmap) {
                            mActivity.shouldRepaintAfterResetAnimationMode(true);
                            mActivity.getViewWidget().repaint();
                        }
                        break;
                    case R.id.real:// 仿真
                        CommonMethod.reportEvent(mActivity, "read_realpage");
                        if (isResetBitmap) {
                            mActivity.getViewWidget().reset();
                        }
                        mFbReaderApp.runAction("control_switch_page_animation_action",
                                ZLView.CustomAnimation.curl);
                        if (isResetBitmap) {
                            mActivity.shouldRepaintAfterResetAnimationMode(true);
                            mActivity.getViewWidget().repaint();
                        }
                        break;
                    // Unlike the other cases this always prepares the widget for scroll mode and
                    // repaints, whatever the previous mode was.
                    case R.id.up_down:// 上下翻页
                        CommonMethod.reportEvent(mActivity, "read_updownpage");
                        mFbReaderApp.runAction("control_switch_page_animation_action",
                                ZLView.CustomAnimation.updown);

                        ZLKeyBindings mZLKeyBindings = new ZLKeyBindings();
                        mZLKeyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "none");
                        mZLKeyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "none");

                        ((ZLAndroidWidget) mActivity.getViewWidget()).resetForScrollMode();

                        mActivity.getViewWidget().repaint();
                        break;
                    // Any other id is handled like cover and selects slide.
                    default:// 默认为滑动
                        CommonMethod.reportEvent(mActivity, "read_coverpage");
                        if (isResetBitmap) {
                            mActivity.getViewWidget().reset();
                        }
                        mFbReaderApp.runAction("control_switch_page_animation_action",
                                ZLView.CustomAnimation.slide);
                        if (isResetBitmap) {
                            mActivity.shouldRepaintAfterResetAnimationMode(true);
                            mActivity.getViewWidget().repaint();
                        }
                        break;
                }
                // Re-reads CustomAnimation_2, so the highlight follows what the action stored
                // rather than which view was clicked.
                setupPageTurningPopup();
            }
        };
        OnTouchListener emptyOnTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Application is null-checked before closing the active popup.
                if (Application != null) {
                    Application.hideActivePopup();
                }
                return false;
            }
        };
        // 触摸空白处隐藏面板，事件继续下发到底部
        mEmptyMidContentTv.setOnTouchListener(emptyOnTouchListener);

        // The three loops cover every array slot, so the arrays must be completely filled by
        // initView first.
        for (int i = 0; i < mIBtns.length; i++) {
            mIBtns[i].setOnClickListener(fontClickListener);
        }
        // Font setting shares the font listener so its click also closes the panel and ends in the
        // same refresh.
        mFontSettingView.setOnClickListener(fontClickListener);
        for (int i = 0; i < mBgIBtns.length; i++) {
            mBgIBtns[i].setOnClickListener(bgClickListener);
        }
        for (int i = 0; i < pageTurningView.length; i++) {
            pageTurningView[i].setOnClickListener(pageTurnClickListener);
        }

        // Initial sync of all three groups with the stored options when the panel is first built.
        setupTypeFacePopup(mLineSpaceSize);
        setupSwitchBGPopup();
        setupPageTurningPopup();
    }

    /** 刷新字体面板中的行间距选中状态 */
    private void setupTypeFacePopup(int lineSpaceSize) {
        Logger.debug("setup type face");
        mIBtns[2].setImageResource(R.drawable.font_space_small_normal);
        mIBtns[2].setBackgroundResource(R.drawable.bg_transparent);

        mIBtns[3].setImageResource(R.drawable.font_space_middle_normal);
        mIBtns[3].setBackgroundResource(R.drawable.bg_transparent);

        mIBtns[4].setImageResource(R.drawable.font_space_large_normal);
        mIBtns[4].setBackgroundResource(R.drawable.bg_transparent);

        if (lineSpaceSize == ZLTextBaseStyle.LineSpaceArray[0]) {// 小
            mIBtns[2].setImageResource(R.drawable.font_space_small_sel);
            mIBtns[2].setBackgroundResource(R.drawable.click_bg_selected);

        } else if (lineSpaceSize == ZLTextBaseStyle.LineSpaceArray[1]) {// 中
            mIBtns[3].setImageResource(R.drawable.font_space_middle_sel);
            mIBtns[3].setBackgroundResource(R.drawable.click_bg_selected);
        } else if (lineSpaceSize == ZLTextBaseStyle.LineSpaceArray[2]) {// 大
            mIBtns[4].setImageResource(R.drawable.font_space_large_sel);
            mIBtns[4].setBackgroundResource(R.drawable.click_bg_selected);
        } else {// 其他
            mIBtns[3].setImageResource(R.drawable.font_space_middle_sel);
            mIBtns[3].setBackgroundResource(R.drawable.click_bg_selected);
        }
    }

    /** 切换背景色弹出面板 */
    private void setupSwitchBGPopup() {
        mBgIBtns[0].setImageResource(R.drawable.default_normal);
        mBgIBtns[1].setImageResource(R.drawable.by_light_normal);
        mBgIBtns[2].setImageResource(R.drawable.by_fresh_normal);
        mBgIBtns[3].setImageResource(R.drawable.yellowish_normal);
        mBgIBtns[4].setImageResource(R.drawable.night_normal);

        if (mFbReaderApp != null && mActivity != null) {
            String bg = mFbReaderApp.ViewOptions.getColorProfile().WallpaperOption.getValue();
            if (bg.equals(mBgs[0])) {// 默认
                mBgIBtns[0].setImageResource(R.drawable.default_sel);
            } else if (bg.equals(mBgs[1])) {// 护眼
                mBgIBtns[1].setImageResource(R.drawable.by_light_sel);
            } else if (bg.equals(mBgs[2])) {// 清新
                mBgIBtns[2].setImageResource(R.drawable.by_fresh_sel);
            } else if (bg.equals(mBgs[3])) {// 淡黄
                mBgIBtns[3].setImageResource(R.drawable.yellowish_sel);
            } else if (bg.equals(mBgs[4])) {// 夜间
                mBgIBtns[4].setImageResource(R.drawable.night_sel);
            } else {
                mBgIBtns[0].setImageResource(R.drawable.default_sel);
            }
        } else {
            // Without the app or activity the option cannot be read, so default is shown as
            // selected.
            mBgIBtns[0].setImageResource(R.drawable.default_sel);
        }
    }

    /** 切换翻页弹出面板 */
    private void setupPageTurningPopup() {
        if (mFbReaderApp != null && mActivity != null) {
            pageTurningView[0].setTextColor(mActivity.getResources().getColor(
                    R.color.read_more_txt_color));
            pageTurningView[1].setTextColor(mActivity.getResources().getColor(
                    R.color.read_more_txt_color));
            pageTurningView[2].setTextColor(mActivity.getResources().getColor(
                    R.color.read_more_txt_color));
            pageTurningView[3].setTextColor(mActivity.getResources().getColor(
                    R.color.read_more_txt_color));

            pageTurningView[0].setBackgroundResource(R.drawable.bg_transparent);
            pageTurningView[1].setBackgroundResource(R.drawable.bg_transparent);
            pageTurningView[2].setBackgroundResource(R.drawable.bg_transparent);
            pageTurningView[3].setBackgroundResource(R.drawable.bg_transparent);

            // Mapping from option to entry: curl to real (2), shift to smooth (1), slide to cover
            // (0), updown to up_down (3), and any other value to cover.
            ZLView.CustomAnimation pageTurn =
                    mFbReaderApp.PageTurningOptions.CustomAnimation_2.getValue();

            if (pageTurn == ZLView.CustomAnimation.curl) {

                pageTurningView[2].setTextColor(mActivity.getResources().getColor(
                        R.color.control_page_turn_txt_select));
                pageTurningView[2].setBackgroundResource(R.drawable.click_bg_selected);
            } else if (pageTurn == ZLView.CustomAnimation.shift) {
                pageTurningView[1].setTextColor(mActivity.getResources().getColor(
                        R.color.control_page_turn_txt_select));
                pageTurningView[1].setBackgroundResource(R.drawable.click_bg_selected);
            } else if (pageTurn == ZLView.CustomAnimation.slide) {
                pageTurningView[0].setTextColor(mActivity.getResources().getColor(
                        R.color.control_page_turn_txt_select));
                pageTurningView[0].setBackgroundResource(R.drawable.click_bg_selected);
            } else if (pageTurn == ZLView.CustomAnimation.updown) {
                pageTurningView[3].setTextColor(mActivity.getResources().getColor(
                        R.color.control_page_turn_txt_select));
                pageTurningView[3].setBackgroundResource(R.drawable.click_bg_selected);
            } else {
                pageTurningView[0].setTextColor(mActivity.getResources().getColor(
                        R.color.control_page_turn_txt_select));
                pageTurningView[0].setBackgroundResource(R.drawable.click_bg_selected);
            }
        }
    }

    /**
     * The profile name argument wins over the stored ColorProfileName whenever it is non-empty.
     */
    private void adjustBrightness(String prefValue) { // 调节亮度
        String bg =
                mFbReaderApp.ViewOptions.ColorProfileName.getValue();
        if (!TextUtils.isEmpty(prefValue)) {
            bg = prefValue;
        }
        // The night profile uses its own switch and level (is_sys_night_brightness,
        // nightBrightnessOption); every other profile uses is_sys_brightness and brightnessOption.
        if (bg.equals("defaultDark")) {// 夜间
            // The switch defaults to true when never saved, so brightness is reset until the user
            // turns it off.
            if (MainApplication.getSharePrefer().getBoolean("is_sys_night_brightness", true)) {
                DensityUtil.resetBrightness(mActivity);
            } else {
                int sysBrightness = DensityUtil.getInstance().nightBrightnessOption.getValue();

                Logger.info(TAG, "brightnessLevel：" + sysBrightness);
                // A stored level of 0 also means reset; for example is_sys_night_brightness false
                // with a level of 0 resets, and a level of 120 calls setBrightness with 120.
                if (sysBrightness == 0) { // 初始默认亮度为0，则跟随系统亮度
                    DensityUtil.resetBrightness(mActivity);
                } else {
                    DensityUtil.setBrightness(mActivity, sysBrightness);
                }
            }
        } else {
            // Same rule for the day profiles: a missing or true is_sys_brightness resets,
            // otherwise a non-zero brightnessOption value is applied.
            if (MainApplication.getSharePrefer().getBoolean("is_sys_brightness", true)) {
                DensityUtil.resetBrightness(mActivity);
            } else {
                int sysBrightness = DensityUtil.getInstance().brightnessOption.getValue();
                if (sysBrightness == 0) { // 初始默认亮度为0，则跟随系统亮度
                    DensityUtil.resetBrightness(mActivity);
                } else {
                    DensityUtil.setBrightness(mActivity, sysBrightness);
                }
            }
        }
    }
}
