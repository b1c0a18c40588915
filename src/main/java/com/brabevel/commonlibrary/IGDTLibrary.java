package com.brabevel.commonlibrary;

import android.content.Context;

/**
 * 广点通SDK接口
 */
public interface IGDTLibrary {


    /**
     * sdk初始化
     * @param context 程序上下文
     * @param appId   渠道分配的appid
     * @param secertKey 渠道密钥
     */
    public void init(Context context, String appId, String secertKey);


    //设置用户id
    public void setUserUniqueId(String userId);

    public void register();


    /**
     * Takes no arguments, unlike IToutiaoLibrary.order, so no transaction details reach this call.
     */
    public void order();

    public void startApp();

}
