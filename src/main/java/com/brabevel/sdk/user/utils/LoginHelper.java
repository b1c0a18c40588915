/*
 * Runs automatic login for the SDK. login tries the first stored account's token and falls back to
 * device-based quick login when no account is stored. Each path starts a RequestTask whose
 * doRequest makes the network call and whose onResult dismisses the shared dialog, saves account
 * and session data, reports to the ILoginCallback and passes the openId to the GDT and Toutiao
 * trackers when they are present. A cancelable dialog is shown once the task has started, and
 * cancelling it cancels the task and reports failure. createRole, levelUp and sendEvent wrap an
 * event in UserExtraData with fixed server values and forward it to BrabeVelSdk.
 */
package com.brabevel.sdk.user.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brabevel.commonlibrary.IGDTLibrary;
import com.brabevel.commonlibrary.IToutiaoLibrary;
import com.brabevel.sdk.Interface.ILoginCallback;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.UserExtraData;
import com.brabevel.sdk.BrabeVelSdk;
import com.brabevel.sdk.common.dao.DeviceInfo;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.RequestTask;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.DialogUtil;
import com.brabevel.sdk.user.controller.AccountService;
import com.brabevel.sdk.user.dao.AccountRecord;
import com.brabevel.sdk.user.dao.AccountResponse;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.dao.TokenRequest;

import java.util.ArrayList;

public class LoginHelper {
    /**
     * Lazily created by getInstance; the synchronized accessor keeps two threads from each
     * building their own helper.
     */
    public static LoginHelper instance;
    /**
     * Holds whichever dialog the last login call showed; onResult in both login paths dismisses
     * this field rather than a local one.
     */
    public Dialog dialog;

    public static synchronized LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    public void login(final Activity activity, final ILoginCallback callback) {
        ArrayList<AccountRecord> list = AccountService.getAccounts(activity);
        // Only the first stored record is tried; an empty list falls through to device login.
        if (list.size() > 0) {
            loginWithAccount(activity, callback, list.get(0));
        } else {
            loginByDevice(activity, callback);
        }
    }

