/*
 * Handles QQ, WeChat and SMS login for the Egret JS layer as a lazily created singleton. register
 * stores the activity and native bridge, subscribes to the WeChat code broadcast and to SMS events
 * and sets up the shared WeChat API, so it must run before login. A WeChat code from the
 * broadcast, or a QQ openid and token from QQListener, is posted to the game server. loginHandler
 * reads the reply, saves token and id and reports to JS through callJsFunction with functionName
 * login: result 0 with the session, 1000 for a refused login, 1001 when the reply cannot be
 * parsed. SMS events reach JS with functionName smsResp.
 */
package com.taldavex.wzxx.sdkManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.mob.wrappers.SMSSDKWrapper;
import com.taldavex.wzxx.Data.GameData;
import com.taldavex.wzxx.Data.LoginData;
import com.taldavex.wzxx.Data.MessageData;
import com.taldavex.wzxx.Data.SharedData;
import com.taldavex.wzxx.Data.WXLoginData;
import com.taldavex.wzxx.MainActivity;
import com.taldavex.wzxx.R;
import com.taldavex.wzxx.event.MyEventType;
import com.taldavex.wzxx.http.MyHttp;
import com.taldavex.wzxx.utils.GameUtils;
import com.taldavex.wzxx.wxapi.WXAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    private static final String TAG = "LoginManager";
    /**
     * Values accepted by login; any other value only shows a toast and logs.
     */
    public static final int LOGIN_QQ = 1;
    public static final int LOGIN_WX = 2;

    private MainActivity _context;
    private EgretNativeAndroid _nativeAndroid;
    private EventHandler _eventHandler;


    /**
     * Holds the WeChat code of the request in flight; while non-null, further code broadcasts are
     * ignored, and loginHandler clears it on any reply.
     */
    private String _wxCode;
    private BroadcastReceiver _receiver;
    private QQListener _qqListener;

    /**
     * Set only on a successful server reply and also stored through SharedData under the keys
     * userToken and userId.
     */
    private String _userToken;
    private String _userId;
    private int _userAge;
    private int _userGender;

    private static LoginManager _instance;

    public void register(MainActivity context,EgretNativeAndroid nativeAndroid){
        _context = context;
        _nativeAndroid  = nativeAndroid;
        registerEvent();

        // WXAPI.wxApi is a static field, so wxLogin works only after register has run.
        WXAPI.wxApi = WXAPIFactory.createWXAPI(_context,WXAPI.WX_APP_ID,true);
        WXAPI.wxApi.registerApp(WXAPI.WX_APP_ID);
    }
    /**
     * 注册广播监听
     */
    private void registerEvent(){

        //微信授权返回监听
        _receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(MyEventType.Event_Broad_WX_CODE)) {
                    // A missing code extra becomes an empty string, which is still posted to the
                    // server.
                    String code = intent.getExtras().getString("code", "");
                    if(_wxCode == null){
                        _wxCode = code;

                        WXLoginData loginData = new WXLoginData();
                        loginData.authorCode = code;

                        String jsonStr = JSON.toJSONString(loginData);
                        // The URL is the urlHead resource followed by the wx_login resource.
                        String url = _context.getString(R.string.urlHead);
                        url += _context.getString(R.string.wx_login);
                        // The reply goes to loginHandler, the same handler QQ login uses.
                        MyHttp.Ins().sendData(jsonStr,loginHandler,url);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyEventType.Event_Broad_WX_CODE);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older platforms lack this overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _context.registerReceiver(_receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            _context.registerReceiver(_receiver, intentFilter);
        }

        registerPhoneEvent();
    }

    private void registerPhoneEvent(){
        _eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // The Message only bundles event, result and data for serialisation to JS; it is
                // never sent through a Handler.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                Log.e(TAG, "验证码------->" + event +", " + result + ", " + data);

                MessageData messageData = new MessageData();
                messageData.functionName = "smsResp";
                messageData.message = msg;
                messageData.userAge = _userAge;
                messageData.userGender = _userGender;
                messageData.uuid = GameUtils.getUUID(_context);
                messageData.gameAndroidVersion = GameData.GAME_ANDROID_VERSION;

                String jsonString = JSON.toJSONString(messageData);
                _nativeAndroid.callExternalInterface("callJsFunction",jsonString);
            }
        };

        // The handler stays registered with SMSSDK; results of sendSMS reach JS only through
        // afterEvent.
        SMSSDK.registerEventHandler(_eventHandler);
    }
    //登陆
    public void login(int loginType) {

        switch (loginType){
            case LOGIN_QQ:{
                qqLogin();
                break;
            }
            case LOGIN_WX:{
                wxLogin();
                break;
            }
            default:{
                Toast.makeText(_context,"未知的登录方式" + loginType,Toast.LENGTH_SHORT).show();
                Log.e(TAG,"未知的登录方式：" + loginType);
                break;
            }
        }
    }

    //发送验证码
    public void sendSMS(String country, String phone) {
        Log.e(TAG,"----->发送验证码：" + country + ", " + phone);
        // The outcome arrives later in afterEvent, not as a return value.
        SMSSDKWrapper.getVerificationCode(country,phone);
    }


    //打开登录界面
    public void openLoginView(){
        LoginData loginData = new LoginData();
        loginData.functionName = "login";
        // Result 1001 is also what loginHandler sends when the server reply cannot be parsed, so
        // JS gets the same payload in both cases.
        loginData.result = 1001;
        String jsonString = JSON.toJSONString(loginData);
        _nativeAndroid.callExternalInterface("callJsFunction",jsonString);
    }

    private void wxLogin(){
        // Without the WeChat app the user only gets a toast and no request is sent.
        if(!WXAPI.wxApi.isWXAppInstalled()){
            Toast.makeText(_context,"您还未安装微信客户端",Toast.LENGTH_SHORT).show();
        }else{
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "mxb_wx_login_statee";
            // Nothing here waits for the answer; the receiver from registerEvent posts any code
            // that arrives.
            WXAPI.wxApi.sendReq(req);
        }
    }
    private void qqLogin(){
        // A new Tencent instance and listener are created on each QQ login; qqListener() returns
        // the latest one, or null before the first.
        Tencent tencent = Tencent.createInstance(GameData.QQ_APP_ID, _context.getApplicationContext());
        _qqListener = new QQListener();
        tencent.login(_context, "all", _qqListener);
    }

    //微信\QQ登陆服务器回调
    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so a new WeChat code is accepted again even when this reply fails to
            // parse.
            _wxCode = null;
            String message = (String)msg.obj;
            Log.i(TAG, "login response received");
            try {
                JSONObject jsonObj = new JSONObject(message);
                if (jsonObj.getInt("retCode") == 200){
                    _userToken = jsonObj.getString("userToken");
                    _userId = jsonObj.getString("userId");

                    // Saved before enterGame notifies JS.
                    SharedData.saveData("userToken", _userToken, _context);
                    SharedData.saveData("userId", _userId, _context);

                    enterGame(_userId, _userToken, GameUtils.getUUID(_context));

                }else{
                    // If errorMsg is missing, getString throws and the catch reports 1001 instead
                    // of 1000; the message text is not passed to JS.
                    jsonObj.getString("errorMsg");

                    LoginData loginData = new LoginData();
                    loginData.result = 1000;
                    loginData.functionName = "login";
                    String jsonString = JSON.toJSONString(loginData);
                    _nativeAndroid.callExternalInterface("callJsFunction",jsonString);
                }


            }catch (JSONException e){
                // Reached on malformed text or a missing retCode, userToken or userId key.
                Toast.makeText(_context, "登录失败：" + e.toString(), Toast.LENGTH_LONG).show();
                //通知JS
                LoginData loginData = new LoginData();
                loginData.functionName = "login";
                loginData.result = 1001;
                String jsonString = JSON.toJSONString(loginData);
                _nativeAndroid.callExternalInterface("callJsFunction",jsonString);
            }
        }
    };

    public void enterGame(String userId, String userToken, String uuid) {
        // The activity loading view is hidden before JS learns of the login.
        _context.hideLoadingView();
        //回调JS - 登录成功
        LoginData loginData = new LoginData();
        // Result 0 marks success; 1000 and 1001 come from the failure branches of loginHandler.
        loginData.result = 0;
        loginData.userToken = userToken;
        loginData.userId = userId;
        loginData.userAge = _userAge;
        loginData.userGender = _userGender;
        loginData.uuid = uuid;
        loginData.gameAndroidVersion = GameData.GAME_ANDROID_VERSION;
        loginData.functionName = "login";
        String jsonString = JSON.toJSONString(loginData);
        Log.e("----->enterGame","callJsFunction: userId=" + userId);
        _nativeAndroid.callExternalInterface("callJsFunction",jsonString);

        dispose();
    }

    private void dispose(){
    }
    public String userId(){
        return _userId;
    }
    public String userToken(){
        return _userToken;
    }
    public int userAge(){
        return _userAge;
    }
    public int userGender(){
        return _userGender;
    }

    public QQListener qqListener(){
        return _qqListener;
    }

    public class QQListener implements IUiListener {
        private QQListener() {
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(_context,"授权成功",Toast.LENGTH_SHORT).show();
            Log.e(TAG,"response received");
            // The cast expects the QQ SDK to pass a JSONObject.
            JSONObject obj = (JSONObject) response;
            try {
                String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                // A missing expires_in throws here, so no server request is made.
                obj.getString("expires_in");
                // quote escapes both values, so the body stays valid JSON whatever text the openid
                // or token holds.
                String jsonStr = "{\"openid\":"+JSONObject.quote(openID)+",\"access_token\":"+JSONObject.quote(accessToken)+"}";
                String url = _context.getString(R.string.urlHead);
                url += _context.getString(R.string.qq_login);
                MyHttp.Ins().sendData(jsonStr, loginHandler, url);
            } catch (JSONException e1) {
                Log.e("QQ登录失败--->",e1.toString());
                e1.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(_context,"授权失败",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(_context,"授权取消",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first call creates the instance and its loginHandler, tying that handler to the calling
     * thread's looper; later calls return the same object.
     */
    public static LoginManager instance(){
        if(_instance == null){
            _instance = new LoginManager();
        }
        return _instance;
    }
}
