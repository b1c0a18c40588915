/*
 * Demo screen that drives each call of the BrabeVelSdk singleton from a button: init, phone login,
 * logout, the floating button, pay, and the role, event and level reports. A successful login or
 * account switch stores the user's openId in roleId. Later pay and report clicks read roleId, so
 * they send null until a login has happened. Every callback result is appended to msgView, so the
 * text view keeps a running log. The activity lifecycle forwards resume and pause to the SDK and
 * shows or hides the floating button with them.
 */
package com.brabevel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevel.sdk.Interface.ILoginCallback;
import com.brabevel.sdk.Interface.IPayCallback;
import com.brabevel.sdk.common.utils.ResourceUtils;

/**
 * Demo演示
 */
public class DemoActivity extends Activity implements View.OnClickListener {

    private Button btnInit;
    private Button btnLoginPhone;
    private Button btnShowFloat;
    private Button btnHideFloat;
    private Button btnLogout;
    private Button btnPay;
    private Button btnCreateRole;
    private Button btnExit;
    private Button btnDoEvent;
    private Button btnDoLevelEvent;
    private Button btnRoleLogin;
    private TextView msgView;
    /**
     * Stays null until a login or account-switch callback sets it, so pay and report clicks made
     * before login carry a null role id.
     */
    private String roleId;
    private EditText payMoneyInput;
    /**
     * Starts at 1; only the level-up button increments it, and the other reports send whatever
     * value it holds at that moment.
     */
    private int level = 1;

