/*
 * Builds a two-tab screen inside the host AccountActivity, with one tab for signing in and one for
 * creating an account. The constructor calls setupContext, which creates the tabs and caches the
 * input and button views that onClick reads later. onClick checks the typed username and password
 * and the agreement box, then calls login or register. Each of those runs a RequestTask and shows
 * a cancelable waiting dialog. On status 200 the account and login info are stored and the
 * activity gets the result; otherwise a toast shows the server message or a network-error string.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.RequestTask;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.BaseView;
import com.brabevel.sdk.common.view.DialogUtil;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.controller.AccountService;
import com.brabevel.sdk.user.dao.LoginRequest;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.utils.InputValidator;

public class UserLoginView extends BaseView {

    public AccountActivity activity;

    public TextView agreementView;

    public Button loginButton;
    public Button registerButton;

    public EditText loginUsernameInput;
    public EditText loginPasswordInput;
    public EditText registerUsernameInput;
    public EditText registerPasswordInput;
    
    public CheckBox agreeCheckBox;

    /**
     * Kept so onResult can dismiss it. It is assigned right after task.execute(), and each new
     * login or register call overwrites it.
     */
    public Dialog loadingDialog;

	public UserLoginView(AccountActivity activity) {
		super(activity, ResourceUtils.getLayoutId(activity, "brabevel_userlogin_view"));
		this.activity = activity;
		// setupContext looks up the tab host, inputs and buttons by id, so every view field stays
		// null until this call returns.
		setupContext(activity);
	}

	/**
	 * doRequest builds a LoginRequest and sends it through NetworkClient; onResult turns the
	 * response into stored account data or a toast.
	 */
	private void login(final String username, final String password) {
		
		final RequestTask<LoginResponse> task = new RequestTask<LoginResponse>() {

			@Override
			public LoginResponse doRequest() {
				LoginRequest loginRequest = new LoginRequest(activity, username, password);
				return NetworkClient.getInstance(activity).login(loginRequest);
			}

			@Override
			public void onResult(LoginResponse result) {
				DialogUtil.dismissDialog(loadingDialog);
				// The network-error text is the default message. A null result keeps it, and only
				// a response with a non-200 status replaces it with the server's message.
				String toastString = ResourceUtils.getString(activity, "brabevel_net_error");
				if (result != null) {
					// Only status 200 counts as success. The account is saved through
					// AccountService and SharedPrefs before the activity is handed the server
					// message and a LoginResult.
					if (result.getExtraInfo().getStatus() == 200) {
						AccountService.saveAccount(activity, result.getOpenId(), username,
								password, 0, result.getToken());
						SharedPrefs.saveLoginInfo(activity, result, username);
						activity.handleLoginResult(result.getExtraInfo().getMsg(), new LoginResult(result.getOpenId(),
								username, result.getAge(), result.getGender(), result.getBirthday()));
						// Returning here skips the toast below, so a successful login shows no
						// toast from this view.
						return;
					} else {
						toastString = result.getExtraInfo().getMsg();
					}
				}
				ToastUtils.showToast(activity, toastString);
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public Activity getActivity() {
				return activity;
			}
		};

		// The task starts before the waiting dialog exists. The dialog's cancel listener calls
		// task.cancel(), so backing out of the dialog stops the request.
		task.execute();
		this.loadingDialog = DialogUtil.showCancelableWaitingDialog(this.activity, new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel();
			}
		});
	}
	
	/**
	 * Same flow as login, but it calls NetworkClient.register. The LoginResult passed on carries
	 * only the open id and username, with no age, gender or birthday.
	 */
	private void register (final String username, final String password) {
		
		final RequestTask<LoginResponse> task = new RequestTask<LoginResponse>() {
			
			@Override
			public LoginResponse doRequest() {
				LoginRequest loginRequest = new LoginRequest(activity, username, password);
				return NetworkClient.getInstance(activity).register(loginRequest);
			}
			
			@Override
			public void onResult(LoginResponse result) {
				DialogUtil.dismissDialog(loadingDialog);
				String toastString = ResourceUtils.getString(activity, "brabevel_net_error");
				if (result != null) {
					if (result.getExtraInfo().getStatus() == 200) {
						AccountService.saveAccount(activity, result.getOpenId(), username, password, 0, result.getToken());
						SharedPrefs.saveLoginInfo(activity, result, username);
						activity.handleLoginResult(result.getExtraInfo().getMsg(), new LoginResult(result.getOpenId(), username));
						return;
					} else {
						toastString = result.getExtraInfo().getMsg();
					}
				}
				ToastUtils.showToast(activity, toastString);
			}
			
			@Override
			public void onCancelled() {
			}
			
			@Override
			public Activity getActivity() {
				return activity;
			}
		};
		
		task.execute();
		loadingDialog = DialogUtil.showCancelableWaitingDialog(this.activity, new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel();
			}
		});
	}

	@Override
	public void onBack() {
		activity.onBackPressed();
	}

	@Override
	public void setupContext(Context context) {
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must be called before adding tabs when the TabHost comes from findViewById
		// rather than a TabActivity.
		tabHost.setup();
		// Each tab gets a string-resource label with no icon, and content taken from the layout
		// views found by the names tab1 and tab2.
		TabSpec tab1 = tabHost
				.newTabSpec("tab1")
				.setIndicator(ResourceUtils.getString(context, "brabevel_account_login_user"), null)
				.setContent(ResourceUtils.getId(context, "tab1"));
		tabHost.addTab(tab1);
		TabSpec tab2 = tabHost
				.newTabSpec("tab2")
				.setIndicator(ResourceUtils.getString(context, "brabevel_account_login_register"), null)
				.setContent(ResourceUtils.getId(context, "tab2"));
		tabHost.addTab(tab2);

		TabWidget tabWidget = tabHost.getTabWidget();
		// Styles every indicator the host created: 120 pixels high, the brabevel_tab background,
		// and an 18sp title in brabevel_light_black.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().height = 120;
			tabWidget.getChildAt(i).setBackgroundResource(ResourceUtils.getDrawableId(context, "brabevel_tab"));
			TextView title = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			// 设置标题的大小
			title.setTextSize(18);
			// 设置标题的颜色
			title.setTextColor(ResourceUtils.getColor(context, "brabevel_light_black"));
		}

		agreementView = (TextView) findViewById(ResourceUtils.getId(context, "brabevel_tv_agreement"));
		// The agreement link and both buttons send clicks to this view's onClick, which tells them
		// apart by id.
		agreementView.setOnClickListener(this);

		loginButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_btn_login"));
		loginButton.setOnClickListener(this);
		registerButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_btn_register"));
		registerButton.setOnClickListener(this);

		// The inputs are only cached here; their text is read when a button is clicked.
		loginUsernameInput = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_et_loginusername"));
		loginPasswordInput = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_et_loginpassword"));
		registerUsernameInput = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_et_registerusername"));
		registerPasswordInput = (EditText) findViewById(ResourceUtils.getId(context, "brabevel_et_registerpassword"));
		agreeCheckBox = (CheckBox) findViewById(ResourceUtils.getId(context, "brabevel_cb"));
		
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each time the view is attached to a window, setTitleAndClose sets the activity title to
		// an empty string.
		this.activity.setTitleAndClose("", true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each branch resolves a resource id by name and compares it to the clicked view's id. A
		// click from any other view does nothing.
		if (id == ResourceUtils.getId(activity, "brabevel_tv_agreement")) {
			DialogUtil.showAgreementDialog(activity);
		} else if (id == ResourceUtils.getId(activity, "brabevel_btn_login")) {
			String loginUsername = loginUsernameInput.getText().toString();
			String loginPassword = loginPasswordInput.getText().toString();

			// The returned string is either InputValidator.VALID or the message to show, and that
			// message is used directly as the toast text.
			String validUsername = InputValidator.validateRegAccount(loginUsername, activity);
			String validPassword = InputValidator.validateRegAccount(loginPassword, activity);
			// Checks stop at the first failure: username, then password, then the agreement box. A
			// failing field gets focus so the user lands on it.
			if (validUsername != InputValidator.VALID) {
				loginUsernameInput.requestFocus();
				ToastUtils.showToast(activity, validUsername);
			} else if (validPassword != InputValidator.VALID) {
				loginPasswordInput.requestFocus();
				ToastUtils.showToast(activity, validPassword);
			} else if (!agreeCheckBox.isChecked()) {
				ToastUtils.showToast(activity, ResourceUtils.getString(activity, "brabevel_user_agree_tip"));
			} else {
				login(loginUsername, loginPassword);
			}

		} else if (id == ResourceUtils.getId(activity, "brabevel_btn_register")) {
			// Reads the register tab's own fields, so text typed on the login tab is not used
			// here.
			String registerUsername = registerUsernameInput.getText().toString();
			String registerPassword = registerPasswordInput.getText().toString();

			String validUsername = InputValidator.validateRegAccount(registerUsername, activity);
			String validPassword = InputValidator.validateRegAccount(registerPassword, activity);
			// Register runs the same checks as login: username, password, then the agreement box.
			if (validUsername != InputValidator.VALID) {
				registerUsernameInput.requestFocus();
				ToastUtils.showToast(activity, validUsername);
			} else if (validPassword != InputValidator.VALID) {
				registerPasswordInput.requestFocus();
				ToastUtils.showToast(activity, validPassword);
			} else if (!agreeCheckBox.isChecked()) {
				ToastUtils.showToast(activity, ResourceUtils.getString(activity, "brabevel_user_agree_tip"));
			} else {
				register(registerUsername, registerPassword);
			}

		}
	}
	
}
