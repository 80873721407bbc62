/*
 * Reads the version and update log from intent extras, and the force_update_flag extra decides
 * whether the close button shows. exitOk needs a network connection; it copies the download extras
 * into an intent for ShelfService and closes the screen. Swipe-back is turned off while the screen
 * is open and back on in onDestroy.
 */
package com.alretec.reader.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.service.ShelfService;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;

/**
 * Update prompt. It passes download details on to ShelfService, and with force_update_flag 1 it
 * hides the close button and ignores back, so only the update is left.
 */
public class UpdateVersionFrgtActivity extends BaseActivity {

    private TextView updateLogView;
    private TextView versionView;
    private ImageButton closeButton;
    private Button updateButton;

    private int forceUpdateFlag;

    public UpdateVersionFrgtActivity() {
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.check_update_activity);
    }

    @Override
    protected void onInitView() {
        this.updateLogView = (TextView) this.findViewById(R.id.owner_version_updatelog_txt);
        this.versionView = (TextView) this.findViewById(R.id.owner_version_id_txt);
        this.closeButton = (ImageButton) this.findViewById(R.id.owner_close_gradfather);
        this.updateButton = (Button) this.findViewById(R.id.owner_rockup_ok);
    }

    @Override
    protected void onInitData() {
        // Swipe-back is turned off so a forced update cannot be dismissed by swiping; onDestroy
        // turns it back on.
        this.setSwipeBackEnable(false);
        Intent intent = this.getIntent();

        if (intent != null) {
            this.versionView.setText("发现版本：" + intent.getStringExtra("user_version"));
            this.updateLogView.setText(intent.getStringExtra("updatelog"));

            // A missing extra gives -1, which is treated like any other non-forced value.
            this.forceUpdateFlag = intent.getIntExtra("force_update_flag", -1);

            if (this.forceUpdateFlag == 1) {
                this.closeButton.setVisibility(View.GONE);
                // The update button is shown in both branches; only the close button depends on
                // the flag.
                this.updateButton.setVisibility(View.VISIBLE);

            } else {
                this.closeButton.setVisibility(View.VISIBLE);
                this.updateButton.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * The download url, file name, size and md5 are copied unchanged from this screen's intent,
     * and task_type 2014007 is passed as given. Without a network connection, the screen stays
     * open and shows a toast.
     */
    public void exitOk(View view) {
        if (NetworkUtils.isNetworkAvailable()) {
            Intent intent = new Intent();
            intent.setClass(this, ShelfService.class);

            intent.putExtra("downurl", this.getIntent().getStringExtra("downurl"));
            intent.putExtra("filename", this.getIntent().getStringExtra("filename"));
            intent.putExtra("filesize", this.getIntent().getStringExtra("filesize"));
            intent.putExtra("md5", this.getIntent().getStringExtra("md5"));

            intent.putExtra("task_type", 2014007);
            this.startService(intent);
            finish();
        } else {
            ToastUtil.show(getString(R.string.error_no_network));
        }
    }

    public void exitCancle(View view) {
        this.finish();
    }

    /**
     * 关闭界面
     */
    public void exitVersionUpdate(View view) {
        this.finish();
    }

    /**
     * For a forced update, back is swallowed and true is returned. Otherwise the screen finishes,
     * and the key still reaches the base handler, whose result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean returnValue = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.forceUpdateFlag == 1) {
                    break;
                }
                View view = new View(this);
                this.exitCancle(view);
                // falls through to the default key handling
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }

        return returnValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.setSwipeBackEnable(true);
    }
}
