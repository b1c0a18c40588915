/*
 * Static helpers over one private SharedPreferences file named by user_key, so every key from
 * every caller shares a single namespace and clear wipes all of them.
 */
package com.taldavex.wzxx.Data;

import android.content.Context;
import android.content.SharedPreferences;

// 简单的实现一个基于Android 的统一存储数据的方法
public class SharedData {
    // 标识符
    private static String user_key = "userData";

    // 保存
    public static void saveData(String key, String value, Context context) {
        // Every key lives in the one "userData" file.
        SharedPreferences userSharedData = context.getSharedPreferences(user_key, Context.MODE_PRIVATE);
        // commit writes to disk synchronously, blocking the calling thread until it finishes.
        userSharedData.edit().putString(key, value).commit();
    }

    // 获取
    public static String getData(String key, Context context){
        // An absent key returns an empty string instead of null.
        return context.getSharedPreferences(user_key, Context.MODE_PRIVATE).getString(key, "");
    }

    // 清空
    public static void clear(Context context){
        SharedPreferences userSharedData = context.getSharedPreferences(user_key, Context.MODE_PRIVATE);
        userSharedData.edit().clear().commit();
    }

}
