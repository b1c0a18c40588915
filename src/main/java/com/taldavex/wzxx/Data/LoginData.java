/*
 * Public mutable fields only, no behavior: user id, token, version, uuid, age, gender and result
 * code.
 */
package com.taldavex.wzxx.Data;

// 登录结果的数据结构
public class LoginData {
    public String functionName;
    public String userId;
    public String userToken;
    public String gameAndroidVersion;
    public String uuid;
    public int userAge;
    public int userGender;
    public int result;
}
