/*
 * Shows the accounts saved on the device and lets the user log in again with one of them using its
 * stored token. The constructor loads the saved list, selects its first entry, and fills the name
 * field and type icon. The arrow builds and toggles a drop-down ListView of the same list, where
 * tapping a row changes the selection and a row's delete control removes that account. The login
 * button runs a token request in a RequestTask behind a cancelable waiting dialog. Success saves
 * the refreshed account and hands a LoginResult to the activity; failure opens the login page that
 * matches the account type.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.brabevel.sdk.user.controller.AccountService;
import com.brabevel.sdk.user.dao.AccountRecord;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.dao.TokenRequest;

import java.util.ArrayList;

/**
 * Handles its own button clicks in onClick and row taps in the drop-down in onItemClick.
 * selectedAccount is the state shared by both paths, the delete handler and login().
 */
public class AccountSelectView extends BaseView implements AdapterView.OnItemClickListener {
    public AccountActivity activity; // 所属activity
    public ArrayList<AccountRecord> accounts; // 账号列表
    public AccountRecord selectedAccount; // 当前选中账号
    /**
     * Row holding the name field; the same layout id sizes the drop-down's width and anchors it in
     * showPopup.
     */
    public RelativeLayout arrowView;
    public EditText accountEdit;
    public ImageView arrowImage; // 箭头按钮
    public ImageView typeImage; // 账号类型图标
    public Button loginButton; // 登录按钮
    public TextView otherLoginText; // 其他登录文本
    /**
     * The popup, its ListView and the adapter start null and are built on the first arrow tap,
     * then reused; dismissPopup and showPopup need the popup to exist.
     */
    public PopupWindow popupWindow = null; // 弹窗
    public ListView listView = null;
    public AccountAdapter accountAdapter = null;
    public Dialog loadingDialog; //等待弹窗

    public AccountSelectView(AccountActivity activity) {
        super(activity, ResourceUtils.getLayoutId(activity, "brabevel__account_select_view"));
        this.activity = activity;

        // 获取本地存储的所有用户账号
        accounts = AccountService.getAccounts(activity);

        // 默认选中列表的首个账号
        selectedAccount = accounts.get(0);

        // Must run after the list is loaded, because setupContext reads accounts.get(0) to fill
        // the field and icon.
        setupContext(activity);
    }


