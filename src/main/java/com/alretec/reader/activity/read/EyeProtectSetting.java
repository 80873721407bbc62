/*
 * Lets the user turn the eye-protection overlay on and off and tune its color temperature,
 * intensity and dim level. Each setting lives in the shared preferences from MainApplication.
 * updateSystemUI reads them into the switch, the three seek bars and their labels. Each user
 * change writes the new value with commit and passes it straight to the EyeProtectManager
 * singleton, so stored state and overlay move together. The restore button writes the three
 * defaults, moves the bars and labels back, and applies the defaults to the manager.
 */
package com.alretec.reader.activity.read;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseBackActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.EyeProtectManager;

/**
 * 护眼模式界面设置
 */
public class EyeProtectSetting extends BaseBackActivity {

    /**
     * Default color temperature in kelvin. Temperature bar progress is this value minus 1000, so
     * the default appears as progress 500.
     */
    private static final int DEFAULT_TEMP = 1500;
    /**
     * Default intensity in percent, used directly as the intensity bar progress.
     */
    private static final int DEFAULT_INTENSITY = 10;
    /**
     * Default dim level in percent, also the lowest dim value this screen stores or shows.
     */
    private static final int DEFAULT_DIM = 5;

    private CheckBox eyeProtectSwitch;
    private SeekBar tempSeekBar;
    private SeekBar intensitySeekBar;
    private SeekBar dimSeekBar;
    private TextView tempText;
    private TextView intensityText;
    private TextView dimText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setSystemBarTransparent(EyeProtectSetting.this);
        setContentView(R.layout.activity_eye_protect_setting);
        initTitleBar();

        eyeProtectSwitch = (CheckBox) findViewById(R.id.eye_switch);
        tempSeekBar = (SeekBar) findViewById(R.id.eye_temp_seekbar);
        intensitySeekBar = (SeekBar) findViewById(R.id.eye_intensity_seekbar);
        dimSeekBar = (SeekBar) findViewById(R.id.eye_dim_seekbar);
        tempText = (TextView) findViewById(R.id.eye_temp_progress);
        intensityText = (TextView) findViewById(R.id.eye_intensity_progress);
        dimText = (TextView) findViewById(R.id.eye_dim_progress);
        TextView recoverBtn = (TextView) findViewById(R.id.btn_recover);

