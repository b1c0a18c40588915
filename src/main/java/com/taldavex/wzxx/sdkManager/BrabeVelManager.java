/*
 * Connects the BrabeVel login and payment SDK with the Egret JS layer through one lazily created
 * instance. login starts the SDK flow; its success or account-switch callback stores age and
 * gender and posts the SDK openId to the game server. The reply arrives on loginHandler or
 * switchAccountHandler, which store the token and id and notify JS through callExternalInterface.
 * JS drives the other direction through sendData, which picks a role, payment or exit action by
 * the functionName field. Age and gender sit in fields between the SDK callback and enterGame, so
 * they are set before the server reply is handled.
 */
package com.taldavex.wzxx.sdkManager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.taldavex.wzxx.Data.GameData;
import com.taldavex.wzxx.Data.LoginData;
import com.taldavex.wzxx.MainActivity;
import com.taldavex.wzxx.R;
import com.taldavex.wzxx.http.MyHttp;
import com.taldavex.wzxx.utils.GameUtils;
import com.brabevel.sdk.Interface.ILoginCallback;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.PayParams;
import com.brabevel.sdk.UserExtraData;
import com.brabevel.sdk.BrabeVelSdk;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Singleton bridging the BrabeVel SDK and JS. register must run before login or sendData, because
 * every path uses _activity or _nativeAndroid.
 */
public class BrabeVelManager {
    private static BrabeVelManager _instance;
    private MainActivity _activity;
    private EgretNativeAndroid _nativeAndroid;

    /**
     * Filled by either server-reply handler on retCode 200; null until the first successful reply,
     * and that null is what the getters return before then.
     */
    private String _userToken;
    private String _userId;
    /**
     * Copied from the SDK LoginResult in both login callbacks and read later by enterGame, so JS
     * gets the values of the latest SDK login.
     */
    private int _userAge;
    private int _userGender;

    public void register(EgretNativeAndroid nativeAndroid, MainActivity act){
        _nativeAndroid = nativeAndroid;
        _activity = act;
    }

