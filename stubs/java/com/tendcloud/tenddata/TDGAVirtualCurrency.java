// Stand-in for the TalkingData game analytics SDK: charge and reward events, recorded in
// TalkingDataGA.events().
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        TalkingDataGA.record("TDGAVirtualCurrency.onChargeRequest", orderId, iapId, currencyAmount, currencyType,
                virtualCurrencyAmount, paymentType);
    }

    /**
     * Any orderId is recorded here, even one never passed to onChargeRequest, while the real SDK
     * ties the success to that earlier request's order.
     */
    public static void onChargeSuccess(String orderId) {
        TalkingDataGA.record("TDGAVirtualCurrency.onChargeSuccess", orderId);
    }

    public static void onReward(double amount, String reason) {
        TalkingDataGA.record("TDGAVirtualCurrency.onReward", amount, reason);
    }
}
