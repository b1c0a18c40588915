// Stand-in for the TalkingData game analytics SDK: the player's account, kept locally; each change is
// recorded in TalkingDataGA.events().
package com.tendcloud.tenddata;

import android.content.Context;

public class TDGAAccount {
    public enum AccountType {
        ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, QQ_WEIBO, ND91, WEIXIN,
        TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10
    }

    public enum Gender { UNKNOW, MALE, FEMALE }

    private static volatile TDGAAccount current;

    private final String accountId;
    private String accountName, gameServer;
    private AccountType accountType;
    private Gender gender;
    private int level, age;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("TDGAAccount.setAccount", accountId);
        current = new TDGAAccount(accountId);
        return current;
    }

    /** The account last set with setAccount; before that, an anonymous account of this device. */
    public static TDGAAccount getTDGAccount(Context context) {
        if (current == null) {
            current = new TDGAAccount("anonymous:" + context.getPackageName());
        }
        return current;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
        TalkingDataGA.record("TDGAAccount.setAccountName", accountName);
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
        TalkingDataGA.record("TDGAAccount.setAccountType", accountType);
    }

    public void setGender(Gender gender) {
        this.gender = gender;
        TalkingDataGA.record("TDGAAccount.setGender", gender);
    }

    public void setLevel(int level) {
        this.level = level;
        TalkingDataGA.record("TDGAAccount.setLevel", level);
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
        TalkingDataGA.record("TDGAAccount.setGameServer", gameServer);
    }

    public void setAge(int age) {
        this.age = age;
        TalkingDataGA.record("TDGAAccount.setAge", age);
    }

    public String getAccountId() { return accountId; }
    public String getAccountName() { return accountName; }
    public AccountType getAccountType() { return accountType; }
    public Gender getGender() { return gender; }
    public int getLevel() { return level; }
    public String getGameServer() { return gameServer; }
    public int getAge() { return age; }
}
