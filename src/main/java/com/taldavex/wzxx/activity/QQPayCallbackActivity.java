/*
 * Receives QQ payment result intents and turns them into a toast. Both onCreate and onNewIntent
 * pass the intent to the IOpenApi held by PayManager, which calls back onOpenResponse with the
 * parsed response. That method shows the outcome and finishes the activity.
 */
package com.taldavex.wzxx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.taldavex.wzxx.sdkManager.PayManager;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QQPayCallbackActivity extends Activity implements IOpenApiListener
{
    private IOpenApi _openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses PayManager's IOpenApi rather than building one, and onNewIntent relies on this
        // field having been set here.
        _openApi = PayManager.instance().openApi();
        _openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one, not the launching
        // intent.
        setIntent(intent);
        _openApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        // With no response, the activity closes right after the toast.
        if (response == null) {
            Log.e("QQPayResp------>", "不能识别的intent");
            Toast.makeText(this, "不能识别的intent", Toast.LENGTH_LONG).show();
            finish();
        } else {
            if ((response instanceof PayResponse)) {
                PayResponse payResponse = (PayResponse)response;
                // Built only for the log, which uses error level even for a successful payment.
                String message = " apiName:" + payResponse.apiName + " serialnumber:" + payResponse.serialNumber + " isSucess:" + payResponse.isSuccess() + " retCode:" + payResponse.retCode + " retMsg:" + payResponse.retMsg;
                Log.e("QQPayResp------>", message);
                if (payResponse.isSuccess())
                {
                    Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                } else {
                    Log.e("QQPayResp------>", "支付失败");
                    Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("QQPayResp------>", "不识别的响应");
                Toast.makeText(this, "不识别的响应", Toast.LENGTH_LONG).show();
            }
            // Shared exit for both non-null branches, so any response closes the activity.
            finish();
        }
    }
}
