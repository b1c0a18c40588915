// Stand-in for the QQ login SDK: starts the QQ authorisation screen for a result and turns that
// result into listener calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * createInstance ignores its context. login only starts an activity for ACTION_AUTH and reports an
 * error when none exists, unlike the SDK, which drives QQ's own login flow.
 */
public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final String ACTION_AUTH = "com.tencent.qq.ACTION_AUTH";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_AUTH).putExtra("appId", appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) return false;
        if (data != null && (data.hasExtra("key_error_code") || data.hasExtra("key_error_msg"))) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1), data.getStringExtra("key_error_msg"), null));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onError(new UiError(resultCode, "unexpected result code", null));
        } else {
            String response = data == null ? null : data.getStringExtra("key_response");
            JSONObject json;
            try {
                json = new JSONObject(response == null ? "" : response);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", String.valueOf(response)));
                return true;
            }
            listener.onComplete(json);
        }
        return true;
    }
}
