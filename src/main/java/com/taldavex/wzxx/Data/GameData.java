package com.taldavex.wzxx.Data;

// 游戏设置数据，包含一些游戏的基本设定，例如版本号什么的，主要是方便管理
public class GameData {
    // 游戏版本
    public static final String GAME_ANDROID_VERSION = "202103191630";

    // QQ APP ID
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
