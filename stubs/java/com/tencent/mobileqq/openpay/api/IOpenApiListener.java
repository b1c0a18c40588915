// Stand-in for the QQ wallet pay SDK: receives the wallet's answer (null when an intent is not one).
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
