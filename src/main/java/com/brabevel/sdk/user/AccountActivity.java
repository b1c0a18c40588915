/*
 * Hosts the login and account-switch flow. Panels are kept on a stack of BaseView and the top one
 * is shown in a scroll area under a title bar. startLogin or startSwitchAccount sets the static
 * mode and callback and then launches the activity. loadData auto-logs in with the first saved
 * account, shows the account picker when switching, or shows the main view when nothing is saved.
 * After a login, handleLoginResult reads the saved status bits to show a real-name or
 * phone-binding view. Otherwise finishLogin passes the openId to the optional libraries, calls
 * loginCallback and closes.
 */
package com.brabevel.sdk.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brabevel.commonlibrary.IGDTLibrary;
import com.brabevel.commonlibrary.IToutiaoLibrary;
import com.brabevel.sdk.Interface.ILoginCallback;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.RequestTask;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.BaseActivity;
import com.brabevel.sdk.common.view.BaseView;
import com.brabevel.sdk.common.view.DialogUtil;
import com.brabevel.sdk.user.controller.AccountService;
import com.brabevel.sdk.user.dao.AccountRecord;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.dao.TokenRequest;
import com.brabevel.sdk.user.view.AccountMainView;
import com.brabevel.sdk.user.view.AccountSelectView;
import com.brabevel.sdk.user.view.RealNameView;
import com.brabevel.sdk.user.view.ToBindPhoneTipView;
import com.brabevel.sdk.user.view.ToRealNameTipView;

