/*
 * Collects a name and an ID card number for real-name verification after a login. The constructor
 * stores the LoginResult, token and msg from the caller, and setupContext appends the account name
 * to the heading and wires up the confirm button. onClick checks both inputs with InputValidator
 * and only then calls submitRealName. That task sends the inputs with the token; on status 200 it
 * sets the verified bit in the stored account status and passes a LoginResult with the returned
 * age, gender and birthday to handleBindPhoneLogin. skippable only chooses the second argument
 * given to setTitleAndClose.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.RequestTask;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.BaseView;
import com.brabevel.sdk.common.view.DialogUtil;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.dao.RealNameRequest;
import com.brabevel.sdk.user.utils.InputValidator;

/**
 * 实名认证页面
 */
public class RealNameView extends BaseView {

    private AccountActivity accountActivity;
    /**
     * Sent with the name and card in RealNameRequest; nothing else in this view reads it.
     */
    private String token;
    private LoginResult loginResult;
    private EditText nameEdit;
    private EditText cardEdit;
    private Button confirmButton;
    private TextView descView;

    /**
     * Read only in onAttachedToWindow: true passes false to setTitleAndClose, and false passes
     * true.
     */
    boolean skippable;

    String msg;

    private Dialog loadingDialog;


    /**
     * msg is handed back unchanged through handleBindPhoneLogin, both on success and on
     * back.
     */
    public RealNameView(AccountActivity accountActivity, LoginResult loginResult, String token, boolean skippable, String msg) {
        super(accountActivity, ResourceUtils.getLayoutId(accountActivity, "brabevel_realname_view"));
        this.accountActivity = accountActivity;
        this.loginResult = loginResult;
        this.token = token;
        this.skippable = skippable;
        this.msg = msg;
        setupContext(accountActivity);
    }

    @Override
    public void setupContext(Context context) {
        descView = (TextView) findViewById(ResourceUtils.getId(context, "brabevel_tv_title_desc"));
        // The account name is appended to whatever heading text the layout defines.
        descView.setText(descView.getText() + loginResult.accountName);
        nameEdit = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_edt_name"));
        cardEdit = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_edt_card"));
        confirmButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_btn_real"));
        confirmButton.setOnClickListener(this);
    }

    /**
     * 实名信息上传Http请求
     */
    public void submitRealName(final String name, final String card) {

        final RequestTask task = new RequestTask<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse result) {

                        DialogUtil.dismissDialog(loadingDialog);
                        // The network-error text is the default. It stays when result is null and
                        // is replaced by the server message when the status is not 200.
                        String errorMsg = ResourceUtils.getString(accountActivity, "brabevel_net_error");

                        if (result != null) {
                            if (result.getExtraInfo().getStatus() == 200) {
                                // Reads the status stored at login, for example by the fast login
                                // in PhoneLoginView. OR-ing with 0x1 sets bit 0 and keeps the
                                // other bits, so a stored 2 becomes 3 and a stored 1 stays 1.
                                int sta = SharedPrefs.getInt(accountActivity, "brabevel_sdk_account_st");
                                // 标记实名状态
                                SharedPrefs.putInt(accountActivity, "brabevel_sdk_account_st", sta | 0x1);
                                // openId and accountName come from the incoming loginResult; only
                                // age, gender and birthday come from this response.
                                accountActivity.handleBindPhoneLogin(msg, new LoginResult(loginResult.openId, loginResult.accountName, result.getAge(),
                                        result.getGender(), result.getBirthday()));
                                return;
                            } else {
                                errorMsg = result.getExtraInfo().getMsg();
                            }
                        }

                        ToastUtils.showToast(accountActivity, errorMsg);
                    }

                    @Override
                    public LoginResponse doRequest() {
                        // Uses the token given to the constructor.
                        return NetworkClient.getInstance(accountActivity).realNameAuth(new RealNameRequest(name, card, token));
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

        // The dialog is shown after execute. Cancelling it cancels this task, and the task's
        // onResult dismisses it.
        loadingDialog = DialogUtil.showCancelableWaitingDialog(accountActivity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (skippable) {
            accountActivity.setTitleAndClose(ResourceUtils.getString(getContext(), "brabevel_realname"), false);
        } else {
            accountActivity.setTitleAndClose(ResourceUtils.getString(getContext(), "brabevel_realname"), true);
        }
        // 标题背景
        accountActivity.setTitleBarBackground(ResourceUtils.getDrawableId(getContext(), "brabevel_corner_title"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 按钮点击事件
        String name = nameEdit.getText().toString().trim();
        String card = cardEdit.getText().toString().trim();

        if (id == ResourceUtils.getId(accountActivity, "brabevel_btn_real")) {
            // 校验姓名
            String errorMsg = InputValidator.validateRegAccount(name, accountActivity);
            // Each validator returns InputValidator.VALID or a message. The first failing check
            // shows its message and returns, so the card is checked only after the name passes.
            if (errorMsg != InputValidator.VALID) {
                ToastUtils.showToast(accountActivity, errorMsg);
                return;
            }

            // 身份证校验
            errorMsg = InputValidator.validateIdCard(card, accountActivity);
            if (errorMsg != InputValidator.VALID) {
                ToastUtils.showToast(accountActivity, errorMsg);
                return;
            }

            // 提交实名信息
            submitRealName(name, card);
        }
    }

    @Override
    public void onBack() {
        // Back passes on the original loginResult unchanged, without any verification data.
        accountActivity.handleBindPhoneLogin(msg, loginResult);
    }
}
