package com.brabevel.sdk.Interface;

/**
 * 支付回调
 */
public interface IPayCallback {
    /**
     *支付成功接口
     */
    void onSuccess();

    /**
     *支付失败接口
     */
    void onFail();
}
