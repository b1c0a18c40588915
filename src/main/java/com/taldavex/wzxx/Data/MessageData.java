package com.taldavex.wzxx.Data;

import android.os.Message;

// 随消息一起传递过来的数据结构体
public class MessageData {
    // 游戏传递过来的函数名
    public String functionName;

    // 游戏内部版本号
    public String gameAndroidVersion;

    // 当前游戏的唯一标识
    public String uuid;

    // 用户的性别
    public int userGender;

    // 用户的年龄
    public int userAge;

    // 传递过来的Message 对象
    public Message message;
}