import java.util.ArrayList;
import java.util.Stack;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

	public ImageView backButton;
	public ImageView closeButton;
	public RelativeLayout titleBar;
	public TextView titleText;
	public ScrollView contentScroll;
	/**
	 * The top entry is the view shown in contentScroll; one entry hides back and close, and two or
	 * more show both.
	 */
	public Stack<BaseView> viewStack = new Stack<BaseView>();

	public FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	public Dialog loadingDialog;
	/**
	 * Set by startLogin and cleared in onDestroy; startSwitchAccount leaves it unchanged.
	 */
	public static Activity loginActivity;
	public static ILoginCallback loginCallback;

	/**
	 * Static, so startSwitchAccount keeps the loginCallback from the last startLogin and
	 * finishLogin reports through onSwitchAccount on that same callback.
	 */
	public static boolean isSwitchAccount = false;

	public static void startSwitchAccount(Activity activity){
		isSwitchAccount = true;
		activity.startActivity(new Intent(activity, AccountActivity.class));
	}

	public static void startLogin(Activity activity, ILoginCallback callback){
		isSwitchAccount = false;
		loginCallback = callback;
		loginActivity = activity;
		activity.startActivity(new Intent(activity, AccountActivity.class));
	}

	@Override
	public int getLayoutId() {
		return ResourceUtils.getLayoutId(this, "brabevel_account_activity");
	}

	@Override
	public void initViews() {
		// A touch outside the dialog-themed window does not close it.
		setFinishOnTouchOutside(false);
		titleBar = (RelativeLayout) findViewById(ResourceUtils.getId(this, "brabevel_rl_title_bar_mc"));
		backButton = (ImageView) findViewById(ResourceUtils.getId(this, "brabevel_iv_back"));
		backButton.setOnClickListener(this);
		closeButton = (ImageView) findViewById(ResourceUtils.getId(this, "brabevel_iv_close"));
		closeButton.setOnClickListener(this);
		titleText = (TextView) findViewById(ResourceUtils.getId(this, "brabevel_tv_title_desc"));
		contentScroll = (ScrollView)findViewById(ResourceUtils.getId(this,"brabevel_account_content"));
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setTitleAndClose(String title, boolean isShowCloseBtn) {
		closeButton.setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);
		titleText.setText(title);
	}

	/**
	 * Besides the background, this also swaps the close icon to the brabevel_close2 drawable.
	 */
	public void setTitleBarBackground(int resId){
		titleBar.setBackgroundResource(resId);
		closeButton.setImageResource(ResourceUtils.getDrawableId(this, "brabevel_close2"));
	}

	public void hideTitleBar(){
		titleBar.setVisibility(View.GONE);
	}

	/**
	 * Re-shows the title bar and content that autoLogin may have hidden; for example the first
	 * push gives a stack size of 1 and hides back and close, and a second push gives size 2 and
	 * shows both.
	 */
	@Override
	public void pushView(BaseView view) {
		titleBar.setVisibility(View.VISIBLE);
		contentScroll.setVisibility(View.VISIBLE);
		viewStack.push(view);
		contentScroll.removeAllViews();
		if (viewStack.size() == 1) {
			backButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
		} else {
			backButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
		}
		contentScroll.addView(view, contentParams);
	}

	/**
	 * Empties the stack so the new view becomes the only entry, and back cannot reach earlier
	 * panels; the close button keeps whatever visibility it had.
	 */
	@Override
	public void replaceView(BaseView view) {
		synchronized (this) {
			titleBar.setVisibility(View.VISIBLE);
			contentScroll.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			if (viewStack.size() > 0) {
				viewStack.clear();
				viewStack.push(view);
				contentScroll.removeAllViews();
				contentScroll.addView(view, contentParams);
			} else {
				viewStack.push(view);
				contentScroll.removeAllViews();
				contentScroll.addView(view, contentParams);
			}
		}
	}

	@Override
	public void goBack() {
		onBackPressed();
	}

	/**
	 * Removes only the stack entry; onBackPressed redraws the new top and its buttons afterward.
	 */
	@Override
	public void popView() {

		if (viewStack.size() > 0) {
			viewStack.pop();
		}
	}

	@Override
	public void loadData() {

		ArrayList<AccountRecord> records = AccountService.getAccounts(this);
		// With saved accounts the mode decides the path: a normal login tries the first record's
		// token, and a switch lets the user choose.
		if (records.size() > 0 && !isSwitchAccount) {
			autoLogin(records.get(0));
		} else if(records.size() > 0 && isSwitchAccount){
			AccountSelectView selectView = new AccountSelectView(this);
			pushView(selectView);
		}else {
			AccountMainView mainView = new AccountMainView(this);
			pushView(mainView);
		}
	}

	public void autoLogin(final AccountRecord record) {

		// The title bar and content are hidden so only the auto-login dialog is visible while the
		// token request runs.
		titleBar.setVisibility(View.GONE);
		contentScroll.setVisibility(View.GONE);

		RequestTask<LoginResponse> loginTask = new RequestTask<LoginResponse>() {

			@Override
			public void onCancelled() {

			}

			@Override
			public LoginResponse doRequest() {
				return NetworkClient.getInstance(AccountActivity.this).loginByToken(new TokenRequest(AccountActivity.this, record.token));
			}

			@Override
			public void onResult(LoginResponse response) {
				DialogUtil.dismissDialog(loadingDialog);
				// Success needs a non-null reply with status 200; any other result falls back to
				// the account picker.
				if (response != null && response.getExtraInfo().getStatus() == 200) {
					// Stores the account again with the token from this reply, then saves the
					// login info that handleLoginResult reads next.
					AccountService.saveAccount(AccountActivity.this, response.getOpenId(), record.accountName, record.accountPwd, record.accountType, response.getToken());
					SharedPrefs.saveLoginInfo(AccountActivity.this, response, record.accountName);
					handleLoginResult(response.getExtraInfo().getMsg(), new LoginResult(response.getOpenId(), record.accountName, response.getAge(), response.getGender(), response.getBirthday()));
				}else{
					AccountSelectView selectView = new AccountSelectView(AccountActivity.this);
					pushView(selectView);
				}

			}

			@Override
			public Activity getActivity() {
				return AccountActivity.this;
			}
		};
		loginTask.execute();
		// Cancelling the dialog cancels the token request and shows the picker; pushView makes the
		// hidden title bar and content visible again.
		loadingDialog = DialogUtil.showAutoLoginDialog(this, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				loginTask.cancel();
				AccountSelectView selectView = new AccountSelectView(AccountActivity.this);
				pushView(selectView);
			}
		});

	}

	public static Dialog getLoadingDialog(AccountActivity activity) {
		return activity.loadingDialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loginActivity = null;
	}

	// Bits of the stored account status choose the follow-up view shown before login completes
	public void handleLoginResult(String msg, LoginResult loginResult){
		// Bit 2 is checked first, then bit 3, then bit 4. For example accountSt 8 gives 0 for bit
		// 2 and 1 for bit 3, so ToRealNameTipView is shown; 0 in all three bits goes straight to
		// finishLogin.
		int accountSt = SharedPrefs.getInt(this, "brabevel_sdk_account_st");
		String ato = SharedPrefs.getString(this, "brabevel_sdk_token");
		if ((accountSt >> 2 & 0x1) == 1) {
			RealNameView realNameView = new RealNameView(this, loginResult, ato, true, msg);
			replaceView(realNameView);
		} else if((accountSt >> 3 & 0x1) == 1){
			ToRealNameTipView realNameTipView = new ToRealNameTipView(this, loginResult, ato, msg);
			replaceView(realNameTipView);
		} else if((accountSt >> 4 & 0x1) == 1){
			ToBindPhoneTipView bindPhoneTipView = new ToBindPhoneTipView(this, loginResult, ato, msg);
			replaceView(bindPhoneTipView);
		}else {
			finishLogin(msg, loginResult);
		}
	}

	/**
	 * Checks only bit 4, so the real-name checks in handleLoginResult are skipped and a set
	 * bind-phone bit shows ToBindPhoneTipView.
	 */
	public void handleBindPhoneLogin(String msg, LoginResult loginResult){
		int accountSt = SharedPrefs.getInt(this, "brabevel_sdk_account_st");
		String ato = SharedPrefs.getString(this, "brabevel_sdk_token");
		if((accountSt >> 4 & 0x1) == 1){
			ToBindPhoneTipView bindPhoneTipView = new ToBindPhoneTipView(this, loginResult, ato, msg);
			replaceView(bindPhoneTipView);
		}else {
			finishLogin(msg, loginResult);
		}
	}

	/**
	 * Tags the optional libraries with the openId and shows the message. It then calls
	 * loginCallback if one is set and finishes in every case, so a null callback closes the
	 * activity without delivering any result.
	 */
	public void finishLogin(String msg, LoginResult loginResult){
		IGDTLibrary gdtLibrary = LibraryManager.getInstance().getGdtLibrary();
		if (gdtLibrary != null) {
			gdtLibrary.setUserUniqueId(loginResult.openId);
		}

		IToutiaoLibrary toutiaoLibrary = LibraryManager.getInstance().getToutiaoLibrary();
		if (toutiaoLibrary != null) {
			toutiaoLibrary.setUserUniqueId(loginResult.openId);
		}

		ToastUtils.showToast(this, msg);
		if (loginCallback != null) {
			if (isSwitchAccount){
				loginCallback.onSwitchAccount(loginResult);
			}else{
				loginCallback.onLoginResult(loginResult);
			}
		}
		finish();
	}

	/**
	 * Does not call the superclass, so the system back key never closes this activity. With 3
	 * views it pops to 2 and keeps both buttons visible; going from 2 to 1 hides them; with 1 it
	 * does nothing.
	 */
	@Override
	public void onBackPressed() {
		synchronized (this) {
			if (viewStack.size() > 1) {
				popView();
				if (viewStack.size() > 0) {
					contentScroll.removeAllViews();
					contentScroll.addView(viewStack.peek(), contentParams);
					if (viewStack.size() == 1) {
						backButton.setVisibility(View.GONE);
						closeButton.setVisibility(View.GONE);
					} else {
						backButton.setVisibility(View.VISIBLE);
						closeButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResourceUtils.getId(this, "brabevel_iv_back")) {
			onBackPressed();

		}else if(id == ResourceUtils.getId(this, "brabevel_iv_close")){
			if(viewStack != null){
				// Close hands the decision to the current top view's onBack instead of popping the
				// stack here.
				viewStack.peek().onBack();
			}
		}
	}

	@Override
	public void setTheme(int resid) {
		// Ignores resid and always applies brabevel_DialogTheme, whatever theme the caller asks
		// for.
		super.setTheme(ResourceUtils.getStyleId(this, "brabevel_DialogTheme"));
	}


}
