/*
 * Holds one user's login outcome as public mutable fields that login callbacks read directly.
 * toString prints all five fields, and the demo screens append that text to their logs.
 */
package com.brabevel.sdk;

/**
 * 用户登陆结果
 */
public class LoginResult {
    public static final int UNKNOW = 0;
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    /**
     * With this constructor age and gender stay 0 and birthday stays null; gender 0 is UNKNOW.
     */
    public LoginResult(String openId, String name) {
        this.openId = openId;
        this.accountName = name;
    }

    public LoginResult(String openId, String name, int age, int gender, String birthday) {
        this.openId = openId;
        this.accountName = name;
        this.age = age;
        this.gender = gender;
        this.birthday = birthday;
    }


    /**
     * Read by the demo as the role id after login.
     */
    public String openId = null;//用户唯一标识

    public String accountName = null;

    public int age;

    /**
     * Meant to be compared against UNKNOW, MALE or FEMALE; nothing stops other values.
     */
    public int gender;

    public String birthday;

    @Override
    public String toString() {
        return "LoginResult(openId=" + openId + ",accountName=" + accountName + ",age=" + age + ",gender=" + gender + ",birthday=" + birthday + ")";
    }

}
