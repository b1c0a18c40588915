// Stand-in for the QQ wallet pay SDK: the common part of a wallet answer.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public String apiName;
    public String serialNumber;
    public String retMsg;
    public int retCode;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
