/*
 * Lets the user sign in with QQ or WeChat, trades the third-party authorization for a server
 * session, stores the returned userToken and userId, and opens MainActivity. Startup sets up the
 * SDKs and the WeChat API and, if a token and id are already stored, goes straight to the game.
 * The QQ path runs from qq_Login through onActivityResult to BaseUiListener.onComplete. The WeChat
 * path runs from wxLogin to a broadcast carrying the authorization code, which the receiver
 * registered in initEvent picks up. Both paths end in login(), which posts JSON through MyHttp,
 * and loginHandler handles the reply.
 */
package com.taldavex.wzxx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.taldavex.wzxx.Data.SharedData;
import com.taldavex.wzxx.event.MyEventType;
import com.taldavex.wzxx.http.MyHttp;
import com.taldavex.wzxx.wxapi.WXAPI;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends Activity implements View.OnClickListener {
    private final String TAG = "NewLoginActivity";

    private ImageView _qq;
    private ImageView _weixin;
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private Tencent mTencent;
    private UserInfo mUserInfo;
    /**
     * Created anew on each QQ click and kept in a field so that onActivityResult can pass the same
     * listener to Tencent.onActivityResultData; it stays null until the first QQ click.
     */
    private BaseUiListener mIUiListener;
    /**
     * Non-cancelable, so the user cannot start another login while a request is in flight; login()
     * shows it and loginHandler dismisses it.
     */
    ProgressDialog pd;
    private BroadcastReceiver myBroadcast;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure here is only logged, so the login screen still loads without this SDK.
        try {
            JLibrary.InitEntry(this);
        }catch (Exception e){
            Log.w(getClass().getSimpleName(), "移动安全联盟统一SDK初始化失败");
        }
        TalkingDataGA.init(this, getString(R.string.talkingDataAppId), "官服01");
        setContentView(R.layout.activity_new_login);
        initView();
        initEvent();
        createQQIns();
        registerToWx();
        // Both values must be non-empty to skip the buttons; they are written by loginHandler here
        // and by RegisterActivity after a successful registration.
        String userToken = SharedData.getData("userToken", this);
        String userId = SharedData.getData("userId", this);
        if(!userToken.isEmpty() && !userId.isEmpty()){
            openGame();
        }
    }

    private void initView() {
        _qq = (ImageView) findViewById(R.id._qqLoginIv);
        _weixin = (ImageView) findViewById(R.id._weixinLoginIv);

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.login_tip));
    }

    private void initEvent() {
        _qq.setOnClickListener(this);
        _weixin.setOnClickListener(this);
        myBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The code extra defaults to an empty string when missing and is still sent, for
                // example as {"authorCode":"abc"}.
                if (intent.getAction().equals(MyEventType.Event_Broad_WX_CODE)) {
                    String code = intent.getExtras().getString("code", "");
                    String jsonStr;
                    try {
                        jsonStr = new JSONObject().put("authorCode", code).toString();
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        return;
                    }
                    // The endpoint is the urlHead resource followed by the wx_login path resource.
                    String url = getString(R.string.urlHead) + getString(R.string.wx_login);
                    login(jsonStr, url);
                }
            }
        };
        intentFilter = new IntentFilter();
        intentFilter.addAction(MyEventType.Event_Broad_WX_CODE);
        // From Android 13, registration passes RECEIVER_NOT_EXPORTED, so broadcasts from other
        // apps are not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcast, intentFilter);
        }
    }

    private void createQQIns(){
        mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
    }

    private void registerToWx(){
        // wxApi is a static field that wxLogin reads, so it must be set here before any WeChat
        // button click.
        WXAPI.wxApi = WXAPIFactory.createWXAPI(this,
                WXAPI.WX_APP_ID, true);
        WXAPI.wxApi.registerApp(WXAPI.WX_APP_ID);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    private void openGame (){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    private void login(String jsonStr, String url) {
        Log.e(TAG,"loginUrl: " + url);
        // The reply arrives later through loginHandler, which also dismisses the dialog shown
        // next.
        MyHttp.Ins().sendData(jsonStr, loginHandler, url);
        pd.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id._qqLoginIv:
                qq_Login();
                break;
            case R.id._weixinLoginIv:
                wxLogin();
                break;
        }
    }

    private void qq_Login() {
        mIUiListener = new BaseUiListener();
        // Requests the "all" scope. The outcome comes back through onActivityResult, which
        // forwards it to this listener.
        mTencent.login(NewLoginActivity.this, "all", mIUiListener);
    }

    private void wxLogin(){
        if (!WXAPI.wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Sent along with the scope in the authorization request.
            req.state = "mxb_wx_login_statee";
            WXAPI.wxApi.sendReq(req);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.e(TAG,"requestCode：" + requestCode + "   resultCode:" + resultCode);
        super.onActivityResult(requestCode,resultCode,data);
        // request code of the QQ login
        if(requestCode == 11101){
            // Hands the QQ result to the Tencent SDK, which then calls onComplete, onError or
            // onCancel on the listener.
            Tencent.onActivityResultData(requestCode,resultCode,data,mIUiListener);

        }
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Toast.makeText(NewLoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            // If openid, access_token or expires_in is missing, getString throws. The exception is
            // only printed, so no request is sent and the dialog never appears.
            JSONObject obj = (JSONObject) response;
            try {
                String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                // required field, value unused
                obj.getString("expires_in");
                // Builds a body such as {"openid":"X","access_token":"Y"} for the qq_login
                // endpoint.
                String jsonStr = new JSONObject().put("openid", openID).put("access_token", accessToken).toString();
                String url = getString(R.string.urlHead) + getString(R.string.qq_login);
                login(jsonStr, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(NewLoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(NewLoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. msg.obj is expected to be the response body as a String.
     */
    private Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();
            String message = (String) msg.obj;
            try {
                JSONObject jsonObj = new JSONObject(message);
                // Any retCode other than 200 shows errorMsg. A missing retCode or errorMsg falls
                // into the catch, which shows the parse error.
                if(jsonObj.getInt("retCode") == 200){
                    // On success both fields are required; if either is missing, the catch below
                    // runs and nothing is saved.
                    String userToken = jsonObj.getString("userToken");
                    String userId = jsonObj.getString("userId");
                    Log.e("loginResp", "userId:"+userId);
                    SharedData.saveData("userToken", userToken, NewLoginActivity.this);
                    SharedData.saveData("userId", userId, NewLoginActivity.this);

                    openGame();
                }else {
                    String errorMsg = jsonObj.getString("errorMsg");
                    Toast.makeText(NewLoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(NewLoginActivity.this, "登录失败：" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initEvent, so the receiver does not outlive the
        // activity.
        unregisterReceiver(myBroadcast);
    }
}
