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

/**
 * Receives the QQ wallet pay result. It opens the success screen or shows a failure toast, then
 * finishes.
 */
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
  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    // Later getIntent() calls then return this intent instead of the launching one.
    setIntent(paramIntent);
    this.openApi.handleIntent(paramIntent, this);
  }

  @Override
  public void onOpenResponse(BaseResponse paramBaseResponse)
  {
    // Null responses, non-pay responses and unsuccessful payments all get the same failure toast.
    if (paramBaseResponse == null)
    {
      ToastUtil.showToast("支付失败");
    }
    else if ((paramBaseResponse instanceof PayResponse))
    {
      if (((PayResponse)paramBaseResponse).isSuccess())
      {
        Intent localIntent = new Intent();
        localIntent.setClass(this, PaySuccessActivity.class);
        startActivity(localIntent);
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
    // Runs on every path of the response, so the activity closes once a result arrives.
    finish();
  }

  @Override
  protected void onSetContentView()
  {
  }
}
