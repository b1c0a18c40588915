package com.taldavex.wzxx.alipay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.taldavex.wzxx.event.MyEventType;

import java.util.Map;

/**
 * 支付宝支付
 * <p>Pays an order string from the game server with Alipay's SDK on a background thread and
 * broadcasts the result as "alipay.Pay.Event" (extras resultStatus, result, memo).</p>
 */
public class Alipay {

    public static void pay(final Activity activity, final String orderInfo) {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                Log.e("Alipay", "result: " + result);
                Intent intent = new Intent(MyEventType.Event_Broad_Alipay_Pay);
                intent.setPackage(activity.getPackageName());
                for (String key : new String[]{"resultStatus", "result", "memo"}) {
                    intent.putExtra(key, result == null ? "" : result.get(key));
                }
                activity.sendBroadcast(intent);
            }
        }.start();
    }
}
