// Stand-in for the QQ wallet pay SDK: no billing backend exists here, so every payment is answered
// UNPAID (retCode -1), sent back the way the wallet would: a VIEW intent on callbackScheme://pay.
package com.tencent.mobileqq.openpay.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    public static IOpenApi getInstance(Context context, String appId) {
        return new LocalOpenApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class LocalOpenApi implements IOpenApi {
        private static final String QQ_PACKAGE = "com.tencent.mobileqq";
        private static final String K_API = "openpay_api_name", K_SERIAL = "openpay_serial_number";
        private static final String K_CODE = "openpay_ret_code", K_MSG = "openpay_ret_msg";
        private final Context context;

        LocalOpenApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isMobileQQInstalled() {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isMobileQQSupportApi(String apiName) {
            return "pay".equals(apiName) && isMobileQQInstalled();
        }

        @Override
        public boolean execApi(PayApi api) {
            if (api == null || !api.checkParams()) return false;
            Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(api.callbackScheme + "://pay"))
                    .setPackage(context.getPackageName())
                    .putExtra(K_API, "pay").putExtra(K_SERIAL, api.serialNumber)
                    .putExtra(K_CODE, -1).putExtra(K_MSG, "未支付")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(answer);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.w("OpenApi", "no activity for " + answer.getData());
                return false;
            }
        }

        @Override
        public void handleIntent(Intent intent, IOpenApiListener listener) {
            if (intent == null || !"pay".equals(intent.getStringExtra(K_API)) || !intent.hasExtra(K_CODE)) {
                listener.onOpenResponse(null);
                return;
            }
            PayResponse response = new PayResponse();
            response.apiName = "pay";
            response.serialNumber = intent.getStringExtra(K_SERIAL);
            response.retCode = intent.getIntExtra(K_CODE, -1);
            response.retMsg = intent.getStringExtra(K_MSG);
            listener.onOpenResponse(response);
        }
    }
}
