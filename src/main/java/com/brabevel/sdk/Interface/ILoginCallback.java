package com.brabevel.sdk.Interface;

import com.brabevel.sdk.LoginResult;

/**
 * 登录请求回调
 */
public interface ILoginCallback {
    /**
     * 登录成功
     *
     * @param loginResult result
     */
    void onLoginResult(LoginResult loginResult);

    /**
     * 切换账号
     *
     * @param loginResult result
     */
    void onSwitchAccount(LoginResult loginResult);

    /**
     * 登录失败
     */
    void onFail();
}
