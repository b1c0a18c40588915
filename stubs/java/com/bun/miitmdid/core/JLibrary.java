// Stand-in for the device-identifier SDK's native library loader: only records that it was initialised.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    private static volatile boolean initialized;

    public static void InitEntry(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
