/*
 * Shows the login-method chooser inside AccountActivity's view stack, with layouts for quick,
 * phone and username login. Phone and username clicks push new views. Quick login sends a device
 * fast-login request behind a cancelable waiting dialog. On success it saves account and session
 * data in SharedPrefs, swaps in FastloginSuccessView and registers with the GDT and Toutiao
 * trackers when they are present.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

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

public class AccountMainView extends BaseView {

    public LinearLayout fastLoginLayout;

    public LinearLayout phoneLoginLayout;

    public LinearLayout userLoginLayout;

    public AccountActivity accountActivity;

    public Dialog loadingDialog;

    public AccountMainView(AccountActivity activity) {
        // BaseView inflates the layout looked up by name, and setupContext then binds its
        // children.
        super(activity, ResourceUtils.getLayoutId(activity, "brabevel_account_main_view"));
        accountActivity = activity;
        setupContext(activity);
    }

    @Override
    public void setupContext(Context context) {
        // The inflated layout must contain these three ids, or setOnClickListener fails on a null
        // view.
        fastLoginLayout = (LinearLayout) findViewById(ResourceUtils.getId(context, "brabevel_ll_fast"));
        fastLoginLayout.setOnClickListener(this);
        phoneLoginLayout = (LinearLayout) findViewById(ResourceUtils.getId(context, "brabevel_ll_phone"));
        phoneLoginLayout.setOnClickListener(this);
        userLoginLayout = (LinearLayout) findViewById(ResourceUtils.getId(context, "brabevel_ll_user"));
        userLoginLayout.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs each time the view is attached, so the title is restored when the user returns here
        // from a pushed view.
        accountActivity.setTitle(ResourceUtils.getString(getContext(), "brabevel_account_login_type"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are looked up by resource name on each click and compared with the clicked view's
        // id.
        if (id == ResourceUtils.getId(accountActivity, "brabevel_ll_fast")) {
            fastLogin();
        } else if (id == ResourceUtils.getId(accountActivity, "brabevel_ll_phone")) {
            PhoneLoginView mPhoneView = new PhoneLoginView(accountActivity, "");
            accountActivity.pushView(mPhoneView);
        } else if (id == ResourceUtils.getId(accountActivity, "brabevel_ll_user")) {
            UserLoginView mUserView = new UserLoginView(accountActivity);
            accountActivity.pushView(mUserView);
        }
    }

    @Override
    public void onBack() {
        // Back on this first screen goes to the activity's own back handling.
        accountActivity.onBackPressed();
    }

    /**
     * Follows the same request and storage steps as LoginHelper.loginByDevice, but has no
     * ILoginCallback and sends no role-creation event, and the trackers get register() without a
     * user id being set.
     */
    private void fastLogin() {
        final RequestTask<AccountResponse> task = new RequestTask<AccountResponse>() {
            @Override
            public Activity getActivity() {
                return accountActivity;
            }

            @Override
            public AccountResponse doRequest() {
                return NetworkClient.getInstance(accountActivity).fastLogin(new DeviceInfo(accountActivity));
            }

            @Override
            public void onResult(AccountResponse result) {
                // Dismissed first so the waiting dialog closes whatever the outcome.
                DialogUtil.dismissDialog(loadingDialog);
                // Shown as is when result is null; otherwise the server message replaces it.
                String message = ResourceUtils.getString(accountActivity, "brabevel_net_error");
                if (result != null) {
                    if (result.getExtraInfo().getStatus() == 200) {
                        // Stores the device account with type 0 and the server's token, as the
                        // LoginHelper device path does.
                        AccountService.saveAccount(accountActivity, result.getOpenId(), result.getAccountName(), result.getAccountPwd(), 0, result.getToken());
                        SharedPrefs.putString(accountActivity, "brabevel_sdk_home", result.getHome());
                        SharedPrefs.putString(accountActivity, "brabevel_red_envelope_home", result.getH5RedPackageUrl());
                        SharedPrefs.putString(accountActivity, "brabevel_sdk_token", result.getToken());
                        SharedPrefs.putInt(accountActivity, "brabevel_sdk_account_st", 0);
                        SharedPrefs.putString(accountActivity, "brabevel_sdk_account",result.getAccountName());
                        SharedPrefs.putString(accountActivity, "brabevel_sdk_openid", result.getOpenId());
                        // Overwrites the 0 written above; the stored status ends as the server's
                        // user status.
                        SharedPrefs.putInt(accountActivity, "brabevel_sdk_account_st", result.getUserStatus());
                        SharedPrefs.putBoolean(accountActivity, "brabevel_need_online_heart", result.isNeedOnlineHeart());
                        SharedPrefs.putInt(accountActivity, "brabevel_online_heart_interval", result.getOnlineHeartInterval());
                        // The success view receives the whole response.
                        FastloginSuccessView mFastLoginView = new FastloginSuccessView(accountActivity, result);
                        // This uses replaceView, while the other two choices use pushView.
                        accountActivity.replaceView(mFastLoginView);
                        IGDTLibrary gdtLibrary = LibraryManager.getInstance().getGdtLibrary();
                        if(gdtLibrary != null){
                            gdtLibrary.register();
                        }
                        IToutiaoLibrary toutiaoLibrary = LibraryManager.getInstance().getToutiaoLibrary();
                        if(toutiaoLibrary != null){
                            toutiaoLibrary.register();
                        }
                        return;
                    }
                    // Any status other than 200 shows the server's message and leaves the user on
                    // this screen.
                    message = result.getExtraInfo().getMsg();
                }
                ToastUtils.showToast(accountActivity, message);
            }

            @Override
            public void onCancelled() {
            }
        };

        task.execute();
        // Cancelling only cancels the task; no callback is notified here and onCancelled does
        // nothing.
        loadingDialog = DialogUtil.showCancelableWaitingDialog(accountActivity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }
}
