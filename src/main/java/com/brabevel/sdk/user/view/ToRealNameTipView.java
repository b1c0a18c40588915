/*
 * Offers real-name verification before the login continues. The confirm button replaces this view
 * with a RealNameView created with skippable set to false, carrying the same loginResult, token
 * and msg. The skip button goes straight to handleBindPhoneLogin with the unchanged loginResult.
 * The title bar is hidden each time the view is attached.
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
 * Tip shown before real-name entry. Both choices hand on the same loginResult and msg.
 */
public class ToRealNameTipView extends BaseView {
    private Button realNameButton;
    private Button skipButton;
    private AccountActivity accountActivity;
    private LoginResult loginResult;
    /**
     * Only passed on to RealNameView, which sends it with the name and card.
     */
    private String token;
    private String msg;

    public ToRealNameTipView(AccountActivity accountActivity, LoginResult loginResult, String token, String msg) {
        super(accountActivity, ResourceUtils.getLayoutId(accountActivity, "brabevel_torealname_tip"));
        this.accountActivity = accountActivity;
        this.loginResult = loginResult;
        this.token = token;
        this.msg = msg;
        setupContext(accountActivity);
    }

    @Override
    public void setupContext(Context context) {
        realNameButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_bt_toreal"));
        realNameButton.setOnClickListener(this);
        skipButton = (Button) findViewById(ResourceUtils.getId(context, "brabevel_bt_toreal_not"));
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hidden on every attach, so the tip always shows without the title bar.
        accountActivity.hideTitleBar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(getContext(), "brabevel_bt_toreal")) {
            // skippable is false, and RealNameView hands msg back
            // to handleBindPhoneLogin, so both paths pass the same first argument.
            RealNameView realNameView = new RealNameView(accountActivity, loginResult, token, false, msg);
            accountActivity.replaceView(realNameView);
        } else if (id == ResourceUtils.getId(getContext(), "brabevel_bt_toreal_not")) {
            // Skipping hands on the caller's loginResult, without the age, gender and birthday
            // that a completed verification adds.
            accountActivity.handleBindPhoneLogin(msg, loginResult);
        }
    }

    @Override
    public void onBack() {
        // Back goes to the activity's own handling, not to handleBindPhoneLogin.
        accountActivity.onBackPressed();
    }
}
