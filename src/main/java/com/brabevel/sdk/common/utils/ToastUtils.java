/*
 * Shows short toasts and skips null contexts and empty messages.
 */
package com.brabevel.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /**
     * An empty message shows nothing.
     */
    public static void showToast(Context context, String msg) {
        // TextUtils.isEmpty does not trim, so a message of only spaces is still shown.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
