/*
 * Presents the login screen and turns each sign-in route into a JSON body that login() posts to a
 * URL built from string resources: a typed account and password, QQ authorization through the
 * Tencent SDK, or a WeChat authorization code delivered by broadcast. The reply arrives on
 * loginHandler. On retCode 200 it stores userToken and userId in SharedData and switches to
 * MainActivity through openGame(). onCreate must call initView before initEvent, because initEvent
 * attaches listeners to the views initView looks up. onCreate also leaves the screen at once when
 * both stored values are already non-empty.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.taldavex.wzxx.Data.SharedData;
import com.taldavex.wzxx.event.MyEventType;
import com.taldavex.wzxx.http.MyHttp;
import com.taldavex.wzxx.wxapi.WXAPI;
import com.taldavex.wzxx.wxapi.WXShare;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterActivity extends Activity implements View.OnClickListener {
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private final String TAG = "EnterActivity";
	private EditText _accountEt, _pwdEt;
	private Button _loginBtn, _lossPswBtn;
	private ImageView _qq, _weixin, _weibo;
	private TextView _registerTv;
	private Tencent mTencent;
	private UserInfo mUserInfo;
	private BaseUiListener mIUiListener;
	ProgressDialog pd;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure here is only logged, so the login screen still opens.
		try {
			JLibrary.InitEntry(this);
		}catch (Exception ex)
		{
			Log.w(TAG, "移动安全联盟统一SDK初始化失败");
		}
		TalkingDataGA.init(this, getString(R.string.talkingDataAppId), "官服(Android)");
		setContentView(R.layout.login_enter_activity);
		initView();
		initEvent();
		createQQIns();
		registerToWx();

		// Both stored values must be non-empty for the shortcut. If either is empty, the form
		// stays on screen so the user can sign in.
		String userToken = SharedData.getData("userToken", this);
		String userId = SharedData.getData("userId", this);
		if (!userToken.isEmpty() && !userId.isEmpty()) {
			openGame();
		}
	}
 

	private void initView() {
		_accountEt = (EditText) findViewById(R.id._accountEt);
		_pwdEt = (EditText) findViewById(R.id._pwdEt);
		_loginBtn = (Button) findViewById(R.id._loginBtn);
		_lossPswBtn = (Button) findViewById(R.id._lossPswBtn);

		_registerTv = (TextView) findViewById(R.id.tv_register);
		_qq = (ImageView) findViewById(R.id._qqLoginIv);
		_weixin = (ImageView) findViewById(R.id._weixinLoginIv);
		_weibo = (ImageView) findViewById(R.id._sinaLoginIv);

		// One dialog serves every login route. It cannot be cancelled, so it stays up until
		// loginHandler dismisses it when a reply message arrives.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.login_tip));

	}

	private void initEvent() {
		_loginBtn.setOnClickListener(this);
		_registerTv.setOnClickListener(this);
		_lossPswBtn.setOnClickListener(this);
		_qq.setOnClickListener(this);
		_weixin.setOnClickListener(this);
		_weibo.setOnClickListener(this);

		// The WeChat code comes as the "code" extra of an Event_Broad_WX_CODE broadcast.
		// JSONObject.quote adds the surrounding quotes and escapes, so a code containing a quote
		// still gives valid JSON. A missing extra becomes an empty string.
		myBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(MyEventType.Event_Broad_WX_CODE)) {
					Bundle bundle = intent.getExtras();
					String code = bundle.getString("code", "");
					String jsonStr = "{\"authorCode\":" + JSONObject.quote(code) + "}";
					String url = getString(R.string.urlHead) + getString(R.string.wx_login);
					login(jsonStr, url);
				}

			}
		};
		intentFilter = new IntentFilter();
		intentFilter.addAction(MyEventType.Event_Broad_WX_CODE);
		// On Android 13 and later the receiver is not exported. Earlier versions instead require
		// senders to hold the package-scoped WX_LOGIN permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myBroadcast, intentFilter, getPackageName() + ".permission.WX_LOGIN", null);
		}

	}

	private void createQQIns() {
		mTencent = Tencent.createInstance(QQ_APP_ID, this.getApplicationContext());
	}

	private void registerToWx() {
		// Stores the API in the static WXAPI.wxApi, which wxLogin reads. onCreate sets it before
		// any click can reach wxLogin.
		WXAPI.wxApi = WXAPIFactory.createWXAPI(this, WXAPI.WX_APP_ID, true);
		WXAPI.wxApi.registerApp(WXAPI.WX_APP_ID);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	private void openGame() {
		Intent intent = new Intent(EnterActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back in the game does not
		// return here.
		this.finish();

	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the dialog and Toasts. msg.obj must be the response JSON string. A missing retCode,
	 * userToken, userId or errorMsg key, or a malformed body, lands in the catch and shows the
	 * exception text.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			String data = (String) msg.obj;
			try {
				JSONObject jsonObj = new JSONObject(data);
				int retCode = jsonObj.getInt("retCode");
				if (retCode == 200) {
					String userToken = jsonObj.getString("userToken");
					String userId = jsonObj.getString("userId");
					Log.e("loginResp", "userId:" + userId);
					SharedData.saveData("userToken", userToken, EnterActivity.this);
					SharedData.saveData("userId", userId, EnterActivity.this);
					openGame();
				} else {
					String errorMsg = jsonObj.getString("errorMsg");
					Toast.makeText(EnterActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e1) {
				Log.e(TAG, e1.toString());
				Toast.makeText(EnterActivity.this, "登录失败：" + e1.toString(), Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id._qqLoginIv:
				qq_Login();
				break;
			case R.id._weixinLoginIv:
				wxLogin();
				break;
			case R.id._sinaLoginIv:
				Toast.makeText(this, "微博登录", Toast.LENGTH_SHORT).show();
				WXShare.shareWebPage(this, R.drawable.ico_sign_05);
				break;
			case R.id.tv_register:
				Intent intent = new Intent(EnterActivity.this, RegisterActivity.class);
				startActivity(intent);
				// Opening registration also finishes this activity.
				this.finish();
				break;
			case R.id._loginBtn:
				account_login();
				break;
		}
	}

	private void account_login() {
		hideKeyboard();
		// Both inputs are trimmed first, so whitespace-only fields count as empty. The account is
		// checked before the password, so only one Toast appears.
		String account = _accountEt.getText().toString().trim();
		String pwd = _pwdEt.getText().toString().trim();

		if (TextUtils.isEmpty(account)) {
			Toast.makeText(EnterActivity.this, R.string.Account_cannot_be_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(EnterActivity.this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
		} else {
			String jsonStr = "{\"username\":" + JSONObject.quote(account) + ",\"password\":" + JSONObject.quote(pwd) + "}";
			String url = getString(R.string.urlHead) + getString(R.string.user_login);
			login(jsonStr, url);
		}
	}

	private void qq_Login() {
		// A new listener is created per attempt and kept in the field, so onActivityResult hands
		// the result to the latest one.
		mIUiListener = new BaseUiListener();
		mTencent.login(this, "all", mIUiListener);
	}

	private void wxLogin() {
		// Without the WeChat client installed, only a Toast is shown. Otherwise the authorization
		// code comes back later through the Event_Broad_WX_CODE receiver, not through this method.
		if (!WXAPI.wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "mxb_wx_login_state";
			WXAPI.wxApi.sendReq(req);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "requestCode：" + requestCode +"   resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// QQ login request
		if (requestCode == 11101) {
			// Tencent then calls onComplete, onError or onCancel on the listener from the latest
			// qq_Login call.
			Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);

		}
	}
 
	/**
	 * onComplete casts the response to a JSONObject that must hold openid, access_token and
	 * expires_in. expires_in is read only to require its presence. A missing key is caught, so
	 * nothing is posted. Only openid and access_token are sent, quoted, to the qq_login endpoint.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(EnterActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
			JSONObject obj = (JSONObject) response;
			try {
				String openID = obj.getString("openid");
				String accessToken = obj.getString("access_token");
				obj.getString("expires_in");
				String jsonStr = "{\"openid\":" + JSONObject.quote(openID) + ",\"access_token\":" + JSONObject.quote(accessToken) + "}";
				String url = getString(R.string.urlHead) + getString(R.string.qq_login);
				login(jsonStr, url);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		@Override
		public void onError(UiError uiError) {
			Toast.makeText(EnterActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(EnterActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
		}
	}

	private BroadcastReceiver myBroadcast;
	private IntentFilter intentFilter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initEvent. onCreate always reaches that registration, so
		// the receiver exists here.
		unregisterReceiver(myBroadcast);
	}

	private void login(String jsonStr, String url) {
		Log.e(TAG, "loginUrl: " + url);
		// Hands the body, loginHandler and URL to MyHttp, then shows the progress dialog that
		// loginHandler later dismisses.
		MyHttp.Ins().sendData(jsonStr, loginHandler, url);
		this.pd.show();
	}

}
