/*
 * Keeps the account page showing the stored name, balance and VIP state, and sends each of its
 * four action rows to another screen through one click handler. The text views found in onInitView
 * are filled in onResume, so that hook must have run first. Values come from the shared
 * preferences, not from a request. A click is dropped whenever CommonMethod.checkThrottle(500L)
 * reports true.
 */
package com.alretec.reader.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.CommonMethod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The account page: name, balance and VIP state, with recharge, the recharge log, the VIP page
 * and account binding.
 */
public class MyAccountActivity extends CheckLoginActivity implements View.OnClickListener {
    private TextView nameView;
    private TextView balanceView;
    private TextView vipView;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_my_account);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(R.string.my_account_title));
    }

    @Override
    protected void onInitView() {
        nameView = (TextView) findViewById(R.id.my_account_name);
        balanceView = (TextView) findViewById(R.id.my_account_balance);
        vipView = (TextView) findViewById(R.id.my_account_vip);
        findViewById(R.id.my_account_recharge).setOnClickListener(this);
        findViewById(R.id.my_account_pay_log).setOnClickListener(this);
        findViewById(R.id.my_account_vip_entry).setOnClickListener(this);
        findViewById(R.id.my_account_binding).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reading the preferences on every resume, not once at start, lets the page pick up values
        // that changed while another screen was in front.
        super.onResume();
        SharedPreferences prefs = MainApplication.getSharePrefer();
        nameView.setText(prefs.getString("nickname", ""));
        balanceView.setText(prefs.getInt("currency_total", 0) + getString(2131165455));
        // vip_expire_time is stored in seconds and Date wants milliseconds, so it is multiplied by
        // 1000; 86400 becomes 86400000 ms.
        long expire = prefs.getLong("vip_expire_time", 0L);
        // The date is shown only when vip_status is exactly 1 and an expiry is stored. A VIP
        // status with a zero or missing expiry shows the not-VIP text.
        if (prefs.getInt("vip_status", 0) == 1 && expire > 0) {
            // The fixed pattern and Locale.CHINA give the same year-month-day form whatever the
            // device language.
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(expire * 1000L));
            vipView.setText(String.format(getString(R.string.my_account_vip_until), date));
        } else {
            vipView.setText(getString(R.string.my_account_not_vip));
        }
    }

    @Override
    public void onClick(View v) {
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.my_account_recharge) {
            // Recharge and the VIP entry both go through CommonMethod.openTarget and differ only
            // in the target string.
            CommonMethod.openTarget(this, "1", 0, 1);
        } else if (id == R.id.my_account_pay_log) {
            Intent intent = new Intent(this, PayLogActivity.class);
            // The pay log gets its address as the "url" extra: the user/payment action URL
            // followed by the common parameter suffix.
            intent.putExtra("url", ApiParamUtils.buildActionUrl("user", "payment") + ApiParamUtils.buildParamSuffix());
            startActivity(intent);
        } else if (id == R.id.my_account_vip_entry) {
            CommonMethod.openTarget(this, "3", 0, 1);
        } else if (id == R.id.my_account_binding) {
            startActivity(new Intent(this, AccountBindingActivity.class));
        }
    }
}
