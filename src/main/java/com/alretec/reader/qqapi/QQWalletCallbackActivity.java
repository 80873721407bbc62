/*
 * Receives the result of a QQ wallet payment through the open-pay API. onInitData creates the API
 * object for the app id and passes the launching intent to handleIntent, with this activity as the
 * listener. onNewIntent does the same for intents delivered to an existing instance.
 * onOpenResponse opens PaySuccessActivity only for a successful PayResponse, shows a
 * payment-failed toast otherwise, and finishes the activity in every case.
 */
package com.alretec.reader.qqapi;

import android.content.Intent;

import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.activity.PaySuccessActivity;
import com.alretec.reader.util.ToastUtil;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QQWalletCallbackActivity
  extends BaseActivity
  implements IOpenApiListener
{
  private IOpenApi openApi;
  private String appId = "YOUR_QQ_APP_ID";

  @Override
  protected void onInitData()
  {
    this.openApi = OpenApiFactory.getInstance(this, this.appId);
    this.openApi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onInitView()
  {
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this intent instead of the one that first
    // launched the activity.
    setIntent(intent);
    this.openApi.handleIntent(intent, this);
  }

  @Override
  public void onOpenResponse(BaseResponse response)
  {
    if (response == null)
    {
      ToastUtil.showToast("支付失败");
    }
    else if ((response instanceof PayResponse))
    {
      if (((PayResponse)response).isSuccess())
      {
        Intent successIntent = new Intent();
        successIntent.setClass(this, PaySuccessActivity.class);
        startActivity(successIntent);
      }
      else
      {
        ToastUtil.showToast("支付失败");
      }
    }
    else
    {
      ToastUtil.showToast("支付失败");
    }
    finish();
  }

  @Override
  protected void onSetContentView()
  {
  }
}
