/*
 * Static helpers that inflate layouts by resource name, resolved at runtime through ResourceUtils,
 * and show them in dialogs styled with the same theme. The waiting variants start a looping
 * animation and return the shown dialog, which the caller later closes with dismissDialog. The
 * agreement dialog loads text from an asset file and sizes itself to the screen.
 */
package com.brabevel.sdk.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.sdk.common.utils.DeviceUtils;
import com.brabevel.sdk.common.utils.ResourceUtils;

/**
 * Description Dialog相关的工具类
 */

public class DialogUtil {

    /**
     * 一个不可以取消的等待框
     */
    public static Dialog showWaitingDialog(Context context){
        // The layout is looked up by name at runtime, so a missing resource only fails when this
        // method runs.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context ,"brabevel_waiting_dialog") ,null);

        LinearLayout linearLayout = (LinearLayout)view.findViewById(ResourceUtils.getId(context ,"brabevel_ll_waiting_dialog"));
        final ImageView imageView = (ImageView)view.findViewById(ResourceUtils.getId(context ,"brabevel_iv_waiting"));
        Animation waitingAnim = AnimationUtils.loadAnimation(context ,ResourceUtils.getAnimId(context ,"brabevel_waiting_anim"));
        // The animation is started before the dialog is shown, so it is already running on the
        // first frame.
        imageView.startAnimation(waitingAnim);

        Dialog dialog = new Dialog(context ,ResourceUtils.getStyleId(context ,"brabevel_DialogTheme"));
        dialog.setContentView(linearLayout ,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.MATCH_PARENT));
        // Back presses and outside touches do nothing, so the caller must keep the returned dialog
        // and close it with dismissDialog.
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * 这个是用作自动登陆时候，用的Dialog ， 可以点击取消
     */
    public static Dialog showAutoLoginDialog(Context context , DialogInterface.OnCancelListener cancelListener){
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context ,"brabevel_autologin_load") ,null);

        LinearLayout linearLayout = (LinearLayout)view.findViewById(ResourceUtils.getId(context ,"brabevel_ll_waiting_dialog"));
        // Same structure as the plain waiting dialog, but it uses its own layout and a different
        // image id for the spinning icon.
        final ImageView imageView = (ImageView)view.findViewById(ResourceUtils.getId(context ,"brabevel_toast_image"));
        Animation waitingAnim = AnimationUtils.loadAnimation(context ,ResourceUtils.getAnimId(context ,"brabevel_waiting_anim"));
        imageView.startAnimation(waitingAnim);

        Dialog dialog = new Dialog(context ,ResourceUtils.getStyleId(context ,"brabevel_DialogTheme"));
        dialog.setContentView(linearLayout ,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        // The listener runs when the user backs out or touches outside, which lets the caller
        // abort the auto-login.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        return dialog;
    }

    /**
     * 显示服务协议
     */
    public static void showAgreementDialog(final Activity activity){
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity ,"brabevel_agreement_dialog") ,null);
        TextView textView = (TextView)view.findViewById(ResourceUtils.getId(activity ,"brabevel_tv_content"));
        ImageView imageView = (ImageView)view.findViewById(ResourceUtils.getId(activity , "brabevel_iv_close"));
        // The agreement text comes from an asset file, not from a string resource.
        textView.setText(DeviceUtils.readAssetText(activity ,"brabevel_service.txt"));

        final Dialog dialog = new Dialog(activity ,ResourceUtils.getStyleId(activity ,"brabevel_DialogTheme"));
        dialog.setContentView(view ,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        // The size is changed after show, because the window attributes take effect on a window
        // that already exists. On a 1080 by 1920 display, for example, the dialog becomes 972 by
        // 1536 pixels.
        dialog.show();

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        //为获取屏幕宽、高
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int)(0.9 * outMetrics.widthPixels);
        layoutParams.height = (int)(0.80 * outMetrics.heightPixels);
        dialog.getWindow().setAttributes(layoutParams);

        imageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// cancel still closes the dialog even though setCancelable(false) blocks back and
				// outside touches; the close icon is the only way out.
				dialog.cancel();
			}
		});
    }

    /**
     * 消失dialog
     */
    public static void dismissDialog(Dialog dialog){
        // This is safe to call with null or with a dialog already closed, so callers need no
        // checks of their own.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * 一个可以取消的Dialog
     */
    public static Dialog showCancelableWaitingDialog(Context context ,DialogInterface.OnCancelListener cancelListener){
        // Same as showWaitingDialog, but back or an outside touch cancels it and calls the
        // listener.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context ,"brabevel_waiting_dialog") ,null);

        LinearLayout linearLayout = (LinearLayout)view.findViewById(ResourceUtils.getId(context ,"brabevel_ll_waiting_dialog"));
        final ImageView imageView = (ImageView)view.findViewById(ResourceUtils.getId(context ,"brabevel_iv_waiting"));
        Animation waitingAnim = AnimationUtils.loadAnimation(context ,ResourceUtils.getAnimId(context ,"brabevel_waiting_anim"));
        imageView.startAnimation(waitingAnim);

        Dialog dialog = new Dialog(context ,ResourceUtils.getStyleId(context ,"brabevel_DialogTheme"));
        dialog.setContentView(linearLayout ,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        return dialog;
    }

}
