/*
 * Shows the find-password layout as a page of AccountActivity, with back navigation and a
 * title-bar setup, but reads no input and handles no clicks.
 */
package com.brabevel.sdk.user.view;

import android.content.Context;
import android.view.View;

import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.view.BaseView;
import com.brabevel.sdk.user.AccountActivity;

/**
 * 找回密码页
 */
public class ModifyPasswordView extends BaseView {

    public AccountActivity activity;

    public ModifyPasswordView(AccountActivity activity) {
        super(activity, ResourceUtils.getLayoutId(activity, "brabevel_forgetpassword_view"));
        this.activity = activity;
        setupContext(activity);
    }
    @Override
    public void onBack() {
        activity.onBackPressed();
    }

    @Override
    public void setupContext(Context context) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the title and passes true, as BindPhoneView does, whereas AccountSelectView
        // passes false.
        activity.setTitleAndClose("", true);
    }

    @Override
    public void onClick(View v) {
    }
}