    /**
     * 登录选中账号
     */
    private void login() {
        // The task is held in a final local so the waiting dialog's cancel listener below can
        // cancel it.
        final RequestTask<LoginResponse> loginTask = new RequestTask<LoginResponse>() {
            @Override
            public Activity getActivity() {
                return activity;
            }
            @Override
            public LoginResponse doRequest() {
                // 用token登录
                return NetworkClient.getInstance(activity).loginByToken(new TokenRequest(activity, selectedAccount.token));
            }
            @Override
            public void onResult(LoginResponse r) {
                // 取消等待弹窗
                DialogUtil.dismissDialog(loadingDialog);
                // Defaults to the network-error text, which is used when r is null; a non-200
                // reply replaces it with the server's message.
                String errMsg = ResourceUtils.getString(activity, "brabevel_net_error");
                if (r != null) {
                    // Status 200 is the only success path; any other status falls through to the
                    // toast and the redirect.
                    if (r.getExtraInfo().getStatus() == 200) {
                        // 保存账号信息到sdk存储
                        AccountService.saveAccount(activity, r.getOpenId(), selectedAccount.accountName, selectedAccount.accountPwd, selectedAccount.accountType, r.getToken());
                        // The reply and the selected name are stored in shared preferences as well
                        // as through AccountService.
                        SharedPrefs.saveLoginInfo(activity, r, selectedAccount.accountName);
                        // 完成登录
                        activity.handleLoginResult(r.getExtraInfo().getMsg(), (new LoginResult(r.getOpenId(), selectedAccount.accountName, r.getAge(), r.getGender(), r.getBirthday())));
                        
                        // Returning here skips the error toast and the redirect to a login page.
                        return;

                    }
                    errMsg = r.getExtraInfo().getMsg();
                }
                ToastUtils.showToast(activity, errMsg);
                // 登录出错则前往登录页
                if (selectedAccount.accountType == 1) { // 手机号账号
                    // Type 1 reopens the phone login page with the account name prefilled; every
                    // other type gets the plain user login page.
                    PhoneLoginView phoneLoginView = new PhoneLoginView(activity, selectedAccount.accountName);
                    activity.pushView(phoneLoginView);
                } else { // 游易账号
                    UserLoginView userLoginView = new UserLoginView(activity);
                    activity.pushView(userLoginView);
                }
            }
            @Override
            public void onCancelled() { }
        };
        loginTask.execute();

        // The dialog is shown right after execute. Cancelling it calls loginTask.cancel(), and
        // onCancelled above does nothing.
        loadingDialog = DialogUtil.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginTask.cancel();
            }
        });
    }


    /**
     * Only prepares the drop-down and does not show it. The adapter, ListView and PopupWindow are
     * created on the first call and reused later. The adapter gets the current list each time, so
     * accounts deleted since the last call are reflected. The popup takes the width of the name
     * row.
     */
    private void showAccountPopup() {
        RelativeLayout loginnameView = (RelativeLayout) findViewById(ResourceUtils.getId(activity, "brabevel_rl_loginusername"));
        int width = loginnameView.getWidth();
        if (accountAdapter == null) {
            this.accountAdapter = new AccountAdapter(accounts);
        } else {
            accountAdapter.setAccounts(accounts);
        }
        if (listView == null) {
            listView = new ListView(activity);
        }
        // Divider, colors, listener and adapter are reapplied on every call, even when the
        // ListView is reused.
        listView.setDivider(new ColorDrawable(0xff202022));
        listView.setCacheColorHint(0xff313133);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(1);
        listView.setScrollbarFadingEnabled(true);
        listView.setAdapter(accountAdapter);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popupWindow.setFocusable(true);
        // Together with the background drawable set below, this lets a tap outside the popup close
        // it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(activity, "brabevel_white_bg")));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }


    /**
     * Type 1 shows the phone icon and any other value shows the user icon, the same mapping used
     * by the list rows and by login()'s failure redirect.
     */
    private void setIvType(int type) {
        if (type == 1) {
            typeImage.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(activity,"brabevel_login_phone")));
        } else {
            typeImage.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(activity,"brabevel_login_user")));
        }
    }

    /**
     * Caches a row's views in the convertView tag so that a recycled row skips the findViewById
     * lookups.
     */
    public class AccountHolder {
        public ImageView icon; // 账号类型图标
        public TextView nameText; // 账号
        public RelativeLayout deleteView; // 删除按钮
    }

    /**
     * 下拉显示框适配器
     */
    public class AccountAdapter extends BaseAdapter {

        /**
         * The adapter's own list reference; inside the adapter it hides the outer view's accounts
         * field.
         */
        public ArrayList<AccountRecord> accounts;

        public AccountAdapter(ArrayList<AccountRecord> accounts) {
            this.accounts = accounts;
        }

        public void setAccounts(ArrayList<AccountRecord> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Copied into finals so the delete listener below still knows which account this row
            // showed when it was bound.
            final String name = accounts.get(position).accountName;
            final String password = accounts.get(position).accountPwd;
            final int type = accounts.get(position).accountType;

            AccountHolder holder;
            if (convertView == null) {
                holder = new AccountHolder();
                convertView = inflater.inflate(ResourceUtils.getLayoutId(activity, "brabevel_account_list_item"), null);
                holder.icon = (ImageView) convertView.findViewById(ResourceUtils.getId(activity, "brabevel_iv_usertype"));
                holder.nameText = (TextView) convertView.findViewById(ResourceUtils.getId(activity, "brabevel_account_name"));
                holder.deleteView = (RelativeLayout) convertView.findViewById(ResourceUtils.getId(activity, "brabevel_account_dele"));
                convertView.setTag(holder);
            } else {
                holder = (AccountHolder) convertView.getTag();
            }

            if (type == 1) {
                holder.icon.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(activity,"brabevel_login_phone")));
            } else {
                holder.icon.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(activity,"brabevel_login_user")));
            }
            holder.nameText.setText(name);

            // The listener is replaced on every bind, so a recycled row deletes the account it
            // currently shows.
            holder.deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountRecord user = new AccountRecord();
                    user.accountName = name;
                    user.accountPwd = password;
                    // Removes the entry from the adapter's list, deletes it from storage by name,
                    // then reloads the view's list from storage.
                    accounts.remove(position);
                    AccountService.removeAccount(activity, name);
                    AccountSelectView.this.accounts = AccountService.getAccounts(activity);
                    // With no accounts left, the drop-down closes and the whole view is replaced
                    // by AccountMainView.
                    if (AccountSelectView.this.accounts == null || accounts.size() == 0) {
                        dismissPopup();
                        AccountMainView mainView = new AccountMainView(activity);
                        activity.replaceView(mainView);
                    } else if (name.equals(selectedAccount.accountName)) {
                        // 删除的是选中账号，改为选中列表的首个账号
                        selectedAccount = AccountSelectView.this.accounts.get(0);
                        accountEdit.setText(selectedAccount.accountName);
                        setIvType(selectedAccount.accountType);
                    }
                    // Redraws the rows after the removal.
                    accountAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    @Override
    public void onBack() {
        activity.onBackPressed();
    }

    @Override
    public void setupContext(Context context) {
        arrowView = (RelativeLayout) findViewById(ResourceUtils.getId(context, "brabevel_rl_loginusername"));
        accountEdit = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_et_loginusername"));
        arrowImage = (ImageView) findViewById(ResourceUtils.getId(context, "brabevel_iv_accdown"));
        // The arrow, login button and other-login text all route to this view's onClick.
        arrowImage.setOnClickListener(this);
        typeImage = (ImageView) findViewById(ResourceUtils.getId(context, "brabevel_iv_usertype"));
        loginButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_btn_login"));
        loginButton.setOnClickListener(this);
        otherLoginText = (TextView) findViewById(ResourceUtils.getId(context, "brabevel_tv_login_other"));
        otherLoginText.setOnClickListener(this);

        // At construction this entry is the same account as selectedAccount.
        accountEdit.setText(accounts.get(0).accountName);
        setIvType(accounts.get(0).accountType);
    }

    public void dismissPopup() {
        // Requires showAccountPopup to have built the popup first; otherwise popupWindow is still
        // null.
        popupWindow.dismiss();
    }
    
    public void showPopup() {
        RelativeLayout loginnameView = (RelativeLayout) findViewById(ResourceUtils.getId(activity, "brabevel_rl_loginusername"));
        // Zero offsets place the list directly under the name row.
        popupWindow.showAsDropDown(loginnameView, 0, 0);
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the activity's title and passes false as the second argument.
        activity.setTitleAndClose("", false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceUtils.getId(activity, "brabevel_iv_accdown")) {// 点击箭头按钮，展示所有账号
            // The popup is prepared first so that the toggle below always has an object. A tap
            // while it is showing closes it, and an empty list never opens it.
            showAccountPopup();
            if (popupWindow.isShowing() || accounts.size() == 0) {
                dismissPopup();
            } else {
                showPopup();
            }

        }  else if (id == ResourceUtils.getId(activity, "brabevel_btn_login")) { // 点击一键登录，用选中账号登录
            login();
        } else if (id == ResourceUtils.getId(activity, "brabevel_tv_login_other")) { // 切换其他账号登录
            AccountMainView mainView = new AccountMainView(activity);
            activity.pushView(mainView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The new selection updates the field and icon; the login button will use this account.
        selectedAccount = accounts.get(i);
        accountEdit.setText(selectedAccount.accountName);
        setIvType(selectedAccount.accountType);
        dismissPopup();
    }

}
