// Stand-in for the QQ wallet pay SDK: the calls the app makes on the wallet.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(PayApi api);

    void handleIntent(Intent intent, IOpenApiListener listener);
}
