/*
 * Collects a name and an ID card number, checks them with InputValidator and submits them with the
 * stored token through NetworkClient. On status 200 it sets bit 0 of the stored account state,
 * which AntiAddictionDialog reads, and finishes. Otherwise it shows the server's message, or the
 * network error, as a toast. start says whether a close button is offered, and the back key is
 * swallowed, so without that button the screen closes only after a successful submit.
 */
package com.brabevel.sdk.antiaddiction.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.RequestTask;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.DialogUtil;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.dao.RealNameRequest;
import com.brabevel.sdk.user.utils.InputValidator;

/**
 * 防沉迷实名认证界面
 */
public class RealNameActivity extends Activity implements View.OnClickListener {
    public EditText nameInput;
    public EditText cardInput;
    public Button submitButton;
    public ImageView closeButton;
    /**
     * Comes from the is_can_cancel extra, false when the extra is absent. It must be read before
     * initViews, which uses it.
     */
    public boolean canCancel;
    public Dialog loadingDialog;


    public static void start(Activity activity, boolean canCancel) {
        Intent intent = new Intent(activity, RealNameActivity.class);
        // Read back in onCreate with a default of false.
        intent.putExtra("is_can_cancel", canCancel);
        activity.startActivity(intent);
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(ResourceUtils.getId(this, "brabevel_iv_close"));
        closeButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(ResourceUtils.getId(this, "brabevel_edt_name"));
        cardInput = (EditText) findViewById(ResourceUtils.getId(this, "brabevel_edt_card"));

        submitButton = (Button) findViewById((ResourceUtils.getId(this, "brabevel_btn_real")));
        submitButton.setOnClickListener(this);

        if (canCancel) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void close() {
        finish();
    }

    public void submitRealName(final Activity activity, final String name, final String idCard) {
        final RequestTask<LoginResponse> task = new RequestTask<LoginResponse>() {
            @Override
            public void onResult(LoginResponse response) {
                // Dismissed first, so every outcome removes the waiting dialog: success, server
                // error or null response.
                DialogUtil.dismissDialog(loadingDialog);
                // The default message, kept when the response is null.
                String errorMsg = ResourceUtils.getString(activity, "brabevel_net_error");
                if (response != null) {
                    if (response.getExtraInfo().getStatus() == 200) {
                        //set real name flag
                        int flag = SharedPrefs.getInt(activity, "brabevel_sdk_account_st");
                        // Keeps the other bits: for example, 4 becomes 5 and 5 stays 5.
                        flag = flag | 0x01;
                        SharedPrefs.putInt(activity, "brabevel_sdk_account_st", flag);
                        // Finishes the activity passed in, which onClick always passes as this
                        // screen.
                        activity.finish();
                        return;
                    } else {
                        errorMsg = response.getExtraInfo().getMsg();
                    }
                }
                ToastUtils.showToast(activity, errorMsg);
            }

            @Override
            public LoginResponse doRequest() {
                // Read at request time, from the same preference key the heartbeat uses.
                final String token = SharedPrefs.getString(activity, "brabevel_sdk_token");
                final RealNameRequest request = new RealNameRequest(name, idCard, token);
                return NetworkClient.getInstance(activity).realNameAuth(request);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public Activity getActivity() {
                // Returns this screen itself rather than the activity parameter.
                return RealNameActivity.this;
            }
        };

        // The task starts before the waiting dialog exists. Cancelling the dialog cancels the
        // task, and onResult dismisses whatever loadingDialog holds at that moment.
        task.execute();
        loadingDialog = DialogUtil.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both fields are read and trimmed on every click, the close button included.
        String name = nameInput.getText().toString().trim();
        String idCard = cardInput.getText().toString().trim();
        if (id == ResourceUtils.getId(this, "brabevel_btn_real")) {
            String nameCheck = InputValidator.validateRegAccount(name, this);
            // Compared by reference, so a result counts as valid only when the validator returns
            // the VALID constant itself. Otherwise the returned string becomes the toast text.
            if (nameCheck == InputValidator.VALID) {
                String cardCheck = InputValidator.validateIdCard(idCard, this);
                if (cardCheck == InputValidator.VALID) {
                    submitRealName(this, name, idCard);
                } else {
                    ToastUtils.showToast(this, cardCheck);
                }
            } else {
                ToastUtils.showToast(this, nameCheck);
            }
        } else if (id == ResourceUtils.getId(this, "brabevel_iv_close")) {
            close();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, since Android throws if content
        // has already been added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        canCancel = getIntent().getBooleanExtra("is_can_cancel", false);
        setFinishOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId(this, "brabevel_antiaddiction_realname_layout"));
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home key events, so the back key does not close the
        // screen. Leaving needs the close button or a successful submit.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
