/*
 * Links the account that has just logged in to a phone number before the login is reported as
 * finished. The user enters a phone number and requests an SMS code, which starts a 60-second
 * countdown on the request button while the send request runs. The user then submits the phone and
 * code together with the account's token. A 200 reply sets a flag bit in shared preferences and
 * calls finishLogin; backing out also calls finishLogin, so the login completes whether or not a
 * phone is bound.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.dao.ApiResponse;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.RequestTask;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.BaseView;
import com.brabevel.sdk.common.view.DialogUtil;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.dao.PhoneVerifyRequest;
import com.brabevel.sdk.user.dao.SmsCodeRequest;
import com.brabevel.sdk.user.utils.InputValidator;

/**
 * 绑定账号到该手机号
 */
public class BindPhoneView extends BaseView {

    public AccountActivity activity;
    public TextView titleView;
    public EditText phoneEdit;
    public EditText codeEdit;
    public Button getVerifyButton;
    public Button bindButton;

    /**
     * Sent with the phone and code in the verify request.
     */
    public String token;
    /**
     * Passed unchanged to finishLogin, together with loginResult, both on bind success and on
     * back.
     */
    public String msg;
    public Dialog dialog;
    /**
     * Created anew on each valid code request; it stays null until the first one, which
     * onDetachedFromWindow checks.
     */
    public VerifyCountDownTimer countDownTimer;
    public LoginResult loginResult;

    public BindPhoneView(AccountActivity activity, LoginResult result, String token, String msg) {
        super(activity, ResourceUtils.getLayoutId(activity, "brabevel_bindphone_view"));
        this.activity = activity;
        this.loginResult = result;
        this.token = token;
        this.msg = msg;
        // Runs after the fields are set, because the title text uses loginResult.
        setupContext(activity);
    }

    @Override
    public void onBack() {
        // Leaves the page and still completes the login with the original result, so binding can
        // be skipped.
        activity.onBackPressed();
        activity.finishLogin(msg, loginResult);
    }

    @Override
    public void setupContext(Context context) {
        titleView = (TextView) findViewById(ResourceUtils.getId(context, "brabevel_tv_title_desc"));
        // Appends the account name to whatever title text the layout defines.
        titleView.setText(titleView.getText() + loginResult.accountName);
        phoneEdit = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_edt_phone"));
        codeEdit = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_edt_code"));
        getVerifyButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_bt_getverify"));
        getVerifyButton.setOnClickListener(this);
        bindButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_btn_bind"));
        bindButton.setOnClickListener(this);
    }
    
    @Override 
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        activity.setTitleAndClose(ResourceUtils.getString(getContext(), "brabevel_account_bindphone"), true);
        activity.setTitleBarBackground(ResourceUtils.getDrawableId(getContext(), "brabevel_corner_title"));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null when no code was ever requested; otherwise this stops ticks from reaching the
        // button after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode(final String phone) {
        // Nothing keeps this task, and a successful reply leaves the countdown running until it
        // ends.
        new RequestTask<ApiResponse>()
        {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public ApiResponse doRequest() {
                return NetworkClient.getInstance(activity).sendSmsCode(new SmsCodeRequest(activity, phone));
            }

            @Override
            public void onResult(ApiResponse r) {
                if (r == null || r.getStatus() != 200) {
                    // 获取失败：恢复按钮可点击，停止倒计时
                    countDownTimer.onFinish();
                    // Calling onFinish by hand applies the same button reset as a completed
                    // countdown, and cancel stops later ticks from disabling the button again.
                    countDownTimer.cancel();
                    ToastUtils.showToast(activity, ResourceUtils.getString(activity, "brabevel_getvcode_fail"));
                }
            }

            @Override
            public void onCancelled() {
            }
        }.execute();
    }

    /**
     * * 绑定账号
     */
    public void bindAccount(final String phone, final String code) {
        // Shown before the request and dismissed first in onResult; unlike the login dialog in
        // AccountSelectView, it gets no cancel listener.
        dialog = DialogUtil.showWaitingDialog(activity);
        final RequestTask<ApiResponse> loginTask = new RequestTask<ApiResponse>() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public ApiResponse doRequest() {
                return NetworkClient.getInstance(activity).request(new PhoneVerifyRequest(phone, code, token));
            }

            @Override
            public void onResult(ApiResponse r) {
                DialogUtil.dismissDialog(dialog);
                // Same pattern as login: the network-error text is used for a null reply, and the
                // server message for any non-200 status.
                String errMsg = ResourceUtils.getString(activity, "brabevel_net_error");
                if (r != null) {
                    if (r.getStatus() == 200) {
                        // ORs in bit value 2 and keeps the other bits, so a stored 1 becomes 3 and
                        // a stored 2 stays 2.
                        SharedPrefs.putInt(activity, "brabevel_sdk_account_st", SharedPrefs.getInt(activity, "brabevel_sdk_account_st") | 2);
                        activity.finishLogin(msg, loginResult);
                        return;
                    }
                    errMsg = r.getMsg(); // 获取错误消息
                }
                ToastUtils.showToast(activity, errMsg);
            }

            @Override
            public void onCancelled() {
            }
        };
        loginTask.execute();
    }

    /**
     * 获取验证码定时器
     */
    public class VerifyCountDownTimer extends CountDownTimer {

        /**
         *
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick()
         */
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the green background, the original label and clickability.
            getVerifyButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, "brabevel_green_select"));
            getVerifyButton.setText(ResourceUtils.getString(activity, "brabevel_account_phone_vcode_get"));
            getVerifyButton.setClickable(true);
        }

        /**
         * 表示 每隔countDownInterval 毫秒 会回调一次onTick()
         * @param millisUntilFinished 表示 还剩多少毫秒 倒计时结束
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and shows whole seconds left; integer division
            // turns 59999 ms into 59, shown as "59s".
            getVerifyButton.setBackgroundColor(ResourceUtils.getColor(activity, "brabevel_light_green"));
            getVerifyButton.setClickable(false);
            getVerifyButton.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both fields are read and trimmed on every click, whichever button was pressed.
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (id == ResourceUtils.getId(activity, "brabevel_bt_getverify")) {
            String phoneFlag = InputValidator.validatePhone(phone, activity);

            // 校验手机号
            if (phoneFlag != InputValidator.VALID) {
                ToastUtils.showToast(activity, phoneFlag);
            } else {
                // The 60000 ms countdown with 1000 ms ticks starts before the request, so the
                // button is locked at once; requestVerifyCode's failure path unlocks it.
                countDownTimer = new VerifyCountDownTimer(60000, 1000);
                countDownTimer.start();
                requestVerifyCode(phone);
            }
        } else if (id == ResourceUtils.getId(activity, "brabevel_btn_bind")) {

            String phoneFlag = InputValidator.validatePhone(phone, activity);

            // 校验手机号
            if (phoneFlag != InputValidator.VALID) {
                ToastUtils.showToast(activity, phoneFlag);
            } else {
                // The code is checked only after the phone passes; only the first failing check's
                // message is toasted.
                String codeFlag = InputValidator.validateVerifyCode(code, activity);

                //校验验证码
                if (codeFlag != InputValidator.VALID) {
                    ToastUtils.showToast(activity, codeFlag);
                } else {
                    bindAccount(phone, code);
                }
            }
        }
    }
}