        RelativeLayout switchLayout = (RelativeLayout) findViewById(R.id.eye_switch_layout);
        // Stored values are loaded before any listener is attached. setProgress called from code
        // passes fromUser false, so loading writes nothing back.
        updateSystemUI();

        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the stored flag inverted, not the checkbox state, so the
                // preference decides. The checkbox is set to match, and the overlays are shown or
                // hidden at once.
                boolean isEyeProtect = !MainApplication.getSharePrefer().getBoolean("is_eye_protect", false);
                eyeProtectSwitch.setChecked(isEyeProtect);
                MainApplication.getSharePrefer().edit().putBoolean("is_eye_protect", isEyeProtect).commit();
                if (isEyeProtect) {
                    EyeProtectManager.getInstance().showOverlays();
                } else {
                    EyeProtectManager.getInstance().hideOverlays();
                }
            }
        });
        tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Bar progress is an offset from 1000 K: progress 500 gives 1500 K, which is
                    // stored and sent to setGreen.
                    int temp = 1000 + progress;
                    tempText.setText(temp + "K");
                    MainApplication.getSharePrefer().edit().putInt("eye_protect_temp", temp).commit();
                    EyeProtectManager.getInstance().setGreen(temp);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    intensityText.setText(progress + "%");
                    MainApplication.getSharePrefer().edit().putInt("eye_protect_intensity", progress).commit();
                    EyeProtectManager.getInstance().setIntensity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A dim value below 5 is raised to 5 before it is shown, saved and applied.
                    // Progress 2 stores and applies 5, while the bar position itself is not
                    // changed here.
                    if (progress < 5) {
                        progress = 5;
                    }
                    dimText.setText(progress + "%");
                    MainApplication.getSharePrefer().edit().putInt("eye_protect_dim", progress).commit();
                    EyeProtectManager.getInstance().setDarkness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        recoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each key is written and committed separately, so all three defaults are saved
                // before the bars, labels and overlay change.
                MainApplication.getSharePrefer().edit().putInt("eye_protect_temp", DEFAULT_TEMP).commit();
                MainApplication.getSharePrefer().edit().putInt("eye_protect_intensity", DEFAULT_INTENSITY).commit();
                MainApplication.getSharePrefer().edit().putInt("eye_protect_dim", DEFAULT_DIM).commit();
                // Progress 500 equals DEFAULT_TEMP minus 1000. These setProgress calls come from
                // code, so the listeners skip them, which is why the manager and labels are set
                // explicitly below.
                tempSeekBar.setProgress(500);
                intensitySeekBar.setProgress(10);
                dimSeekBar.setProgress(5);
                EyeProtectManager.getInstance().setGreen(DEFAULT_TEMP);
                EyeProtectManager.getInstance().setIntensity(DEFAULT_INTENSITY);
                EyeProtectManager.getInstance().setDarkness(DEFAULT_DIM);
                tempText.setText(DEFAULT_TEMP + "K");
                intensityText.setText(DEFAULT_INTENSITY + "%");
                dimText.setText(DEFAULT_DIM + "%");
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleBar != null) {
            titleBar.setCenterTitle("护眼模式设置");
            titleBar.setBtnListener(new com.alretec.reader.callback2.DialogButtonListener() {
                @Override
                public void btnRightListener(View view) {

                }

                @Override
                public void btnLeftListener(View view) {
                    exitPage();
                }
            });
        }
    }

    /**
     * 读取已保存的护眼设置并显示到界面上
     */
    private void updateSystemUI() {
        // Stored values outside the accepted range fall back to defaults: temperature must be 1000
        // to 3500 K and intensity 0 to 100. A stored temperature of 4000 therefore shows 1500 K at
        // progress 500.
        boolean isEyeProtect = MainApplication.getSharePrefer().getBoolean("is_eye_protect", false);
        int temp = MainApplication.getSharePrefer().getInt("eye_protect_temp", DEFAULT_TEMP);
        int intensity = MainApplication.getSharePrefer().getInt("eye_protect_intensity", DEFAULT_INTENSITY);
        int dim = MainApplication.getSharePrefer().getInt("eye_protect_dim", DEFAULT_DIM);
        // The switch only mirrors the stored flag; this method does not show or hide any overlay.
        eyeProtectSwitch.setChecked(isEyeProtect);
        if (temp >= 1000 && temp <= 3500) {
            tempSeekBar.setProgress(temp - 1000);
            tempText.setText(temp + "K");
        } else {
            tempSeekBar.setProgress(DEFAULT_TEMP - 1000);
            tempText.setText(DEFAULT_TEMP + "K");
        }
        if (intensity >= 0 && intensity <= 100) {
            intensitySeekBar.setProgress(intensity);
            intensityText.setText(intensity + "%");
        } else {
            intensitySeekBar.setProgress(DEFAULT_INTENSITY);
            intensityText.setText(DEFAULT_INTENSITY + "%");
        }
        // Dim values from 0 to 100 are raised to at least 5, as in the dim listener, and anything
        // outside that range becomes DEFAULT_DIM. A stored 3 shows as 5%, and a stored -1 also
        // shows as 5%.
        if (dim >= 0 && dim <= 100) {
            if (dim < 5) {
                dim = 5;
            }
        } else {
            dim = DEFAULT_DIM;
        }
        Logger.debug("reader_dev", "dim:" + dim);
        dimSeekBar.setProgress(dim);
        dimText.setText(dim + "%");
    }

    private void exitPage() {
        finish();
    }
}