    public void loginWithAccount(final Activity activity, final ILoginCallback callback, final AccountRecord record) {
        final RequestTask<LoginResponse> task = new RequestTask<LoginResponse>() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public LoginResponse doRequest() {
                // Sends the token saved with the stored record; the server answers with a fresh
                // token and the openId.
                return NetworkClient.getInstance(activity).loginByToken(new TokenRequest(activity, record.token));
            }

            @Override
            public void onResult(LoginResponse result) {
                DialogUtil.dismissDialog(dialog);
                // Used as is when result is null, meaning the request itself failed; otherwise it
                // is replaced by the server's message.
                String message = ResourceUtils.getString(activity, "brabevel_net_error");
                if (result != null) {
                    // Status 200 is the only success case; any other status shows the server's
                    // message and calls onFail.
                    if (result.getExtraInfo().getStatus() == 200) {
                        // Saves the account again with the server's openId and new token while
                        // keeping the stored name, password and type.
                        AccountService.saveAccount(activity, result.getOpenId(), record.accountName, record.accountPwd, record.accountType, result.getToken());
                        SharedPrefs.saveLoginInfo(activity, result, record.accountName);
                        // The callback, storage and the trackers all use the openId returned by the server.
                        callback.onLoginResult(new LoginResult(result.getOpenId(), record.accountName, result.getAge(), result.getGender(), result.getBirthday()));
                        IGDTLibrary gdtLibrary = LibraryManager.getInstance().getGdtLibrary();
                        if(gdtLibrary != null){
                            gdtLibrary.setUserUniqueId(result.getOpenId());
                        }
                        IToutiaoLibrary toutiaoLibrary = LibraryManager.getInstance().getToutiaoLibrary();
                        if(toutiaoLibrary != null){
                            toutiaoLibrary.setUserUniqueId(result.getOpenId());
                        }

                        // Returning here skips the toast and onFail below, so the callback gets
                        // exactly one of onLoginResult or onFail.
                        return;
                    }
                    message = result.getExtraInfo().getMsg();
                }
                ToastUtils.showToast(activity, message);
                callback.onFail();
            }

            @Override
            public void onCancelled() {
            }
        };
        task.execute();
        // Cancelling the dialog is the only place cancellation reaches the caller, because the
        // task's onCancelled does nothing.
        dialog = DialogUtil.showAutoLoginDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
                callback.onFail();
            }
        });
    }

    /**
     * The openId is used as both role id and role name, with server id "001" and server name "1",
     * the same fixed values as in levelUp and sendEvent.
     */
    public void createRole(Activity activity,String uid){
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setDataType("rolecreate");
        userExtraData.setRoleID(uid);
        userExtraData.setRoleName(uid);
        userExtraData.setServerID("001");
        userExtraData.setServerName("1");
        BrabeVelSdk.getInstance().onCreateRoleEvent(activity,userExtraData);
    }

    public void levelUp(Context context,int level){
        // Reads the openId stored under "brabevel_sdk_openid", which loginByDevice writes below.
        String uid = SharedPrefs.getString(context, "brabevel_sdk_openid");
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setDataType("levelup");
        userExtraData.setRoleID(uid);
        userExtraData.setRoleName(uid);
        userExtraData.setServerID("001");
        userExtraData.setServerName("1");
        userExtraData.setLevel(level);
        BrabeVelSdk.getInstance().onLevelEvent(context,userExtraData);
    }

    /**
     * The caller's eventName becomes the data type; role and server fields are filled in the same
     * way as in levelUp.
     */
    public void sendEvent(Context context,String eventName){
        String uid = SharedPrefs.getString(context, "brabevel_sdk_openid");
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setDataType(eventName);
        userExtraData.setRoleID(uid);
        userExtraData.setRoleName(uid);
        userExtraData.setServerID("001");
        userExtraData.setServerName("1");
        BrabeVelSdk.getInstance().onEvent(context,userExtraData);
    }

    /**
     * Asks the server to create or restore an account from DeviceInfo and stores everything the
     * response returns.
     */
    public void loginByDevice(final Activity activity, final ILoginCallback callback) {
        final RequestTask<AccountResponse> task = new RequestTask<AccountResponse>() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public AccountResponse doRequest() {
                return NetworkClient.getInstance(activity).fastLogin(new DeviceInfo(activity));
            }

            @Override
            public void onResult(AccountResponse result) {
                DialogUtil.dismissDialog(dialog);
                String message = ResourceUtils.getString(activity, "brabevel_net_error");
                if (result != null) {
                    if (result.getExtraInfo().getStatus() == 200) {
                        // Account type 0 marks a device-created account; the name and password
                        // come from the server.
                        AccountService.saveAccount(activity, result.getOpenId(), result.getAccountName(), result.getAccountPwd(), 0, result.getToken());
                        SharedPrefs.putString(activity, "brabevel_sdk_home", result.getHome());
                        SharedPrefs.putString(activity, "brabevel_red_envelope_home", result.getH5RedPackageUrl());
                        SharedPrefs.putString(activity, "brabevel_sdk_token", result.getToken());
                        SharedPrefs.putInt(activity, "brabevel_sdk_account_st", 0);
                        SharedPrefs.putString(activity, "brabevel_sdk_account",result.getAccountName());
                        SharedPrefs.putString(activity, "brabevel_sdk_openid", result.getOpenId());
                        // Overwrites the 0 written three lines above, so the stored status ends as
                        // getUserStatus().
                        SharedPrefs.putInt(activity, "brabevel_sdk_account_st", result.getUserStatus());
                        // Keeps the online heartbeat flag and interval from the server in
                        // SharedPrefs.
                        SharedPrefs.putBoolean(activity, "brabevel_need_online_heart", result.isNeedOnlineHeart());
                        SharedPrefs.putInt(activity, "brabevel_online_heart_interval", result.getOnlineHeartInterval());
                        // Unlike the token path, this LoginResult carries only the openId and
                        // account name.
                        callback.onLoginResult(new LoginResult(result.getOpenId(), result.getAccountName()));
                        // Every successful device login also sends a role-creation event for the
                        // new openId.
                        createRole(activity,result.getOpenId());

                        IGDTLibrary gdtLibrary = LibraryManager.getInstance().getGdtLibrary();
                        if(gdtLibrary != null){
                            gdtLibrary.setUserUniqueId(result.getOpenId());
                            // register() is called only on this path; the token path just sets the
                            // user id on each tracker.
                            gdtLibrary.register();
                        }

                        IToutiaoLibrary toutiaoLibrary = LibraryManager.getInstance().getToutiaoLibrary();
                        if(toutiaoLibrary != null){
                            toutiaoLibrary.setUserUniqueId(result.getOpenId());
                            toutiaoLibrary.register();
                        }

                        return;
                    }
                    message = result.getExtraInfo().getMsg();
                }
                ToastUtils.showToast(activity, message);
                callback.onFail();
            }

            @Override
            public void onCancelled() {
            }
        };
        task.execute();
        // Uses the generic cancelable waiting dialog where the token path uses the auto-login
        // dialog; both cancel the same way.
        dialog = DialogUtil.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
                callback.onFail();
            }
        });
    }
}
