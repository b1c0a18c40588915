/*
 * Shows the name and password of a quickly created account, then completes the login when the user
 * presses confirm or after an eight-second countdown. setupContext fills the labels, starts
 * AutoLoginTimer and calls ActivityUtils.prepare. finishLogin saves a screenshot of the window to
 * the device's image store and hands a LoginResult built from the response to the activity.
 * Leaving the window cancels the countdown so it cannot finish the login afterwards.
 */
package com.brabevel.sdk.user.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.utils.ActivityUtils;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.view.BaseView;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.dao.AccountResponse;

import java.util.UUID;

/**
 * 游易快速登录结果展示页
 */
public class FastloginSuccessView extends BaseView {

    public AccountActivity activity;
    public AccountResponse userInfo;
    public Button confirmButton;
    public TextView usernameView;
    public TextView passwordView;

    public AutoLoginTimer autoLoginTimer;

    public FastloginSuccessView(AccountActivity activity, AccountResponse userInfo) {
        super(activity, ResourceUtils.getLayoutId(activity,"brabevel_fastregister_view"));
        this.activity = activity;
        this.userInfo = userInfo;
        setupContext(activity);
    }

    @Override
    public void onBack() {
        activity.onBackPressed();
    }

    @Override
    public void setupContext(Context context) {
        confirmButton = (Button) findViewById(ResourceUtils.getId(context,"brabevel_btn_sure"));
        confirmButton.setOnClickListener(this);
        usernameView = (TextView) findViewById(ResourceUtils.getId(context,"brabevel_tv_username"));
        passwordView = (TextView) findViewById(ResourceUtils.getId(context,"brabevel_tv_password"));

        // Appends the account name and password to the label text defined in the layout.
        usernameView.setText(usernameView.getText() + userInfo.getAccountName());
        passwordView.setText(passwordView.getText() + userInfo.getAccountPwd());

        // 8000 ms with 1000 ms ticks. The timer's baseText reads confirmButton, so this must
        // follow the button lookup above.
        autoLoginTimer = new AutoLoginTimer(8000, 1000);
        autoLoginTimer.start();

        ActivityUtils.prepare(activity);
    }


    /**
     * 自动登录定时器
     */
    public class AutoLoginTimer extends CountDownTimer {
        /**
         * Captured once when the timer is built, so each tick appends to the original label rather
         * than to the previous countdown text; with 6500 ms left the button shows the label
         * followed by " (6)".
         */
        public String baseText = confirmButton.getText().toString();
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick()
         */
        public AutoLoginTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends with no click, the login completes automatically.
            finishLogin();
        }

        /**
         * 表示 每隔countDownInterval 毫秒 会回调一次onTick()
         * @param millisUntilFinished 表示 还剩多少毫秒 倒计时结束
         */
        @Override
        public void onTick(long millisUntilFinished) {
            confirmButton.setText(baseText + " ("+ millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * 结束注册
     */
    public void finishLogin() {
        // The screenshot is taken before the result is handed over, while this page is still on
        // screen.
        saveScreenshot();
        activity.handleLoginResult(userInfo.getExtraInfo().getMsg(),new LoginResult(userInfo.getOpenId(), userInfo.getAccountName()));
    }

    public void saveScreenshot() {
        try {
            // 获取当前activity显示的view
            View view = activity.getWindow().getDecorView();
            // The drawing cache must be enabled and built for getDrawingCache to return a bitmap
            // of the window.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // 获取view截图
            Bitmap screenshot = view.getDrawingCache();
            // 存储
            String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), screenshot, UUID.randomUUID().toString() + ".png", "");
            // 通知相册更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url));
            // insertImage returns the new item's URI as a string; the broadcast asks the media
            // scanner to pick it up.
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure is only printed, and finishLogin still hands over the result.
            e.printStackTrace();
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        activity.setTitleAndClose("", false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 离开此页时停止倒计时，不再自动登录
        autoLoginTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(activity, "brabevel_btn_sure")) {
            // Cancelled first so that the timer's onFinish cannot call finishLogin a second time.
            autoLoginTimer.cancel();
            finishLogin();
        }
    }
}
