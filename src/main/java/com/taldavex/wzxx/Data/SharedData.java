package com.taldavex.wzxx.Data;

import android.content.Context;
import android.content.SharedPreferences;

// 简单的实现一个基于Android 的统一存储数据的方法
public class SharedData {
    // 标识符
    private static String user_key = "userData";

    // 保存
    public static void saveData(String key, String value, Context content) {
        // Mode 0 is MODE_PRIVATE; every key lives in the one "userData" file.
        SharedPreferences userSharedData = content.getSharedPreferences(user_key, 0);
        // commit() writes synchronously, blocking the caller until the file is saved.
        userSharedData.edit().putString(key, value).commit();
    }

    // 获取
    public static String getData(String key, Context content){
        // A missing key yields an empty string rather than null.
        return content.getSharedPreferences(user_key, 0).getString(key, "");
    }

    // 清空
    public static void clear(Context content){
        SharedPreferences userSharedData = content.getSharedPreferences(user_key, 0);
        userSharedData.edit().clear().commit();
    }

}
