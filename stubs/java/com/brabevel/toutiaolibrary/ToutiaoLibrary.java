// Stand-in for the Toutiao ad-tracking library: nothing is reported; each call is kept as a readable
// line in calls and logged. Loaded by class name, so it keeps a public no-arg constructor.
package com.brabevel.toutiaolibrary;

import android.content.Context;
import android.util.Log;

import com.brabevel.commonlibrary.IToutiaoLibrary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToutiaoLibrary implements IToutiaoLibrary {
    /** Every call, oldest first. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public ToutiaoLibrary() {
    }

    private void record(String line) {
        calls.add(line);
        Log.i("ToutiaoLibrary", line);
    }

    @Override
    public void init(Context context, String appId, String channel) {
        record("init(" + appId + ", " + channel + ")");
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
    public void order(String transaction_id, String payType, int amount, boolean isSuccess) {
        record("order(" + transaction_id + ", " + payType + ", " + amount + ", " + isSuccess + ")");
    }

    @Override
    public void onResume(Context paramContext) {
        record("onResume()");
    }

    @Override
    public void onPause(Context paramContext) {
        record("onPause()");
    }
}
