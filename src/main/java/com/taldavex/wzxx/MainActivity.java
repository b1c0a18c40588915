/*
 * Hosts the Egret native runtime that runs the game at the gameUrl resource, and bridges it to
 * login, payment, analytics and system features. onCreate returns early if OpenGL ES 2.0 or engine
 * initialization fails. Otherwise it registers the login, pay and BrabeVel managers, shows the
 * engine's root layout with a splash image and progress bar on top, and installs three named
 * external interfaces. callNativeFunction dispatches game requests by functionName, while an
 * @onState "running" message removes the splash and sets isReady. A background thread advances
 * progress and posts each step to MyHandle, which removes the bar once the engine is ready at
 * maximum progress.
 */
package com.taldavex.wzxx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brabevel.sdk.BrabeVelSdk;
import com.taldavex.wzxx.Data.SharedData;
import com.taldavex.wzxx.TalkingData.TalkingData;
import com.taldavex.wzxx.alipay.Alipay;
import com.taldavex.wzxx.components.LoadingProgressBar;
import com.taldavex.wzxx.event.MyEventType;
import com.taldavex.wzxx.sdkManager.BrabeVelManager;
import com.taldavex.wzxx.sdkManager.LoginManager;
import com.taldavex.wzxx.sdkManager.PayManager;
import com.taldavex.wzxx.utils.GameUtils;
import com.taldavex.wzxx.wxapi.WXPayEntryActivity;
import com.tencent.tauth.Tencent;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public static final String errorJSCorrupted = "stopRunning";
    public static final String errorIndexLoadFailed = "load";
    public static final String errorJSLoadFailed = "start";
    public static final String stateEngineStarted = "starting";
    public static final String stateEngineRunning = "running";
    public static final String appError = "error";
    public static final String appState = "state";
    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;
    private BroadcastReceiver myBroadcast;
    private IntentFilter intentFilter;
    /**
     * Becomes true when the engine reports running. It shortens the progress thread's waits and
     * lets MyHandle remove the bar at maximum progress.
     */
    public boolean isReady;
    public LoadingProgressBar loadingBar;
    /**
     * Created during construction on the main thread, so its messages are handled there and may
     * change views.
     */
    MyHandle myHandle = new MyHandle(this);
    /**
     * Bar value, from 0 up to LoadingProgressBar.MAX_PROGRESS. It is reset in switchProgressBar
     * and incremented only by the thread in startProgress.
     */
    private int progress;

    //初始化Egret
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nativeAndroid = new EgretNativeAndroid(this);

        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * Set custom configs for EgretNative engine initialize
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 5;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        String gameUrl = getString(R.string.gameUrl);
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // Registered only after the engine has initialized, because LoginManager and
        // BrabeVelManager receive nativeAndroid.
        LoginManager.instance().register(this, nativeAndroid);
        PayManager.instance().register(this);
        BrabeVelManager.instance().register(nativeAndroid, this);
        BrabeVelSdk.getInstance().init(this);


        // rootLayout must be set before showLoadingView, which adds the splash and the progress
        // bar to it.
        rootLayout = nativeAndroid.getRootFrameLayout();
        setContentView(rootLayout);

        showLoadingView();
        setExternalInterfaces();

        // WeChat errCode 0, -1 and -2 map to success, error and cancel. A missing code defaults to
        // 100, which matches no case and leaves tip as an empty string. For Alipay, only
        // resultStatus "9000" counts as success, and any other value, including a missing one,
        // counts as failure.
        myBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String tip = "";
                if (intent.getAction().equals(MyEventType.Event_Broad_WX_Pay)) {
                    int errCode = bundle.getInt("errCode", 100);
                    switch (errCode) {
                        case -2:
                            tip = "用户取消支付";
                            break;
                        case 0:
                            tip = "支付成功";
                            break;
                        case -1:
                            tip = "支付出错";
                            break;
                        default:
                            break;
                    }
                    Toast.makeText(MainActivity.this, tip, Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals(MyEventType.Event_Broad_Alipay_Pay)) {
                    String resultStatus = bundle.getString("resultStatus", "");
                    if (resultStatus.equals("9000")) {
                        tip = "支付成功";
                    } else {
                        tip = "支付失败";
                    }
                    Toast.makeText(MainActivity.this, tip, Toast.LENGTH_SHORT).show();
                }

            }
        };
        intentFilter = new IntentFilter();
        intentFilter.addAction(MyEventType.Event_Broad_WX_Pay);
        intentFilter.addAction(MyEventType.Event_Broad_Alipay_Pay);
        // Not exported on Android 13 and later; registered plainly on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcast, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "onKeyDown: 退出");
            // Back sends the whole task to the background instead of finishing, so the engine and
            // game state stay alive.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onDestroy() {
        // myBroadcast is still null when onCreate returned early on a GL or initialization
        // failure, so unregistering is skipped in that case.
        if (myBroadcast != null) {
            unregisterReceiver(myBroadcast);
        }

        super.onDestroy();
    }


    private void setExternalInterfaces() {
        // The engine sends JSON with an "error" field. If parsing fails, the callback returns
        // before logging the raw message.
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String info = "Native get onError message: ";
                try {
                    JSONObject messageObj = new JSONObject(message);
                    String errorMessage = messageObj.getString(appError);
                    handleErrorEvent(errorMessage);
                } catch (JSONException e) {
                    Log.e(TAG, "onError message failed to analyze");
                    return;
                }
                info += message;
                Log.e(TAG, info);
            }

        });

        // Unlike @onError, this callback logs the raw message even when parsing fails.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String info = "Native get onState message: ";
                try {
                    JSONObject messageObj = new JSONObject(message);
                    String state = messageObj.getString(appState);
                    handleStateEvent(state);
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                info += message;
                Log.e(TAG, info);
            }
        });

        // Each message must be JSON with "functionName" and "msg" keys. A name matching no branch
        // is ignored, and a parse failure is only logged.
        nativeAndroid.setExternalInterface("callNativeFunction", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                try {
                    Log.e("callNativeFunction---->", msg);

                    JSONObject obj = new JSONObject(msg);
                    String funcName = obj.getString("functionName");
                    String message = obj.getString("msg");
                    if (funcName.equals("login")) {
                        LoginManager.instance().login(Integer.parseInt(message));
                    } else if (funcName.equals("sendSMS")) {
                        LoginManager.instance().sendSMS("86", message);
                    } else if (funcName.equals("loginData")) {
                        // message has the form "userId,userToken". For example, "42,abc" stores
                        // userId "42" and userToken "abc", the same keys EnterActivity reads to
                        // skip its form.
                        String[] list = message.split(",");
                        String userToken = list[1];
                        String userId = list[0];
                        SharedData.saveData("userToken", userToken, MainActivity.this);
                        SharedData.saveData("userId", userId, MainActivity.this);
                    } else if (funcName.equals("nativeJoinQQGroup")) {
                        joinQQGroup();
                    } else if (funcName.equals("nativeTalkingData")) {
                        TalkingData.AddData(message, MainActivity.this);
                    } else if (funcName.equals("nativeLog")) {
                        Log.e(TAG, "logFromEgret:" + message);
                    } else if (funcName.equals("aliPay")) {
                        Log.e("支付宝支付", message);
                        Alipay.pay(MainActivity.this, message);
                    } else if (funcName.equals("nativeWXPay")) {
                        WXPayEntryActivity.wxPay(message);
                    } else if (funcName.equals("qqPay")) {
                        // Unlike the other branches, qqPay receives the full JSON string msg, not
                        // the inner "msg" field.
                        PayManager.instance().qqPay(msg);
                    } else if (funcName.equals("loginDataNative")) {
                        // Enters the game with the stored session and a device UUID only when both
                        // values are non-null and non-empty. Otherwise the login view opens.
                        String userToken = SharedData.getData("userToken", MainActivity.this);
                        String userId = SharedData.getData("userId", MainActivity.this);
                        String deviceid = GameUtils.getUUID(MainActivity.this);
                        Log.e("------>loginDataNative", userId);
                        if (userToken != null && !userToken.isEmpty() && userId != null && !userId.isEmpty()) {
                            LoginManager.instance().enterGame(userId, userToken, deviceid);
                        } else {
                            LoginManager.instance().openLoginView();
                            Log.e("loginDataNative", "token is null");
                        }
                    } else if (funcName.equals("sdkLogin")) {
                        BrabeVelManager.instance().login();
                    } else if (funcName.equals("sdkSendData")) {
                        BrabeVelManager.instance().sendData(message);
                    } else if (funcName.equals("nativeOpenUrl")) {
                        // Opens message as a URI through ACTION_VIEW, so the system chooses the
                        // app that handles it.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(message);
                        intent.setData(content_url);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "解析JSON失败：" + msg);
                    return;
                }
            }
        });
    }

    /**
     * Only logs known error values; any other value is ignored.
     */
    private void handleErrorEvent(String errorMessage) {

        switch (errorMessage) {
            case errorJSCorrupted:
                Log.e(TAG, "引擎停止运行");
                break;

            case errorIndexLoadFailed:
                Log.e(TAG, "加载首页失败");
                break;

            case errorJSLoadFailed:
                Log.e(TAG, "启动引擎失败");
                break;
        }
    }

    private void handleStateEvent(String stateMessage) {

        switch (stateMessage) {
            // "starting" is only logged.
            case stateEngineStarted:
                Log.e(TAG, "正在启动引擎");
                break;

            case stateEngineRunning:
                Log.e(TAG, "引擎正在运行");
                // Both hideLoadingView and the bar removal below go through runOnUiThread, so the
                // views change on the main thread whichever thread delivers this callback.
                hideLoadingView();
                isReady = true;
                // If progress already reached the maximum before the engine was ready, MyHandle
                // has handled the last step without removing the bar, so it is removed here.
                // Otherwise MyHandle removes it when the final step arrives.
                if (progress == LoadingProgressBar.MAX_PROGRESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switchProgressBar(false);
                        }
                    });
                }
                break;
        }
    }

    private void joinQQGroup() {
        String qqGroupKey = "e23-G3EfCRDIcIwL9iCfU9zpdcBNFGMo";
        Intent intent = new Intent();
        // Launches QQ through its custom URI scheme with the group key appended. If no installed
        // app handles the URI, startActivity throws and the catch shows a Toast.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + qqGroupKey));// 加群的Uri
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "未安装手机QQ或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
    }

    private ImageView launchScreenImageView = null;
    private FrameLayout rootLayout = null;

    /**
     * 显示闪屏图片
     */
    public void showLoadingView() {
        // The splash fills the engine layout and is added before the progress bar, so the bar is
        // drawn above it.
        launchScreenImageView = new ImageView(this);
        launchScreenImageView.setBackgroundResource(R.drawable.gamestartpage);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(launchScreenImageView, params);

        switchProgressBar(true);
    }

    /**
     * 隐藏闪屏图片
     */
    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the reference after removal lets the image be collected.
                rootLayout.removeView(launchScreenImageView);
                launchScreenImageView = null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MainActivity", "requestCode：" + requestCode + "   resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // QQ login request
        if (requestCode == 11101) {
            // Results with this request code go to LoginManager's QQ listener rather than a
            // listener held here.
            Tencent.onActivityResultData(requestCode, resultCode, data, LoginManager.instance().qqListener());
        }
    }

    //进度条
    public void switchProgressBar(boolean visible) {
        if (visible) {
            // Showing is a no-op while a bar exists, so only one progress thread runs per bar.
            // Hiding stops and removes the bar and nulls it, so queued MyHandle messages stop
            // updating it.
            if (loadingBar == null) {
                createProgressBar();
                progress = 0;
                isReady = false;
                startProgress();
            }
        } else {
            if (loadingBar != null) {
                loadingBar.stop();
                rootLayout.removeView(loadingBar);
                loadingBar = null;
            }
        }
    }

    private void createProgressBar() {
        FrameLayout.LayoutParams wrapContentLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        wrapContentLayout.gravity = Gravity.CENTER_HORIZONTAL;
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // offset scaled from a 1334px design height
        double h = -(306 * ((double) height / 1334));
        // The top margin is the screen height minus 306/1334 of it, so the bar sits at the same
        // relative height on any screen. For example, a height of 1334 gives h = -306 and a margin
        // of 1028, and a height of 2668 gives h = -612 and a margin of 2056.
        wrapContentLayout.topMargin = height + (int) h;
        loadingBar = new LoadingProgressBar(this);
        loadingBar.setLayoutParams(wrapContentLayout);

        rootLayout.addView(loadingBar);
    }

    public void startProgress() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Progress is incremented before sending, so the messages carry 1 through
                // MAX_PROGRESS. The thread ends on its own after the last step.
                while (progress < LoadingProgressBar.MAX_PROGRESS) {
                    Message msg = myHandle.obtainMessage();
                    progress = progress + 1;
                    msg.arg1 = progress;
                    // MyHandle reads the activity's current isReady when handling the message, not
                    // this copied value.
                    msg.obj = isReady;
                    myHandle.sendMessage(msg);
                    try {
                        int waitTime = 50;
                        // Before the engine is ready, each step waits 50 ms below 60, then 80,
                        // 100, 200 and 300 ms from 60, 70, 80 and 90. From 95 on, each step waits
                        // 500 ms, so the bar creeps near the end. Once the engine is ready, the
                        // remaining steps rush at 10 ms each.
                        if (isReady == false) {
                            if (progress >= 95) {
                                waitTime = 500;
                            } else if (progress >= 90) {
                                waitTime = 300;
                            } else if (progress >= 80) {
                                waitTime = 200;
                            } else if (progress >= 70) {
                                waitTime = 100;
                            } else if (progress >= 60) {
                                waitTime = 80;
                            }
                        } else {
                            waitTime = 10;
                        }
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }


    /**
     * A static handler holding an explicit activity reference, created with the activity on the
     * main thread, so every update runs on the UI thread.
     */
    private static class MyHandle extends Handler {
        private MainActivity _activity;

        public MyHandle(MainActivity activity) {
            this._activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages still queued after the bar was removed fall through this null check and are
            // dropped.
            if (_activity.loadingBar != null) {
                _activity.loadingBar.setProgress(msg.arg1);

                // Removes the bar when the last step arrives with the engine ready. If the engine
                // is not ready then, handleStateEvent removes the bar when "running" arrives.
                if (_activity.isReady == true && msg.arg1 == LoadingProgressBar.MAX_PROGRESS) {
                    _activity.switchProgressBar(false);
                }
            }
        }
    }
}
