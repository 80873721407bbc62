/*
 * Slide-in panel that sets reader screen brightness and turns an eye-protection overlay on or off.
 * It keeps its choices in the shared preferences from MainApplication. Construction inflates the
 * layout, wires listeners, and restores the system-brightness highlight and the seek-bar position.
 * The seek bar, the two step buttons and the system-brightness row all apply brightness to the
 * host activity through DensityUtil and save the applied value under COMIC_BRIGHT_VALUE. A manual
 * change also clears the system-brightness flag. The eye-protect row flips the is_eye_protect
 * preference and shows or hides the EyeProtectManager overlays, while show and hide animate the
 * panel and keep the public visible flag in step.
 */
package com.alretec.reader.comic.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.comic.util.ComicFileUtil;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.views.EyeProtectManager;
import com.alretec.reader.views.popup.popupwindondialog.EyeProtectPopup;

public class BrightnessView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {

    private LinearLayout eyeProtectRow;
    private ImageView eyeProtectIcon;
    private TextView eyeProtectLabel;
    private LinearLayout systemBrightRow;
    private ImageView systemBrightIcon;
    private TextView systemBrightLabel;
    private ImageButton brightnessDownButton;
    private SeekBar brightnessSeekBar;
    private ImageButton brightnessUpButton;
    /**
     * Last brightness handed to DensityUtil, computed as seek-bar progress plus 5 and capped at
     * 255. decreaseBrightness and increaseBrightness briefly hold the raw progress here before the
     * offset is added.
     */
    private int currentBrightness;
    /**
     * Stays null until setActivity is called, yet every brightness change and event report passes
     * it on.
     */
    private Activity hostActivity;
    public boolean visible = false;
    private Context context;
    private SharedPreferences prefs;

    public BrightnessView(Context context) {
        this(context, null);
    }

    public BrightnessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        prefs = MainApplication.getSharePrefer();
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Order matters: views must be found before listeners are bound, and before the two sync steps
     * touch the icons, labels and seek bar.
     */
    private void init() {
        findViews();
        bindListeners();
        initSystemBrightness();
        updateEyeProtectUi();
    }

    private void findViews() {
        // Inflates into this FrameLayout itself, so the findViewById calls that follow search the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_brightness, this);
        eyeProtectRow = (LinearLayout) findViewById(R.id.ll_eye_protect);
        eyeProtectIcon = (ImageView) findViewById(R.id.iv_eye_protect);
        eyeProtectLabel = (TextView) findViewById(R.id.tv_eye_protect);
        systemBrightRow = (LinearLayout) findViewById(R.id.ll_system_bright);
        systemBrightIcon = (ImageView) findViewById(R.id.iv_system_bright);
        systemBrightLabel = (TextView) findViewById(R.id.tv_system_bright);
        brightnessDownButton = (ImageButton) findViewById(R.id.ib_brightness_down);
        brightnessSeekBar = (SeekBar) findViewById(R.id.sb_brightness);
        brightnessUpButton = (ImageButton) findViewById(R.id.ib_brightness_up);
    }

    private void bindListeners() {
        // Tapping the view_brightness view closes the panel; the rows and buttons carry their own
        // handlers.
        findViewById(R.id.view_brightness).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        eyeProtectRow.setOnClickListener(this);
        eyeProtectRow.setOnLongClickListener(this);
        systemBrightRow.setOnClickListener(this);
        brightnessDownButton.setOnClickListener(this);
        brightnessUpButton.setOnClickListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
    }

    private void initSystemBrightness() {
        // is_sys_night_brightness defaults to true, so with nothing saved the system-brightness
        // row starts highlighted.
        setSystemBrightnessUI(this.prefs.getBoolean("is_sys_night_brightness", true));
        syncSeekBarProgress();
    }

