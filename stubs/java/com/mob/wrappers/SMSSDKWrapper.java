// Stand-in for the SMS verification-code SDK's wrapper: forwards to cn.smssdk.SMSSDK.
package com.mob.wrappers;

import cn.smssdk.SMSSDK;

public class SMSSDKWrapper {
    public static void getVerificationCode(String country, String phone) {
        SMSSDK.getVerificationCode(country, phone);
    }
}
