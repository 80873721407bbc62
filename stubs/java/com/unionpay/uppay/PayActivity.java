// Stand-in for the UnionPay plugin's pay screen (not served): no bank card can be paid here, so
// it answers "cancel" at once.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "cancel");
        setResult(RESULT_OK, result);
        finish();
    }
}
