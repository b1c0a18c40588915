/*
 * Collects the SMS code for a phone number and signs the user in with it. Building the view
 * requests a code through getCode and starts a 60-second CodeCountDownTimer, which drives the
 * resend label. While the timer counts, the label shows the seconds left and ignores taps; when it
 * finishes, the label becomes a tappable resend prompt. The login button sends a six-character
 * code through submitCode. On status 200 its task saves the account and the login data and hands a
 * LoginResult to the activity; otherwise it shows the error in a long VerifyTipToast.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brabevel.sdk.user.controller.AccountService;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.dao.PhoneLoginRequest;
import com.brabevel.sdk.user.dao.SmsCodeRequest;
import com.brabevel.sdk.user.widget.VerifyView;

public class PhoneVerifyView extends BaseView {
    private AccountActivity accountActivity;
    /**
     * The number from the previous step. It is shown on screen, sent in the SMS and login
     * requests, and saved as the account name on success.
     */
    private String phone;
    private TextView phoneView;
    private TextView timerView;
    private VerifyView codeInput;
    private Button loginButton;
    /**
     * 60s倒计时
     */
    private CodeCountDownTimer countDownTimer;
    private Dialog loadingDialog;

    public PhoneVerifyView(AccountActivity accountActivity, String phone) {
        super(accountActivity, ResourceUtils.getLayoutId(accountActivity, "brabevel_phoneverify_view"));
        this.accountActivity = accountActivity;
        this.phone = phone;
        setupContext(accountActivity);
    }

    @Override
    public void setupContext(Context context) {
        codeInput = (VerifyView) findViewById(ResourceUtils.getId(context, "brabevel_verify_view"));
        codeInput.setOnClickListener(this);
        timerView = (TextView) findViewById(ResourceUtils.getId(context, "brabevel_tv_time"));
        timerView.setOnClickListener(this);
        phoneView = (TextView) findViewById(ResourceUtils.getId(context, "brabevel_tv_phone"));
        phoneView.setText(phone);
        loginButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_btn_login"));
        loginButton.setOnClickListener(this);
        getCode();
        // A total of 60000 ms with a 1000 ms interval gives about one tick per second for a
        // minute.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        countDownTimer.start();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An empty title is passed, so no title text shows on this step.
        accountActivity.setTitleAndClose("", true);
    }

    /**
     * 检查用户输入的验证码
     */
    private void submitCode(final String code) {
        final RequestTask task = new RequestTask<LoginResponse>() {
            @Override
            public void onResult(LoginResponse result) {
                DialogUtil.dismissDialog(loadingDialog);
                // The code-error text is the default. It stays when result is null and is replaced
                // by the server message when the status is not 200.
                String errorMsg = ResourceUtils.getString(accountActivity, "brabevel_vcode_error");
                if (result != null) {
                    if (result.getExtraInfo().getStatus() == 200) {
                        // The account is saved with the phone as its name, an empty password and
                        // type 1.
                        AccountService.saveAccount(accountActivity, result.getOpenId(), phone, "", 1, result.getToken());

                        // 保存登录返回数据
                        SharedPrefs.saveLoginInfo(accountActivity, result, phone);

                        // handleLoginResult receives the server message and a LoginResult built
                        // from the phone number and the returned age, gender and birthday.
                        accountActivity.handleLoginResult(result.getExtraInfo().getMsg(), new LoginResult(
                                result.getOpenId(), phone, result.getAge(), result.getGender(), result.getBirthday()));
                        return;
                    } else {
                        errorMsg = result.getExtraInfo().getMsg();
                    }
                }

                // Failures here use a VerifyTipToast with LENGTH_LONG, not the ToastUtils toast
                // used for the other messages in this view.
                VerifyTipToast toast = new VerifyTipToast(accountActivity, errorMsg);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }

            @Override
            public LoginResponse doRequest() {
                return NetworkClient.getInstance(accountActivity).phoneLogin(new PhoneLoginRequest(accountActivity,
                        phone, code));
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public Activity getActivity() {
                return accountActivity;
            }
        };

        task.execute();
        loadingDialog = DialogUtil.showCancelableWaitingDialog(accountActivity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(accountActivity, "brabevel_verify_view")) {
            codeInput.showKeyboard();
        } else if (id == ResourceUtils.getId(accountActivity, "brabevel_tv_time")) {
            // This is reachable only when the timer is idle, because onTick keeps the label
            // unclickable while counting. A tap asks for a new code and counts down again.
            getCode();
            countDownTimer.start();
        } else if (id == ResourceUtils.getId(accountActivity, "brabevel_btn_login")) {
            // The code must be exactly six characters. For example, a five-character entry shows
            // the code error and sends no request.
            if (codeInput.getContent().length() != 6) {
                ToastUtils.showToast(accountActivity, ResourceUtils.getString(accountActivity, "brabevel_vcode_error"));
            } else {
                submitCode(codeInput.getContent());
            }
        }
    }

    private void getCode() {
        new RequestTask<ApiResponse>() {

            @Override
            public void onResult(ApiResponse result) {
                // On success the only action is a toast; the countdown keeps running.
                if (result != null && result.getStatus() == 200) {
                    ToastUtils.showToast(accountActivity, ResourceUtils.getString(accountActivity, "brabevel_getvcode_suc"));
                } else {
                    // onFinish is called directly so the resend label appears and becomes tappable
                    // at once, and cancel stops the remaining ticks, which would otherwise make
                    // the label unclickable again.
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                    ToastUtils.showToast(accountActivity, ResourceUtils.getString(accountActivity, "brabevel_getvcode_fail"));
                }
            }

            @Override
            public ApiResponse doRequest() {
                SmsCodeRequest request = new SmsCodeRequest(accountActivity, phone);
                return NetworkClient.getInstance(accountActivity).sendSmsCode(request);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public Activity getActivity() {
                return accountActivity;
            }


        }.execute();
    }

    @Override
    public void onBack() {
        accountActivity.onBackPressed();
    }


    /**
     * An inner class, so it can reach timerView and accountActivity. A single instance is reused,
     * because a resend calls start on it again.
     */
    public class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timerView.setClickable(false);
            // Shows whole seconds left by integer division; for example, 42300 ms shows as 42s.
            timerView.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            timerView.setText(ResourceUtils.getString(accountActivity, "brabevel_onetime"));
            timerView.setClickable(true);
        }
    }
}
