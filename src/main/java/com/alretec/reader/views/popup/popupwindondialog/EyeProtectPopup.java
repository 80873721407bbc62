/*
 * Shows a top-anchored panel that explains how to turn on the floating-window permission needed
 * for eye protection. The wording is chosen by exact matches on Build.MANUFACTURER. The
 * constructor inflates the layout and installs a touch handler that dismisses on taps above the
 * panel. It then calls initViews to cache the child views before setupContent fills them, so those
 * two calls must keep that order. The settings button tries a vendor permission editor, falls back
 * to the standard app-details screen, and records in shared preferences that the user was sent
 * there.
 */
package com.alretec.reader.views.popup.popupwindondialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;

public class EyeProtectPopup extends PopupWindow {
    protected TextView tipView;
    protected RelativeLayout view;
    protected LinearLayout layout2;
    /**
     * Kept for starting settings activities and for reading the app name and color resources when
     * the message is built.
     */
    private Context context;

    private TextView gotoSetting;
    private TextView bodyMessage;
    private TextView warmTip;

    public EyeProtectPopup(Context context) {
        this.context = context;
        final View contentView = LayoutInflater.from(this.context).inflate(R.layout.eye_protect_popup, null);
        setOutsideTouchable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read on every touch rather than once, so the comparison uses the panel's top
                // edge from the current layout.
                final int pailorLayoutBottomY = contentView.findViewById(R.id.pail_layout).getTop();

                int y = (int) event.getY();

                // a tap above the panel closes the popup
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only ACTION_UP is tested, so the release point decides. For example, with
                    // the panel top at 300 px, a release at y = 120 dismisses, while one at y =
                    // 450 leaves the popup open.
                    if (y < pailorLayoutBottomY) {
                        dismiss();
                    }
                }

                // Every touch that reaches the content view's listener is reported as handled,
                // whether or not it dismissed.
                return true;
            }
        });
        setContentView(contentView);
        initViews(contentView);
        setupContent();
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A fully transparent background drawable, since color value 0 has zero alpha.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.top_half_fade_in_out);
    }

    protected void initViews(View view) {
        this.view = (RelativeLayout) view.findViewById(R.id.sss_popup_content);
        layout2 = (LinearLayout) view.findViewById(R.id.pail_layout);
        gotoSetting = (TextView) view.findViewById(R.id.go_2345_set);
        tipView = (TextView) view.findViewById(R.id.title_text);
        bodyMessage = (TextView) view.findViewById(R.id.message_body);
        warmTip = (TextView) view.findViewById(R.id.warm_tip);
    }

    protected void setupContent() {
        bodyMessage.setText(Html.fromHtml(getMessageHtml()));
        // Exact, case-sensitive match on one manufacturer string. For that value the settings
        // button is hidden, and getMessageHtml gives a manual path instead.
        if (Build.MANUFACTURER.equals("OPPO")) {
            gotoSetting.setVisibility(View.GONE);
        } else {
            gotoSetting.setVisibility(View.VISIBLE);
        }
        warmTip.setText(getTitleText());
        gotoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries a vendor-specific permission editor, passing this app's package name
                    // as an extra. Where that activity is absent, startActivity throws
                    // ActivityNotFoundException, which the catch below handles.
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", EyeProtectPopup.this.context.getPackageName());
                    EyeProtectPopup.this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Fallback: the standard application-details settings screen, addressed by a
                    // package: URI built from this app's package name.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", EyeProtectPopup.this.context.getPackageName(), null));
                    EyeProtectPopup.this.context.startActivity(intent);
                }
                // Dismissal and the preference write run whichever screen opened. commit writes
                // synchronously on the calling thread.
                dismiss();
                MainApplication.getSharePrefer().edit().putBoolean("is_eye_protect_setted_in_miui", true).commit();
            }
        });
    }

    /**
     * The default label covers the default manufacturer and also an empty or unlisted one; only
     * two other exact strings switch it. For example, MANUFACTURER "abc" is neither empty nor the
     * default, matches neither branch, and keeps the default label.
     */
    private String getTitleText() {
        String manufacturerName = Build.MANUFACTURER;
        String warmTipStr = "MIUI用户提示";
        if (!TextUtils.isEmpty(manufacturerName) && !manufacturerName.equals("Xiaomi")) {
            if (manufacturerName.equals("360")) {
                warmTipStr = "360用户提示";
            } else if (manufacturerName.equals("OPPO")) {
                warmTipStr = "OPPO用户提示";
            }
        }

        return warmTipStr;
    }

    /**
     * Builds markup for Html.fromHtml using the same three-way choice as getTitleText. The app
     * name and the main color are read from resources and spliced into font tags, so both must
     * read correctly inside that markup.
     */
    private String getMessageHtml() {
        String manufacturerName = Build.MANUFACTURER;
        String messageBody = "<font color=#666666>开启护眼模式需要进入“系统设置 > 应用 > " + context.getString(R.string.app_name) + "”中打开“</font><font color= " + context.getString(R.string.color_main) + ">显示悬浮窗</font><font color=#666666>”设置</font>";

        if (!TextUtils.isEmpty(manufacturerName) && !manufacturerName.equals("Xiaomi")) {
            if (manufacturerName.equals("360")) {
                messageBody = "<font color=#666666>开启护眼模式需要进入“系统设置 > 应用管理 > " + context.getString(R.string.app_name) + " > 权限控制”中打开“</font><font color=" + context.getString(R.string.color_main) + ">允许添加悬浮窗</font><font color=#666666>”设置</font>";
            } else if (manufacturerName.equals("OPPO")) {
                messageBody = "<font color=#666666>开启护眼模式需要进入“手机管家 > 权限隐私 > 悬浮窗管理 > " + context.getString(R.string.app_name) + "”中打开“</font><font color=#ff6600>允许添加悬浮窗</font><font color=#666666>”设置</font>";
            }
        }
        return messageBody;
    }

    /**
     * Only delegates to the superclass. Both the touch handler and the settings button close the
     * popup through here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
