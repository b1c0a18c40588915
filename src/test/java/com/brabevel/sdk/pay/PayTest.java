/*
 * Tests payment from the demo screens. The pay button starts PayActivity, which posts an order to
 * /sdk/pay/order and loads the returned pay page in its WebView. The page talks back through the
 * WebJsInterface bound as "android", and the outcome lands in the demo log as paid or unpaid.
 * Order refusals from the harness server show either the anti-addiction tip, found with
 * AntiAddictionTest's helpers, or a toast. With no active network neither demo starts the pay
 * screen.
 */
package com.brabevel.sdk.pay;

import static com.brabevel.sdk.antiaddiction.AntiAddictionTest.tip;
import static com.brabevel.sdk.antiaddiction.AntiAddictionTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brabevel.gdtlibrary.GDTLibrary;
import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.DemoSingleActivity;
import com.brabevel.sdk.R;
import com.brabevel.sdk.antiaddiction.view.RealNameActivity;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.user.utils.WebJsInterface;
import com.brabevel.toutiaolibrary.ToutiaoLibrary;

import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Rule
    public Harness harness = new Harness();

    private static PayActivity pay(DemoActivity demo) {
        demo.findViewById(R.id.bt_pay).performClick();
        // Robolectric only records the started intent, so PayActivity is built from it here.
        return Robolectric.buildActivity(PayActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
    }

    private static PayActivity payPage(DemoActivity demo) {
        PayActivity pay = pay(demo);
        // The WebView has a URL only once the order has been answered and the page loaded.
        Harness.waitFor("the pay page", () -> shadowOf(pay.webView).getLastLoadedUrl() != null);
        return pay;
    }

    private static String log(DemoActivity demo) {
        return ((TextView) demo.findViewById(R.id.tv_msg)).getText().toString();
    }

    @Test
    public void demoPayOrdersLoadsThePageAndEndsUnpaid() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        demo.findViewById(R.id.bt_sdk_init).performClick();
        Harness.loginOnDemo(demo);
        ((EditText) demo.findViewById(R.id.et_paymoney)).setText("6");
        PayActivity pay = payPage(demo);

        String openId = SharedPrefs.getString(demo, "brabevel_sdk_openid");
        String token = SharedPrefs.getString(demo, "brabevel_sdk_token");
        JSONObject order = harness.server.received("/sdk/pay/order").get(0);
        // The amount is removed and compared as a number first, then the remaining fields are
        // compared sorted through a TreeMap; product_id and role_id both carry the openid.
        assertEquals(6.0, ((Number) order.remove("amount")).doubleValue(), 0);
        assertEquals("{extension=自定义数据, game_order_id=789453622, product_id=" + openId + ", product_name=元宝, role_id=" + openId
                + ", role_name=test001, server_id=1, server_name=s001, token=" + token + "}", new TreeMap<>(order).toString());
        // The product name is URL-encoded, orderId SO1 is the harness server's order id, and ato
        // is the login token.
        assertEquals("http://127.0.0.1:" + harness.server.port() + "/sdk/pay/page?productName=%E5%85%83%E5%AE%9D&amount=6.0&orderId=SO1&ato=" + token,
                shadowOf(pay.webView).getLastLoadedUrl());

        WebJsInterface page = (WebJsInterface) shadowOf(pay.webView).getJavascriptInterface("android");
        page.callGetAppkey();
        // callGetAppkey posts its reply to the main looper, so the looper is idled before the
        // evaluated JavaScript is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(pay.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:getParams('") && js.endsWith("')"));
        // 22 is the length of "javascript:getParams('" and 2 drops the closing "')", leaving only
        // the JSON argument.
        JSONObject params = JSON.parseObject(js.substring(22, js.length() - 2));
        // accountSt is 0 because the real-name bit was never set in this test.
        assertEquals("{accountName=" + SharedPrefs.getString(demo, "brabevel_sdk_account") + ", accountSt=0, appid=10001, appkey=brabevel_demo_key, ato="
                + token + ", chanleId=1}", new TreeMap<>(params).toString());

        page.callExitWeb();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        // Leaving the page without payResult(200) logs the payment as failed.
        assertTrue(log(demo), log(demo).endsWith("支付失败\n"));
        LibraryManager libraries = LibraryManager.getInstance();
        assertTrue(((GDTLibrary) libraries.getGdtLibrary()).calls.contains("order()"));
        // Toutiao receives the product name, openid, amount 6 and false for an unpaid order.
        assertTrue(((ToutiaoLibrary) libraries.getToutiaoLibrary()).calls.contains("order(元宝, " + openId + ", 6, false)"));
    }

    @Test
    public void onlyResult200PaysAndAbsentAdLibrariesAreSkipped() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Harness.loginOnDemo(demo);
        PayActivity pay = payPage(demo);
        WebJsInterface page = (WebJsInterface) shadowOf(pay.webView).getJavascriptInterface("android");
        // 201 does not count as paid; the 200 that follows does. This test never clicks init, so a
        // missing ad library must not stop the flow.
        page.payResult(201);
        page.payResult(200);
        page.callExitWeb();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertTrue(log(demo), log(demo).endsWith("支付成功\n"));
    }

    @Test
    public void refusedOrders() {
        // Status 500 together with orderHeart makes the order refusal carry an anti-addiction tip.
        harness.server.orderRefuseStatus = 500;
        harness.server.orderHeart = true;
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Harness.loginOnDemo(demo);

        PayActivity minor = pay(demo);
        Harness.waitFor("the anti-addiction tip", () -> tip(minor) != null);
        Dialog dialog = tip(minor);
        assertEquals("未成年人充值受限", ((TextView) view(dialog, "brabevel_aa_tip_content")).getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "brabevel_aa_ok").getVisibility());
        // The real-name button finishes the pay screen and opens a real-name form that can be
        // cancelled.
        view(dialog, "brabevel_aa_torealname").performClick();
        assertTrue(minor.isFinishing());
        Intent form = shadowOf(minor).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("is_can_cancel", false));

        // Once bit 0 marks the account as real-named, the tip hides its real-name button and OK
        // just closes the pay screen.
        SharedPrefs.putInt(demo, "brabevel_sdk_account_st", 1);
        PayActivity named = pay(demo);
        Harness.waitFor("the anti-addiction tip", () -> tip(named) != null);
        assertEquals(View.GONE, view(tip(named), "brabevel_aa_torealname").getVisibility());
        view(tip(named), "brabevel_aa_ok").performClick();
        assertTrue(named.isFinishing());

        // Without orderHeart the refusal message becomes a toast, the pay screen closes, no tip
        // shows and nothing about payment is logged.
        harness.server.orderHeart = false;
        harness.server.orderRefuseMsg = "商品已下架";
        PayActivity refused = pay(demo);
        Harness.waitFor("the refusal", refused::isFinishing);
        assertEquals("商品已下架", ShadowToast.getTextOfLatestToast());
        assertNull(tip(refused));
        assertFalse(log(demo).contains("支付"));
    }

    @Test
    public void bothDemosOpenThePayScreenOnlyWithNetwork() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        DemoSingleActivity single = Robolectric.buildActivity(DemoSingleActivity.class).setup().get();
        single.findViewById(R.id.bt_pay).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
        // The single-login demo orders 0.01.
        assertEquals(0.01, PayActivity.getPayOrder().getAmount(), 0);

        // Clearing the active network makes both screens show the network-failure toast and start
        // nothing; ShadowToast.reset ensures the toast checked comes from this click.
        shadowOf((ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Activity screen : new Activity[]{demo, single}) {
            ShadowToast.reset();
            screen.findViewById(R.id.bt_pay).performClick();
            assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(((TextView) screen.findViewById(R.id.tv_msg)).getText().toString().contains("支付"));
        }
    }
}
