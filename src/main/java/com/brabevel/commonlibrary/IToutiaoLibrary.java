/*
 * Declares the calls an implementing library provides: initialise with an app id and channel, tag
 * a user, report registrations and orders, and follow resume and pause.
 */
package com.brabevel.commonlibrary;

import android.content.Context;

public interface IToutiaoLibrary {



    public void init(Context context, String appId, String channel);


    public void setUserUniqueId(String userId);

    void register();

    void order(String transaction_id,String payType,int amount,boolean isSuccess);


    void onResume(Context paramContext);


    void onPause(Context paramContext);


}
