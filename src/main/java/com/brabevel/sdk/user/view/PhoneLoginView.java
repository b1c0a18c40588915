/*
 * Shows the phone-number entry step of the account flow and offers two other ways in: a user-name
 * login and a one-tap fast login. Every tap arrives in onClick and is told apart by view id. The
 * next button validates the number and pushes a PhoneVerifyView, the user row pushes a
 * UserLoginView, and the fast row starts fastLogin. fastLogin runs a RequestTask: doRequest builds
 * DeviceInfo and calls the network client, and onResult stores the returned account and session
 * values and replaces this view with FastloginSuccessView. The loading dialog is kept in a field
 * that both the task and the cancel listener use.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brabevel.commonlibrary.IGDTLibrary;
import com.brabevel.commonlibrary.IToutiaoLibrary;
import com.brabevel.sdk.common.dao.DeviceInfo;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.RequestTask;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.BaseView;
import com.brabevel.sdk.common.view.DialogUtil;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.controller.AccountService;
import com.brabevel.sdk.user.dao.AccountResponse;
import com.brabevel.sdk.user.utils.InputValidator;

public class PhoneLoginView extends BaseView {

    private AccountActivity accountActivity;
    private RelativeLayout userLoginLayout;
    private Button nextButton;
    private String phone;
    private RelativeLayout fastLoginLayout;

    private EditText phoneEdit;

    /**
     * Set by fastLogin right after its task starts, and dismissed by that task's onResult.
     */
    private Dialog loadingDialog;


    public PhoneLoginView(AccountActivity accountActivity, String phone) {
        super(accountActivity, ResourceUtils.getLayoutId(accountActivity, "brabevel_phonelogin_view"));
        this.accountActivity = accountActivity;
        this.phone = phone;
        // setupContext runs only after phone is assigned, because it reads phone to pre-fill the
        // input.
        setupContext(accountActivity);
    }


    @Override
    public void setupContext(Context context) {

        phoneEdit = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_edt_phone"));
        nextButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_btn_next"));
        // Each clickable element registers this view as its listener, so onClick receives every
        // tap and tells them apart by id.
        nextButton.setOnClickListener(this);

        fastLoginLayout = (RelativeLayout) findViewById(ResourceUtils.getId(context, "brabevel_rl_fast"));
        fastLoginLayout.setOnClickListener(this);

        userLoginLayout = (RelativeLayout) findViewById(ResourceUtils.getId(context, "brabevel_rl_user"));
        userLoginLayout.setOnClickListener(this);


        // 如果传入了手机号则填充到输入框
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the title every time the view is attached to a window, not just once at
        // construction.
        accountActivity.setTitleAndClose(ResourceUtils.getString(getContext(), "brabevel_account_login_phone"), true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Ids are looked up by resource name at click time, the same names that setupContext used
        // to find the views.
        if (id == ResourceUtils.getId(accountActivity, "brabevel_rl_fast")) {

            fastLogin();

        } else if (id == ResourceUtils.getId(accountActivity, "brabevel_rl_user")) {
            UserLoginView userLoginView = new UserLoginView(accountActivity);
            accountActivity.pushView(userLoginView);

        } else if (id == ResourceUtils.getId(accountActivity, "brabevel_btn_next")) {
            String input = phoneEdit.getText().toString();

            // validatePhone returns either InputValidator.VALID or a message to show, and that
            // message is what gets toasted when the input is rejected.
            String errorMsg = InputValidator.validatePhone(input, accountActivity);
            if (InputValidator.validatePhone(input, accountActivity) != InputValidator.VALID) {
                ToastUtils.showToast(accountActivity, errorMsg);
            } else {
                // The number as typed is passed on, so any edit the user made to the pre-filled
                // value is what gets verified.
                PhoneVerifyView phoneVerifyView = new PhoneVerifyView(accountActivity, input);
                accountActivity.pushView(phoneVerifyView);
            }
        }
    }


    @Override
    public void onBack() {
        accountActivity.onBackPressed();
    }


    /**
     * 快速登录游戏服务端交互
     */
    private void fastLogin() {
        // The task's doRequest returns the response, and onResult acts on it; getActivity supplies
        // the activity that the task works with.
        final RequestTask task = new RequestTask<AccountResponse>() {
            @Override
            public void onResult(AccountResponse result) {
                DialogUtil.dismissDialog(loadingDialog);
                // The network-error text is the default. It stays when result is null and is
                // replaced by the server message when the status is not 200.
                String errorMsg = ResourceUtils.getString(accountActivity, "brabevel_net_error");

                if (result != null) {
                    if (result.getExtraInfo().getStatus() == 200) {

                        // The account is saved with the returned name and password and type 0,
                        // whereas the SMS path in PhoneVerifyView saves an empty password and type
                        // 1.
                        AccountService.saveAccount(accountActivity, result.getOpenId(), result.getAccountName(), result.getAccountPwd(), 0, result.getToken());

                        // Stores the home and red-envelope pages, token, account status, name,
                        // open id and heartbeat settings under fixed keys; RealNameView later
                        // reads and updates brabevel_sdk_account_st.
                        SharedPrefs.putString(accountActivity, "brabevel_sdk_home", result.getHome());
                        SharedPrefs.putString(accountActivity, "brabevel_red_envelope_home", result.getH5RedPackageUrl());
                        SharedPrefs.putString(accountActivity, "brabevel_sdk_token", result.getToken());
                        SharedPrefs.putInt(accountActivity, "brabevel_sdk_account_st", result.getUserStatus());
                        SharedPrefs.putString(accountActivity, "brabevel_sdk_account", result.getAccountName());
                        SharedPrefs.putString(accountActivity, "brabevel_sdk_openid", result.getOpenId());
                        SharedPrefs.putBoolean(accountActivity, "brabevel_need_online_heart", result.isNeedOnlineHeart());
                        SharedPrefs.putInt(accountActivity, "brabevel_online_heart_interval", result.getOnlineHeartInterval());

                        FastloginSuccessView successView = new FastloginSuccessView(accountActivity, result);
                        // Uses replaceView, unlike the pushView calls in onClick.
                        accountActivity.replaceView(successView);

                        IGDTLibrary iGdtLibrary = LibraryManager.getInstance().getGdtLibrary();
                        // Each optional library is registered only when LibraryManager returns
                        // one; a null library is skipped.
                        if (iGdtLibrary != null) {
                            iGdtLibrary.register();
                        }
                        IToutiaoLibrary iToutiaoLibrary = LibraryManager.getInstance().getToutiaoLibrary();
                        if (iToutiaoLibrary != null) {
                            iToutiaoLibrary.register();
                        }

                        // Returning here means the error toast below runs only on failure.
                        return;
                    } else {
                        errorMsg = result.getExtraInfo().getMsg();
                    }
                }

                ToastUtils.showToast(accountActivity, errorMsg);
            }

            @Override
            public AccountResponse doRequest() {
                DeviceInfo deviceInfo = new DeviceInfo(accountActivity);
                return NetworkClient.getInstance(accountActivity).fastLogin(deviceInfo);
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

        // The dialog is shown after execute. Its cancel listener cancels this same task, and the
        // task's onResult dismisses the dialog.
        loadingDialog = DialogUtil.showCancelableWaitingDialog(accountActivity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }
}
