// Stand-in for the UnionPay payment plugin (UPPayAssistEx, not served): opens the stand-in
// plugin screen, which answers the order unpaid through onActivityResult ("pay_result").
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int REQUEST_CODE = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return PLUGIN_VALID;
    }
}
