package com.brabevel.commonlibrary;

/**
 * 自动生成的文件。不能修改。
 */

public final class R {

    public static final class string {
        public static final int app_name = 0x7f0800e4;
    }
}
