/*
 * Demo screen for the BrabeVelSingleSdk singleton with six buttons: init, fast login, pay, a named
 * event, a level event and exit. Unlike DemoActivity, it keeps no role id or level between clicks:
 * every request is built from fixed values. Login and pay callbacks append their results to
 * msgView so that messages pile up as a log. The failure callbacks of login do nothing.
 */
package com.brabevel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brabevel.sdk.Interface.ILoginCallback;
import com.brabevel.sdk.Interface.IPayCallback;
import com.brabevel.sdk.common.utils.ResourceUtils;

/**
 * Demo演示
 */
public class DemoSingleActivity extends Activity implements View.OnClickListener {
    private Button btnInit;
    private Button btnLoginFast;
    private Button btnPay;
    private Button btnDoEvent;
    private Button btnExit;
    private Button btnDoLevelEvent;
    private TextView msgView;

    /**
     * Looks up a separate layout by resource name, at runtime.
     */
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(this, "activity_single_main");
    }

    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Relies on setContentView having already run in onCreate; otherwise the views are null and
     * the listener calls throw.
     */
    public void initViews() {
        btnInit = findView(R.id.bt_sdk_init);
        btnLoginFast = findView(R.id.bt_login_fast);
        msgView = findView(R.id.tv_msg);
        btnPay = findView(R.id.bt_pay);
        btnDoEvent = findView(R.id.bt_doEvent);
        btnExit = findView(R.id.bt_exit);
        btnDoLevelEvent = findView(R.id.bt_doLevelEvent);
        btnInit.setOnClickListener(this);
        btnLoginFast.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnDoEvent.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnDoLevelEvent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_sdk_init) {
            BrabeVelSingleSdk.getInstance().init(this);

        } else if (id == R.id.bt_login_fast) {
            //快速登陆接口
            BrabeVelSingleSdk.getInstance().loginFast(this, new ILoginCallback() {
                @Override
                public void onFail() {

                }

                @Override
                public void onLoginResult(LoginResult loginResult) {
                    msgView.setText(msgView.getText() + loginResult.toString() + "\n");
                }

                @Override
                public void onSwitchAccount(LoginResult loginResult) {
                    msgView.setText(msgView.getText() + loginResult.toString() + "\n");
                }
            });

        } else if (id == R.id.bt_pay) {
            // Every field is fixed, including an amount of 0.01 and the role and product id "001".
            PayParams payParams = new PayParams();
            payParams.setRoleId("001");
            payParams.setRoleName("test001");
            payParams.setServerId("1");
            payParams.setServerName("s001");
            payParams.setProduct_id("001");
            payParams.setProduct_name("元宝");
            payParams.setAmount(0.01);
            payParams.setGame_order_id("789453622");
            payParams.setExtension("自定义数据");
            BrabeVelSingleSdk.getInstance().pay(this, payParams, new IPayCallback() {
                @Override
                public void onFail() {
                    msgView.setText(msgView.getText() + "支付失败\n");
                }

                @Override
                public void onSuccess() {
                    msgView.setText(msgView.getText() + "支付成功\n");
                }
            });
        } else if (id == R.id.bt_doEvent) {

            // Unlike the multi-role SDK, events here take only a name string rather than a
            // UserExtraData.
            BrabeVelSingleSdk.getInstance().onEvent(DemoSingleActivity.this, "level1");

        } else if (id == R.id.bt_doLevelEvent) {

            // The level is always the constant 3, so repeated presses report the same level.
            BrabeVelSingleSdk.getInstance().onLevelEvent(DemoSingleActivity.this, 3);

        } else if (id == R.id.bt_exit) {
            BrabeVelSingleSdk.getInstance().exit(DemoSingleActivity.this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requests a titleless window before setContentView but, unlike DemoActivity, does not set
        // the fullscreen flag.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    /**
     * Only calls super; no SDK call is made on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is forwarded to the BrabeVelSdk singleton.
        BrabeVelSdk.getInstance().onResume(this);

    }
}
