/*
 * Shows a tip dialog that cannot be cancelled and whose buttons depend on the type: OK, exit,
 * real-name, or OK plus real-name for TYPE_REALNAME_OK depending on the stored account state. show
 * builds a fresh instance on each call, fills content, type and callback, then lays out the
 * Android Dialog. Each button dismisses the dialog before calling back.
 */
package com.brabevel.sdk.antiaddiction.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;

public class AntiAddictionDialog {

    /**
     * Compared with == in setupAndShow. A type matching none of these leaves both buttons as the
     * layout defines them, with no text set.
     */
    public static int TYPE_EXIT = 1;
    public static int TYPE_TO_REALNAME = 2;
    public static int TYPE_TIP_OK = 0;
    public static int TYPE_REALNAME_OK = 3;

    public Dialog dialog;
    public Activity activity;
    public String content;
    public int type;
    public Callback callback;

    public AntiAddictionDialog(Activity activity) {
        this.activity = activity;

        dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "brabevel_DialogTheme"));
        // Neither the back key nor an outside touch closes it, so the user has to press a shown
        // button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(
                (WindowManager.LayoutParams.TYPE_APPLICATION));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void show(Activity activity, String content, int type, Callback callback) {
        AntiAddictionDialog tipDialog = new AntiAddictionDialog(activity);
        // Already set by the constructor. All four fields must be set before setupAndShow, which
        // reads them.
        tipDialog.activity = activity;
        tipDialog.content = content;
        tipDialog.type = type;
        tipDialog.callback = callback;
        tipDialog.setupAndShow();
    }

    public interface Callback {
        void onRealNameClick();

        void onConfirmClick();
    }

    private void setupAndShow() {
        // Dismisses only this instance's own dialog, which is not yet shown; a dialog from an
        // earlier show call stays on screen.
        dismiss();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "brabevel_antiaddiction_tip_layout"));
        Button ok = (Button) dialog.findViewById(ResourceUtils.getId(activity, "brabevel_aa_ok"));
        Button realName = (Button) dialog.findViewById(ResourceUtils.getId(activity, "brabevel_aa_torealname"));

        if (type == TYPE_TIP_OK) {
            ok.setVisibility(View.VISIBLE);
            realName.setVisibility(View.GONE);
            ok.setText(ResourceUtils.getString(activity, "brabevel_antiaddiction_tip_ok"));
        } else if (type == TYPE_EXIT) {
            ok.setVisibility(View.VISIBLE);
            realName.setVisibility(View.GONE);
            ok.setText(ResourceUtils.getString(activity, "brabevel_antiaddiction_tip_exit"));
        } else if (type == TYPE_TO_REALNAME) {
            ok.setVisibility(View.GONE);
            realName.setVisibility(View.VISIBLE);
        } else if (type == TYPE_REALNAME_OK) {
            // RealNameActivity sets this bit after a successful submit. For example, a stored 5
            // (binary 101) hides the real-name button and 4 (binary 100) shows it.
            ok.setVisibility(View.VISIBLE);
            // bit 0 of the account state marks a completed real-name check
            if (((SharedPrefs.getInt(activity, "brabevel_sdk_account_st")
                    >> 0) & 1) == 1) {
                realName.setVisibility(View.GONE);
            } else {
                realName.setVisibility(View.VISIBLE);
            }
            ok.setText(ResourceUtils.getString(activity, "brabevel_antiaddiction_tip_ok"));
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the dialog is already gone when the callback
                // ends the process or opens another screen.
                dismiss();
                if (callback != null) {
                    callback.onConfirmClick();
                }
            }
        });

        realName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onRealNameClick();
                }
            }
        });

        TextView contentTV = (TextView) dialog.findViewById(
                ResourceUtils.getId(activity, "brabevel_aa_tip_content"));
        // content must not be null. It is trimmed and rendered as HTML, so markup in the server
        // message shows formatted.
        contentTV.setText(Html.fromHtml(content.trim()));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                // Any exception from dismiss is printed and otherwise ignored.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
