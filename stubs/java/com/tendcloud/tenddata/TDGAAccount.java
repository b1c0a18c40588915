// Stand-in for the TalkingData game analytics SDK: the player's account; each change is
// recorded in TalkingDataGA.events().
package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Accounts keep no state. setAccount makes a new object on each call, even for the same id, and
 * each setter only records a line, so no value can be read back.
 */
public class TDGAAccount {
    public enum AccountType {
        ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, QQ_WEIBO, ND91, WEIXIN,
        TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10
    }

    public enum Gender { UNKNOW, MALE, FEMALE }

    private static volatile TDGAAccount current;

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("TDGAAccount.setAccount", accountId);
        current = new TDGAAccount();
        return current;
    }

    /** The account last set with setAccount; before that, an anonymous account. */
    public static TDGAAccount getTDGAccount(Context context) {
        if (current == null) {
            current = new TDGAAccount();
        }
        return current;
    }

    public void setAccountName(String accountName) {
        TalkingDataGA.record("TDGAAccount.setAccountName", accountName);
    }

    public void setAccountType(AccountType accountType) {
        TalkingDataGA.record("TDGAAccount.setAccountType", accountType);
    }

    public void setGender(Gender gender) {
        TalkingDataGA.record("TDGAAccount.setGender", gender);
    }

    public void setLevel(int level) {
        TalkingDataGA.record("TDGAAccount.setLevel", level);
    }

    public void setGameServer(String gameServer) {
        TalkingDataGA.record("TDGAAccount.setGameServer", gameServer);
    }

    public void setAge(int age) {
        TalkingDataGA.record("TDGAAccount.setAge", age);
    }

}