    private void updateEyeProtectUi() {
        // Eye-protect state is read from ComicFileUtil here, while toggleEyeProtection reads and
        // writes the is_eye_protect preference directly.
        if (ComicFileUtil.isEyeProtectEnabled()) {
            eyeProtectIcon.setImageResource(R.drawable.icon_comic_eyeprotect_on);
            eyeProtectLabel.setTextColor(getResources().getColor(R.color.c_ff6c00));
        } else {
            eyeProtectIcon.setImageResource(R.drawable.icon_comic_eyeprotect_off);
            eyeProtectLabel.setTextColor(getResources().getColor(R.color.c_666666));
        }
    }

    private void syncSeekBarProgress() {
        // A programmatic setProgress reaches onProgressChanged with fromUser false, so restoring
        // the position does not re-apply or re-save brightness.
        brightnessSeekBar.setProgress(ComicFileUtil.getBrightnessProgress());
    }

    public void show() {
        // Only a GONE panel is made visible; the slide-in animation runs on every call.
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.brightness_slide_in));
        visible = true;
    }

    public void hide() {
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_out));
        // The panel turns GONE 300 ms later so the slide-down animation can play; visible already
        // reads false in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 300);
        visible = false;
    }

    public boolean isPanelVisible() {
        return visible;
    }

    private void toggleEyeProtection() {
        // Flips the saved flag, which counts as false when absent, and applies it to the overlays
        // before updating the icon and label.
        boolean enableEyeProtect = !prefs.getBoolean("is_eye_protect", false);
        if (enableEyeProtect) {
            EyeProtectManager.getInstance().showOverlays();
        } else {
            EyeProtectManager.getInstance().hideOverlays();
        }

        if (enableEyeProtect) {
            eyeProtectIcon.setImageResource(R.drawable.icon_comic_eyeprotect_on);
            eyeProtectLabel.setTextColor(getResources().getColor(R.color.c_ff6c00));
        } else {
            eyeProtectIcon.setImageResource(R.drawable.icon_comic_eyeprotect_off);
            eyeProtectLabel.setTextColor(getResources().getColor(R.color.c_666666));
        }
        // commit writes synchronously, unlike the apply calls used for brightness.
        prefs.edit().putBoolean("is_eye_protect", enableEyeProtect).commit();

        // The popup appears on both enabling and disabling whenever floating-window permission is
        // needed and is_eye_protect_setted_in_miui is unset. Its anchor view_activity_manager is
        // looked up inside this panel.
        if (EyeProtectManager.needsFloatingWindowPermission() && !prefs.getBoolean("is_eye_protect_setted_in_miui", false)) {
            EyeProtectPopup popup = new EyeProtectPopup(getContext());
            if (!popup.isShowing()) {
                popup.showAtLocation((View) findViewById(R.id.view_activity_manager), 80, 0, 0);
            }
        }
    }

    private void toggleSystemBrightness() {
        // A missing key counts as true, so the first tap switches to manual brightness.
        boolean useSystemBrightness = !prefs.getBoolean("is_sys_night_brightness", true);
        setSystemBrightnessUI(useSystemBrightness);

        int brightnessValue = 0;

        // Only the manual path uses the seek bar, applied as progress + 5 like a drag: progress 3
        // gives 8.
        if (!useSystemBrightness) {
            brightnessValue = brightnessSeekBar.getProgress() + 5;
            if (brightnessValue < 0) {
                brightnessValue = 0;
            }
        }

        if (useSystemBrightness) {
            DensityUtil.useSystemBrightness(hostActivity);
            // Switching to system brightness saves the value DensityUtil reports for the system,
            // not the seek-bar value.
            brightnessValue = DensityUtil.getSystemBrightness();
        } else {
            DensityUtil.setBrightness(hostActivity, brightnessValue);
        }

        prefs.edit().putInt("COMIC_BRIGHT_VALUE", brightnessValue).apply();
        prefs.edit().putBoolean("is_sys_night_brightness", useSystemBrightness).apply();
    }

    /**
     * Only changes the icon and label colour of the system-brightness row; the caller saves the
     * preference.
     */
    private void setSystemBrightnessUI(boolean flag) {
        if (flag) {
            this.systemBrightIcon.setImageResource(R.drawable.icon_comic_bright_on);
            this.systemBrightLabel.setTextColor(getContext().getResources().getColor(R.color.c_ff6c00));
        } else {
            this.systemBrightIcon.setImageResource(R.drawable.icon_comic_bright_off);
            this.systemBrightLabel.setTextColor(getContext().getResources().getColor(R.color.c_666666));
        }
    }

    /**
     * Steps the seek bar down by 2, clamped at 0, then applies progress plus 5. For example,
     * progress 40 becomes 38 with brightness 43, and progress 1 becomes 0 with brightness 5.
     */
    private void decreaseBrightness() {
        this.currentBrightness = this.brightnessSeekBar.getProgress();
        this.currentBrightness -= 2;
        if (this.currentBrightness < 0) {
            this.currentBrightness = 0;
        }
        this.brightnessSeekBar.setProgress(this.currentBrightness);
        this.currentBrightness = (this.currentBrightness + 5);
        if (this.currentBrightness > 255) {
            this.currentBrightness = 255;
        }

        DensityUtil.setBrightness(hostActivity, this.currentBrightness);

        prefs.edit().putInt("COMIC_BRIGHT_VALUE", this.currentBrightness).apply();
        // Any manual step clears the system-brightness highlight and saves that choice.
        setSystemBrightnessUI(false);
        prefs.edit().putBoolean("is_sys_night_brightness", false).apply();
    }

    /**
     * Steps up by 2 with progress capped at 250, so applied brightness tops out at 255: progress
     * 249 becomes 250 with brightness 255.
     */
    private void increaseBrightness() {
        this.currentBrightness = this.brightnessSeekBar.getProgress();
        this.currentBrightness += 2;
        if (this.currentBrightness > 250) {
            this.currentBrightness = 250;
        }
        this.brightnessSeekBar.setProgress(this.currentBrightness);
        this.currentBrightness = (this.currentBrightness + 5);
        if (this.currentBrightness > 255) {
            this.currentBrightness = 255;
        }
        DensityUtil.setBrightness(hostActivity, this.currentBrightness);
        prefs.edit().putInt("COMIC_BRIGHT_VALUE", this.currentBrightness).apply();
        setSystemBrightnessUI(false);
        prefs.edit().putBoolean("is_sys_night_brightness", false).apply();
    }

    @Override
    public void onClick(View view) {
        // Only the two rows report analytics events; the step buttons do not.
        switch (view.getId()) {
            case R.id.ll_eye_protect:
                CommonMethod.reportEvent(hostActivity, "cartoonread_eyeprotection");
                toggleEyeProtection();
                break;
            case R.id.ll_system_bright:
                CommonMethod.reportEvent(hostActivity, "cartoonread_systembrightness");
                toggleSystemBrightness();
                break;
            case R.id.ib_brightness_down:
                decreaseBrightness();
                break;
            case R.id.ib_brightness_up:
                increaseBrightness();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed, so the eye-protect row still gets its
        // click.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out setProgress calls from the step buttons and syncSeekBarProgress.
        if (fromUser) {
            // Progress 0 gives brightness 5 and progress 250 gives 255; the cap applies only to
            // progress above 250.
            this.currentBrightness = progress + 5;
            if (this.currentBrightness > 255) {
                this.currentBrightness = 255;
            }
            DensityUtil.setBrightness(hostActivity, this.currentBrightness);
            prefs.edit().putInt("COMIC_BRIGHT_VALUE", this.currentBrightness).apply();
            // Each drag step saves the value, but the is_sys_night_brightness flag is saved once,
            // when the drag ends.
            setSystemBrightnessUI(false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Clears the system highlight as soon as a drag begins, before any progress change
        // arrives.
        setSystemBrightnessUI(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        CommonMethod.reportEvent(hostActivity, "cartoonread_dragbrightness");
        prefs.edit().putBoolean("is_sys_night_brightness", false).apply();
    }

    public void setActivity(Activity activity) {
        this.hostActivity = activity;
    }
}