    /**
     * The layout id is looked up by resource name at runtime rather than read from a compiled R
     * constant.
     */
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(this, "activity_main");
    }

    /**
     * Unchecked cast: if the view found is not of the type being assigned, the ClassCastException
     * is thrown at the caller's assignment.
     */
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Must run after setContentView, or findViewById returns null and the first setOnClickListener
     * call throws NullPointerException.
     */
    public void initViews() {
        btnInit = findView(R.id.bt_sdk_init);
        btnLoginPhone = findView(R.id.bt_login_phone);
        btnLogout = findView(R.id.bt_loginout);
        btnShowFloat = findView(R.id.bt_showFloat);
        btnHideFloat = findView(R.id.bt_hideFloat);
        msgView = findView(R.id.tv_msg);
        btnPay = findView(R.id.bt_pay);
        btnCreateRole = findView(R.id.bt_createRole);
        btnDoEvent = findView(R.id.bt_doEvent);
        btnExit = findView(R.id.bt_exit);
        btnDoLevelEvent = findView(R.id.bt_doLevelEvent);
        btnRoleLogin = findView(R.id.bt_roleLogin);
        payMoneyInput = findView(R.id.et_paymoney);
        btnInit.setOnClickListener(this);
        btnLoginPhone.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnDoEvent.setOnClickListener(this);
        btnShowFloat.setOnClickListener(this);
        btnHideFloat.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnCreateRole.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnDoLevelEvent.setOnClickListener(this);
        btnRoleLogin.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {


        super.onAttachedToWindow();
    }

    /**
     * Dispatches on the clicked view's id through an if-else chain; ids that match no branch do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_sdk_init) {
            BrabeVelSdk.getInstance().init(this);
        } else if (id == R.id.bt_login_phone) {
            //手机登陆接口
            BrabeVelSdk.getInstance().login(this, new ILoginCallback() {
                @Override
                public void onFail() {

                }

                @Override
                public void onLoginResult(LoginResult loginResult) {
                    // The openId stored here later becomes both the role id and the product id in
                    // the pay request.
                    roleId = loginResult.openId;
                    //登陆成功后，显示悬浮按钮
                    BrabeVelSdk.getInstance().showDragonController(DemoActivity.this, 100, 200);
                    // Appends the result instead of replacing the text, so earlier messages stay
                    // visible.
                    msgView.setText(msgView.getText() + loginResult.toString() + "\n");
                }

                @Override
                public void onSwitchAccount(LoginResult loginResult) {
                    //设置获取用户的角色
                    roleId = loginResult.openId;

                    msgView.setText(msgView.getText() + loginResult.toString() + "\n");
                }
            });

        } else if (id == R.id.bt_loginout) {
            //登出接口
            BrabeVelSdk.getInstance().logout(this);
        } else if (id == R.id.bt_showFloat) {
            BrabeVelSdk.getInstance().showDragonController(this, 100, 200);
        } else if (id == R.id.bt_hideFloat) {
            BrabeVelSdk.getInstance().hideDragonController(this);
        } else if (id == R.id.bt_pay) {
            // Every pay field except the amount and the role and product ids is a fixed demo
            // value.
            PayParams payParams = new PayParams();
            payParams.setRoleId(roleId);
            payParams.setRoleName("test001");
            payParams.setServerId("1");
            payParams.setServerName("s001");
            payParams.setProduct_id(roleId);
            payParams.setProduct_name("元宝");
            String inputString = payMoneyInput.getText().toString();
            // An empty field falls back to an amount of 1. Input such as "12.5" gives 12.5, and
            // text that is not a number makes parseDouble throw NumberFormatException.
            if (inputString.length() == 0)
                inputString = "1";
            payParams.setAmount(Double.parseDouble(inputString));

            payParams.setGame_order_id("789453622");
            payParams.setExtension("自定义数据");

            // Only the message log reacts to the pay result; no other state changes.
            BrabeVelSdk.getInstance().pay(this, payParams, new IPayCallback() {
                @Override
                public void onFail() {
                    msgView.setText(msgView.getText() + "支付失败\n");
                }

                @Override
                public void onSuccess() {
                    msgView.setText(msgView.getText() + "支付成功\n");
                }
            });
        } else if (id == R.id.bt_createRole) {
            // The role-creation, role-login, generic-event and level-up branches build the same
            // UserExtraData and differ only in the data type string and the SDK method they call.
            UserExtraData userExtraData = new UserExtraData();
            userExtraData.setDataType("rolecreate");
            userExtraData.setRoleID(roleId);
            userExtraData.setRoleName("test001");
            userExtraData.setServerID("1");
            userExtraData.setLevel(level);
            userExtraData.setServerName("s001");
            BrabeVelSdk.getInstance().onCreateRoleEvent(DemoActivity.this, userExtraData);

        } else if (id == R.id.bt_roleLogin) {
            UserExtraData userExtraData = new UserExtraData();
            userExtraData.setDataType("rolelogin");
            userExtraData.setRoleID(roleId);
            userExtraData.setRoleName("test001");
            userExtraData.setServerID("1");
            userExtraData.setLevel(level);
            userExtraData.setServerName("s001");
            BrabeVelSdk.getInstance().onRoleLoginEvent(DemoActivity.this, userExtraData);

        } else if (id == R.id.bt_doEvent) {
            UserExtraData userExtraData = new UserExtraData();
            userExtraData.setDataType("level1");
            userExtraData.setRoleID(roleId);
            userExtraData.setRoleName("test001");
            userExtraData.setServerID("1");
            userExtraData.setLevel(level);
            userExtraData.setServerName("s001");
            BrabeVelSdk.getInstance().onEvent(DemoActivity.this, userExtraData);

        } else if (id == R.id.bt_exit) {
            BrabeVelSdk.getInstance().exit(DemoActivity.this);

        } else if (id == R.id.bt_doLevelEvent) {
            UserExtraData userExtraData = new UserExtraData();
            userExtraData.setDataType("levelup");
            userExtraData.setRoleID(roleId);
            userExtraData.setRoleName("test001");
            userExtraData.setServerID("1");
            // Post-increment sends the current level and then raises it, so the first press sends
            // 1 and the next sends 2. After one press, the create-role and event reports send 2.
            userExtraData.setLevel(level++);
            userExtraData.setServerName("s001");
            BrabeVelSdk.getInstance().onLevelEvent(DemoActivity.this, userExtraData);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first. Both steps
        // also run before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    @Override
    public void onPause() {

        super.onPause();
        // The floating button is hidden while the activity is paused, and onResume shows it again
        // at the same position, 100 and 200.
        BrabeVelSdk.getInstance().onPause(this);

        BrabeVelSdk.getInstance().hideDragonController(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BrabeVelSdk.getInstance().onResume(this);
        BrabeVelSdk.getInstance().showDragonController(this, 100, 200);
    }
}
