/*
 * Asks whether to bind a phone before the login completes. The bind button replaces this view with
 * a BindPhoneView that carries the same loginResult, token and msg. The skip button calls
 * finishLogin with msg and loginResult. The title bar is hidden each time the view is attached.
 */
package com.brabevel.sdk.user.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.view.BaseView;
import com.brabevel.sdk.user.AccountActivity;

/**
 * Tip shown before phone binding. Both choices hand on the same loginResult and msg.
 */
public class ToBindPhoneTipView extends BaseView {
    private Button bindButton;
    private Button skipButton;
    private AccountActivity accountActivity;
    private LoginResult loginResult;
    /**
     * Only passed on to BindPhoneView; nothing in this view reads it.
     */
    private String token;
    private String msg;

    public ToBindPhoneTipView(AccountActivity accountActivity, LoginResult loginResult, String token, String msg) {
        super(accountActivity, ResourceUtils.getLayoutId(accountActivity, "brabevel_tobindphone_tip"));
        this.accountActivity = accountActivity;
        this.loginResult = loginResult;
        this.token = token;
        this.msg = msg;
        setupContext(accountActivity);
    }

    @Override
    public void setupContext(Context context) {
        bindButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_bt_tobind"));
        bindButton.setOnClickListener(this);
        skipButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_bt_tobind_not"));
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        accountActivity.hideTitleBar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(getContext(), "brabevel_bt_tobind")) {
            BindPhoneView bindPhoneView = new BindPhoneView(accountActivity, loginResult, token, msg);
            // Uses replaceView, so this tip takes no further part once binding starts.
            accountActivity.replaceView(bindPhoneView);
        } else if (id == ResourceUtils.getId(getContext(), "brabevel_bt_tobind_not")) {
            // Skipping finishes the login with the loginResult exactly as it was received.
            accountActivity.finishLogin(msg, loginResult);
        }
    }

    @Override
    public void onBack() {
        // Back goes to the activity's own handling, unlike skip, which calls finishLogin.
        accountActivity.onBackPressed();
    }
}
