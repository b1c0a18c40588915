/*
 * Checks runtime permissions for an activity. checkPermissions walks every permission the app's
 * manifest requests. At the first one not granted, it shows a toast naming it and asks the user
 * for the whole requested set at once. checkPermission only logs a missing permission. Both rely
 * on hasPermission, which compares the self-check result with PERMISSION_GRANTED.
 */
package com.taldavex.wzxx.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

public class PermissionUtils {

    public static void checkPermissions(Activity mActivity) {
        Log.e("--------------------->", "开始检测用户权限");
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            for (int i = 0; i < permissions.length; i++) {
                boolean hasPermission = hasPermission(mActivity, permissions[i]);
                if (!hasPermission) {
                    Toast.makeText(mActivity, "没有权限：" + permissions[i], Toast.LENGTH_LONG).show();
                    // Request code 1 identifies this request in the activity's permission result
                    // callback. Returning here stops further toasts for later missing permissions.
                    ActivityCompat.requestPermissions(mActivity, permissions, 1);
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("--->获取权限失败", e.getMessage());
        }
    }

    public static void checkPermission(Activity mActivity, String permission) {
        boolean hasPermission = hasPermission(mActivity, permission);
        if (!hasPermission) {
            Log.e("----->没有权限", permission);
        }
    }

    public static boolean hasPermission(Activity mActivity, String permission) {
        int writePermission = ContextCompat.checkSelfPermission(mActivity, permission);
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }
}
