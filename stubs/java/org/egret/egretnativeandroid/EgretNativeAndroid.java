// Stand-in for the Egret native engine SDK: there is no JavaScript engine here, so it keeps the game URL,
// a root layout, the native interfaces the app registers and every message sent to the game.
// callNativeInterface plays the game's side.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    /** One message sent from native code to the game's JavaScript. */
    public static final class SentCall {
        public final String name;
        public final String message;

        SentCall(String name, String message) {
            this.name = name;
            this.message = message;
        }

        @Override
        public String toString() { return name + ": " + message; }
    }

    public final Config config = new Config();
    /** Every callExternalInterface call, in order. */
    public final List<SentCall> sentCalls = new CopyOnWriteArrayList<>();

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new ConcurrentHashMap<>();
    private FrameLayout rootLayout;
    private String gameUrl;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() { return true; }

    public boolean initialize(String gameUrl) {
        if (gameUrl == null || gameUrl.isEmpty()) return false;
        this.gameUrl = gameUrl;
        rootLayout = new FrameLayout(activity);
        return true;
    }

    public FrameLayout getRootFrameLayout() { return rootLayout; }

    public String getGameUrl() { return gameUrl; }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        SentCall call = new SentCall(name, message);
        sentCalls.add(call);
        Log.i(TAG, "to game " + call);
    }

    /** Plays the game's side: delivers a message to the interface registered under name. */
    public void callNativeInterface(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) throw new IllegalStateException("no native interface registered as " + name);
        callback.callback(message);
    }

    public void pause() { Log.i(TAG, "paused"); }

    public void resume() { Log.i(TAG, "resumed"); }
}
