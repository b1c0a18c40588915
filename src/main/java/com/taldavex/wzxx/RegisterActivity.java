/*
 * Collects an account name and password, sends them as JSON to the register endpoint through
 * MyHttp, and handles the reply in registHandler. On success it stores userToken and userId under
 * the same keys NewLoginActivity checks at startup, then opens MainActivity and finishes. The
 * login link and the back icon both lead to EnterActivity. register() validates the input before
 * regist() starts the request, and the progress dialog stays up from the send until registHandler
 * dismisses it.
 */
package com.taldavex.wzxx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.taldavex.wzxx.Data.SharedData;
import com.taldavex.wzxx.http.MyHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
    private final String TAG = "RegisterActivity";
    private EditText _accountEt;
    private EditText _pwdEt;
    private Button _registerBtn;
    private TextView _loginTv;
    private ImageView _backIv;

    /**
     * Non-cancelable, so the form cannot be submitted twice while a request is pending.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register_activity);
        init();
    }

    private void init() {
        _accountEt = (EditText) findViewById(R.id._accountEt);
        _pwdEt = (EditText) findViewById(R.id._pwdEt);
        _registerBtn = (Button) findViewById(R.id._registerBtn);
        _loginTv = (TextView) findViewById(R.id._loginTv);
        _backIv = (ImageView) findViewById(R.id._backIv);

        _registerBtn.setOnClickListener(this);
        _loginTv.setOnClickListener(this);
        _backIv.setOnClickListener(this);

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.login_tip));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id._registerBtn:
                register();
                break;
            case R.id._loginTv:
                openLogin();
                break;
            // The back icon does the same as the login link, rather than simply finishing.
            case R.id._backIv:
                openLogin();
                break;
        }
    }

    /**
     * Finishing keeps the registration screen off the back stack once EnterActivity opens.
     */
    private void openLogin() {
        Intent intent = new Intent(this, EnterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both fields are trimmed before the checks, so "  bob " is sent as "bob" and input made only
     * of spaces is rejected as empty. The account check runs first, so only one toast is shown.
     */
    public void register() {
        hideKeyboard();
        String account = _accountEt.getText().toString().trim();
        String pwd = _pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.Account_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String jsonStr;
        try {
            // Builds a body such as {"username":"bob","password":"pw"}.
            jsonStr = new JSONObject().put("username", account).put("password", pwd).toString();
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return;
        }
        // The endpoint is the urlHead resource followed by the user_register path resource.
        String url = getString(R.string.urlHead) + getString(R.string.user_register);
        regist(jsonStr, url);
    }

    private void regist(String jsonStr, String url) {
        Log.e(TAG,"url: " + url);
        // The reply comes back asynchronously through registHandler, which dismisses the dialog
        // shown next.
        MyHttp.Ins().sendData(jsonStr, registHandler, url);
        pd.show();
    }

    /**
     * Created on the main thread during construction, so handleMessage can update the UI. msg.obj
     * is expected to be the response text as a String.
     */
    private Handler registHandler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();
            String message = (String) msg.obj;
            try {
                JSONObject jsonObj = new JSONObject(message);
                // The reply carries the same fields as the login reply and is saved under the keys
                // NewLoginActivity checks at startup. A reply that does not parse, or lacks a
                // field, shows the parse error.
                if(jsonObj.getInt("retCode") == 200){
                    String userToken = jsonObj.getString("userToken");
                    String userId = jsonObj.getString("userId");
                    Log.e("loginResp", "userId:"+userId);
                    SharedData.saveData("userToken", userToken, RegisterActivity.this);
                    SharedData.saveData("userId", userId, RegisterActivity.this);

                    openGame();
                }else {
                    String errorMsg = jsonObj.getString("errorMsg");
                    Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                // The parse error text is appended to the failure toast, so the user sees the raw
                // exception message.
                Toast.makeText(RegisterActivity.this, "注册失败：" + e.toString(), Toast.LENGTH_LONG).show();
            }


        }
    };

    /**
     * Finishing removes the registration screen, so Back from MainActivity does not return to the
     * form.
     */
    private void openGame (){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard can be hidden even when no view has
        // focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

}
