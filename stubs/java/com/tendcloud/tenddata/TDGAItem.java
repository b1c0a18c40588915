// Stand-in for the TalkingData game analytics SDK: item events, recorded in TalkingDataGA.events().
package com.tendcloud.tenddata;

public class TDGAItem {
    public static void onPurchase(String item, int number, double price) {
        TalkingDataGA.record("TDGAItem.onPurchase", item, number, price);
    }

    public static void onUse(String item, int number) {
        TalkingDataGA.record("TDGAItem.onUse", item, number);
    }
}
