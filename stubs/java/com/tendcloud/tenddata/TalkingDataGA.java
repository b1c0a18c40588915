// Stand-in for the TalkingData game analytics SDK: nothing is uploaded; every call of any of its
// classes is kept as one readable line in events() and logged.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TalkingDataGA {
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public static void init(Context context, String appId, String channel) {
        record("TalkingDataGA.init", appId, channel);
    }

    /** Every recorded call, oldest first, as "Class.method(arg, arg, ...)". */
    public static List<String> events() {
        return EVENTS;
    }

    static void record(String name, Object... args) {
        StringBuilder b = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) b.append(i == 0 ? "" : ", ").append(args[i]);
        String line = b.append(')').toString();
        EVENTS.add(line);
        Log.i("TalkingData", line);
    }
}
