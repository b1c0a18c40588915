// Stand-in for the GDT ad-tracking library: nothing is reported; each call is kept as a readable
// line in calls and logged. Loaded by class name, so it keeps a public no-arg constructor.
package com.brabevel.gdtlibrary;

import android.content.Context;
import android.util.Log;

import com.brabevel.commonlibrary.IGDTLibrary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTLibrary implements IGDTLibrary {
    /** Every call, oldest first. The secret key is never recorded. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public GDTLibrary() {
    }

    private void record(String line) {
        calls.add(line);
        Log.i("GDTLibrary", line);
    }

    @Override
    public void init(Context context, String appId, String secertKey) {
        record("init(" + appId + ")");
    }

    @Override
    public void setUserUniqueId(String userId) {
        record("setUserUniqueId(" + userId + ")");
    }

    @Override
    public void register() {
        record("register()");
    }

    @Override
    public void order() {
        record("order()");
    }

    @Override
    public void startApp() {
        record("startApp()");
    }
}