    /**
     * 登陆
     */
    public void login(){
        // Each call passes a new callback; both success paths reach loginGameServer and differ
        // only in the login type, which decides the reply handler.
        BrabeVelSdk.getInstance().login(_activity, new ILoginCallback() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                //on login success
                Log.e("----->loginSdkResult", loginResult.toString());
                _userAge = loginResult.age;
                _userGender = loginResult.gender;
                // Type 0 routes the server reply to loginHandler, which forwards the login to JS
                // via enterGame.
                loginGameServer(loginResult.openId, loginResult.accountName, 0);
            }

            @Override
            public void onSwitchAccount(LoginResult loginResult) {
                //on switch account
                Log.i("----->switchAccount", loginResult.toString());
                _userAge = loginResult.age;
                _userGender = loginResult.gender;
                // Type 1 routes the reply to switchAccountHandler, which tells JS to switch
                // account but sends no token or id with it.
                loginGameServer(loginResult.openId, loginResult.accountName, 1);
            }

            @Override
            public void onFail() {
                //error
                Log.e("---->loginSdkFail","SDK return error.");
                // On failure nothing is sent to JS; only the toast tells the user.
                Toast.makeText(_activity, "SDK return error.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void switchAccount(){
        // The argument is empty; the new token and id from the server stay in the fields and the
        // getters.
        _nativeAndroid.callExternalInterface("switchAccount", "");
    }

    @SuppressLint("HandlerLeak")
    private Handler switchAccountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast expects the response body as a String; malformed JSON or a missing key ends
            // in the catch and is only logged.
            String message = (String) msg.obj;
            try {
                JSONObject jsonObj = new JSONObject(message);
                // Any retCode other than 200 shows errorMsg in a toast; if errorMsg is absent,
                // getString throws and the catch logs instead.
                if (jsonObj.getInt("retCode") == 200){
                    _userToken = jsonObj.getString("userToken");
                    _userId = jsonObj.getString("userId");
                    Log.e("---->loginResp","userId:" + _userId);
                    switchAccount();
                }else{
                    String errorMsg = jsonObj.getString("errorMsg");
                    Toast.makeText(_activity, errorMsg,Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                Log.e("-->loginGameServerError",e.toString());
            }
        }
    };

    /**
     * login game server
     * @param loginType  0-普通登陆  1-切换账号
     */
    private void loginGameServer(String sOpenId, String sAccountName, int loginType) {
        // The SDK controller is shown with arguments 100, 100 before the request is sent, whatever
        // the server later answers.
        BrabeVelSdk.getInstance().showDragonController(_activity, 100, 100);
        // quote escapes and wraps each value, so an openId of a"b yields {"openid":"a\"b",...} and
        // the body stays valid JSON.
        String jsonString = "{\"openid\":"+JSONObject.quote(sOpenId)+",\"username\":"+JSONObject.quote(sAccountName)+"}";
        String url = _activity.getString(R.string.loginUrl);
        Log.e("---->loginGameServerReq", "url = " + url + ", jsonString = " + jsonString);
        Handler handler = loginHandler;
        if(loginType == 1){
            handler = switchAccountHandler;
        }
        MyHttp.Ins().sendData(jsonString, handler,url);
    }

    /**
     * 进入游戏
     */
    private void enterGame(String userId, String userToken, String uuid){
        LoginData loginData = new LoginData();
        loginData.userToken = userToken;
        loginData.userId = userId;
        loginData.userAge = _userAge;
        loginData.userGender = _userGender;
        loginData.uuid = uuid;
        loginData.gameAndroidVersion = GameData.GAME_ANDROID_VERSION;
        String jsonString = JSON.toJSONString(loginData);
        Log.e("----->loginDataNative", "callback: userId=" + userId);
        // JS receives this login on nativeToJsLoginMsg, a different entry point from the
        // callJsFunction used by LoginManager.
        _nativeAndroid.callExternalInterface("nativeToJsLoginMsg",jsonString);
    }

    //登陆服务器回调
    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String message = (String)msg.obj;
            try {
                JSONObject jsonObj = new JSONObject(message);
                if (jsonObj.getInt("retCode") == 200){
                    _userToken = jsonObj.getString("userToken");
                    _userId = jsonObj.getString("userId");
                    Log.e("---->loginResp","userId:" + _userId);
                    // The device UUID is read at the moment of each successful reply.
                    enterGame(_userId, _userToken, GameUtils.getUUID(_activity));
                }else{
                    String errorMsg = jsonObj.getString("errorMsg");
                    Toast.makeText(_activity, errorMsg,Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                Log.e("-->loginGameServerError",e.toString());
            }
        }
    };




    /**
     * sendData to sdk
     */
    public void sendData(String msg){
        Log.e("----->sendSDK",msg);
        try {

            // msg must be a JSON object with a functionName; malformed text or a missing key
            // throws and is only logged, so nothing reaches the SDK.
            JSONObject obj = new JSONObject(msg);
            String functionName = obj.getString("functionName");
            // Names not matched below are ignored silently; each handler reads its own keys, and a
            // missing one aborts just that call.
            if(functionName.equals("setLevel")){
                sendLevelUp(obj);
            }
            else if(functionName.equals("loginGame")){
                sendLoginGame(obj);
            }
            else if (functionName.equals("createRole")){
                sendCreateRole(obj);
            }
            else if (functionName.equals("exitGame")){
                // exitGame hands control to the SDK exit flow, while exitApp ends the process
                // directly.
                exitGame(obj);
            }
            else if (functionName.equals("pay")){
                pay(obj);
            }else if(functionName.equals("exitApp")){
                exitApp();
            }

        } catch (JSONException e) {
            Log.e("sendDataToSDK",e.toString());
        }
    }

    /**
     * 退出游戏
     */
    public void exitApp(){
        BrabeVelSdk.instance.hideDragonController(_activity);
        _activity.finish();
        // killProcess after finish ends the whole process, so this singleton and the SDK state
        // start fresh on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * level up
     */
    private void sendLevelUp(JSONObject obj) throws JSONException {
        // Reads roleId, roleName, serverId, serverName and level; sendLoginGame and sendCreateRole
        // need the same five keys and differ only in data type and SDK event.
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setDataType("levelup");
        userExtraData.setRoleID(obj.getString("roleId"));
        userExtraData.setRoleName(obj.getString("roleName"));
        userExtraData.setServerID(obj.getString("serverId"));
        userExtraData.setServerName(obj.getString("serverName"));
        userExtraData.setLevel(obj.getInt("level"));
        BrabeVelSdk.getInstance().onLevelEvent(_activity, userExtraData);
    }

    /**
     * role login
     */
    private void sendLoginGame(JSONObject obj) throws JSONException {
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setDataType("rolelogin");
        userExtraData.setRoleID(obj.getString("roleId"));
        userExtraData.setRoleName(obj.getString("roleName"));
        userExtraData.setServerID(obj.getString("serverId"));
        userExtraData.setServerName(obj.getString("serverName"));
        userExtraData.setLevel(obj.getInt("level"));
        BrabeVelSdk.getInstance().onRoleLoginEvent(_activity, userExtraData);
    }



    /**
     *
     *create role
     */
    private void sendCreateRole(JSONObject obj) throws JSONException {
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setDataType("rolecreate");
        userExtraData.setRoleID(obj.getString("roleId"));
        userExtraData.setRoleName(obj.getString("roleName"));
        userExtraData.setServerID(obj.getString("serverId"));
        userExtraData.setServerName(obj.getString("serverName"));
        userExtraData.setLevel(obj.getInt("level"));
        BrabeVelSdk.getInstance().onCreateRoleEvent(_activity, userExtraData);
        // Creating a role also reports a role login with the same data, so a single createRole
        // message from JS produces both SDK events.
        BrabeVelSdk.getInstance().onRoleLoginEvent(_activity, userExtraData);
    }

    /**
     * show dragon controller
     */
    public void showDragonController(JSONObject obj) throws JSONException {
        // getBoolean throws if controllerVisible is missing; true shows the controller with
        // arguments 100, 200, false hides it.
        boolean visible = obj.getBoolean("controllerVisible");
        if (visible) {
            BrabeVelSdk.getInstance().showDragonController(_activity, 100, 200);
        } else {
            BrabeVelSdk.getInstance().hideDragonController(_activity);
        }
    }


    /**
     * 退出游戏
     */
    public void exitGame(JSONObject obj){
        BrabeVelSdk.getInstance().exit(_activity);
    }

    /**
     * pay
     */
    private void pay(JSONObject obj) throws JSONException {
        PayParams payParams = new PayParams();
        payParams.setRoleId(obj.getString("roleId"));
        payParams.setRoleName(obj.getString("roleName"));
        payParams.setServerId(obj.getString("serverId"));
        payParams.setServerName(obj.getString("serverName"));
        payParams.setProduct_id(obj.getString("productId"));
        payParams.setProduct_name(obj.getString("productName"));
        // The amount is read as an int and divided by 100, then rounded to two decimals: 648
        // becomes 6.48 and 5 becomes 0.05.
        double amount = obj.getInt("amount");
        // Locale.US forces a dot as separator, because parseDouble rejects the comma that locales
        // such as German would produce.
        amount = Double.parseDouble(String.format(Locale.US, "%.2f", amount/100.0));

        payParams.setAmount(amount);
        payParams.setGame_order_id(obj.getString("orderId"));
        payParams.setExtension(obj.getString("extension"));

        BrabeVelSdk.getInstance().pay(_activity, payParams);
    }

    public String getUserToken(){
        return _userToken;
    }
    public String getUserId(){
        return _userId;
    }
    public int getUserAge(){
        return _userAge;
    }
    public int getUserGender(){
        return _userGender;
    }
    /**
     * The first call creates the instance, and with it both handlers; later calls return the same
     * object.
     */
    public static BrabeVelManager instance(){
        if(_instance == null){
            _instance = new BrabeVelManager();
        }
        return _instance;
    }

}
