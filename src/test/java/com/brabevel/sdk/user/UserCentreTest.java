/*
 * Tests the web user centre and its page bridge: HomeActivity opened from the float button, the
 * red-envelope dialog shown instead when the server's status is 0x20, and how page links are sent
 * to outside apps. Bridge calls are made directly on the object registered under "android", and
 * their effects are read from the last evaluated script, SharedPrefs status, toasts and started
 * intents. WebViewClient callbacks are invoked by hand to step the loading and error views. The
 * main looper is idled wherever bridge work lands on the main thread.
 */
package com.brabevel.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.R;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.view.DragFloatActionButton;
import com.brabevel.sdk.user.utils.WebJsInterface;
import com.taldavex.wzxx.wxapi.WXAPI;
import com.taldavex.wzxx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    @Rule
    public Harness harness = new Harness();

    /**
     * Returns the object the page sees as "android", so tests call its methods as the page would.
     */
    private static WebJsInterface page(WebView webView) {
        return (WebJsInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    /**
     * A dynamic proxy: every boolean method, such as isForMainFrame, returns mainFrame, getUrl
     * returns "page", and any other method returns null.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(UserCentreTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? mainFrame : method.getName().equals("getUrl") ? Uri.parse("page") : null);
    }

    /**
     * Runs main-thread work first so a script the bridge posted has been evaluated before the last
     * one is read.
     */
    private static String js(WebView webView) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * The exact script the bridge should evaluate: fixed app id, key and channel, then the saved
     * token and account name, with the status as an unquoted number.
     */
    private static String params(Activity activity) {
        return "javascript:getParams('{\"appid\":\"10001\",\"appkey\":\"brabevel_demo_key\",\"chanleId\":\"1\",\"ato\":\""
                + SharedPrefs.getString(activity, "brabevel_sdk_token") + "\",\"accountName\":\"" + SharedPrefs.getString(activity, "brabevel_sdk_account")
                + "\",\"accountSt\":" + SharedPrefs.getInt(activity, "brabevel_sdk_account_st") + "}')";
    }

    /**
     * Idles first so a status change the bridge posted has been saved.
     */
    private static int status(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return SharedPrefs.getInt(activity, "brabevel_sdk_account_st");
    }

    /**
     * Gives null when nothing started, the class name for an explicit Intent, or "action data",
     * e.g. "android.intent.action.DIAL tel:10086".
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    /**
     * Opens HomeActivity from the float button and checks its URL, the loading and error views,
     * the navigation buttons, and each bridge call.
     */
    @Test
    public void floatButtonOpensTheUserCentreAndItsBridge() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Harness.loginOnDemo(demo);
        FloatButtonTest.tap(FloatButtonTest.shown(demo));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
        WebView web = home.webView;
        // The URL carries the saved token, account name and status 0 as query parameters on the
        // local server's port.
        assertEquals("http://127.0.0.1:" + harness.server.port() + "/sdk/home?ato=" + SharedPrefs.getString(demo, "brabevel_sdk_token")
                + "&accountName=" + SharedPrefs.getString(demo, "brabevel_sdk_account") + "&accountSt=0", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "page", null);
        assertEquals(View.VISIBLE, home.progressBar.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // A main-frame error followed by page finished leaves the error text and the loading
        // layout visible with the progress bar gone.
        client.onReceivedError(web, request(true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "down"; }
        });
        client.onPageFinished(web, "page");
        assertEquals(View.VISIBLE, home.errorText.getVisibility());
        assertEquals(View.GONE, home.progressBar.getVisibility());
        assertEquals(View.VISIBLE, home.loadingLayout.getVisibility());
        // A new load hides the error text; a non-main-frame error is ignored, so the page is shown
        // when it finishes.
        client.onPageStarted(web, "page", null);
        assertEquals(View.GONE, home.errorText.getVisibility());
        client.onReceivedError(web, request(false), null); // an image of the page fails
        client.onPageFinished(web, "page");
        assertEquals(View.GONE, home.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // Two history entries make back and forward possible; each button is clicked once and
        // counted once.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/first");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/next");
        home.backImage.performClick();
        home.forwardImage.performClick();
        home.refreshImage.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        page(web).callGetAppkey();
        assertEquals(params(demo), js(web));
        // Bind-phone sets bit 2 and real-name sets bit 1 in the saved status, so 0 becomes 2 and
        // then 3.
        page(web).callBindPhone();
        assertEquals(2, status(demo));
        page(web).callDoReal();
        assertEquals(3, status(demo));
        assertFalse(home.isFinishing());
        // Exiting the account finishes the page and starts AccountActivity.
        page(web).callExitAccount();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertEquals(AccountActivity.class.getName(), nextStarted(home));

        // A HomeActivity built without an Intent still registers the bridge; exit-web and the
        // back-to-game layout both finish it.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        page(again.webView).callExitWeb();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        HomeActivity third = Robolectric.buildActivity(HomeActivity.class).setup().get();
        third.gotoGameLayout.performClick();
        assertTrue(third.isFinishing());
    }

    /**
     * With server status 0x20 the float button opens RedEnvelopeDialog instead of HomeActivity and
     * hides its logo while the dialog is up.
     */
    @Test
    public void redEnvelopeButtonOpensItsDialogWithBridgeToastAndWeChatCode() {
        harness.server.userStatus = 0x20;
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Runs SDK init before logging in.
        demo.findViewById(R.id.bt_sdk_init).performClick();
        Harness.loginOnDemo(demo);
        DragFloatActionButton button = FloatButtonTest.shown(demo);
        FloatButtonTest.tap(button);
        shadowOf(Looper.getMainLooper()).idle();
        RedEnvelopeDialog dialog = RedEnvelopeDialog.instance;
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.GONE, button.logoImage.getVisibility());
        WebView web = dialog.webView;
        assertEquals("http://127.0.0.1:" + harness.server.port() + "/sdk/redenvelope", shadowOf(web).getLastLoadedUrl());
        assertNull(nextStarted(demo));

        page(web).callGetAppkey();
        assertEquals(params(demo), js(web));
        // The page's toast text is shown as an Android toast once the main looper runs.
        page(web).showToast("领取成功");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // The same bits apply here: 0x20 becomes 0x22 and then 0x23.
        page(web).callBindPhone();
        assertEquals(0x22, status(demo));
        page(web).callDoReal();
        assertEquals(0x23, status(demo));

        // WXAPI.wxApi is set before the entry activity is created; the code in the SendAuth
        // response is then passed to the page as getWxParams.
        page(web).callWeixinLogin();
        shadowOf(Looper.getMainLooper()).idle();
        WXAPI.wxApi = WXAPIFactory.createWXAPI(demo, "wx_standin_appid");
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-1";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(answer);
        assertEquals("javascript:getWxParams('{\"code\":\"wx-code-1\"}')", js(web));

        // Exit-web removes the dialog and shows the logo again; the next tap makes a new dialog,
        // whose exit-account removes it and starts AccountActivity.
        page(web).callExitWeb();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(View.VISIBLE, button.logoImage.getVisibility());
        FloatButtonTest.tap(button);
        shadowOf(Looper.getMainLooper()).idle();
        RedEnvelopeDialog second = RedEnvelopeDialog.instance;
        page(second.webView).callExitAccount();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isAdded());
        assertEquals(AccountActivity.class.getName(), nextStarted(demo));
    }

    /**
     * Calls shouldOverrideUrlLoading with each scheme: pay and dial links become outside intents,
     * http stays in the WebView, and the qq scheme opens a chat only once its package is
     * installed.
     */
    @Test
    public void pageLinksForPayAndCallsOpenOutsideAppsAndQqOnlyWhenInstalled() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView web = home.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("android.intent.action.VIEW weixin://wap/pay?prepayid=1", nextStarted(home));
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=2"));
        assertEquals("android.intent.action.VIEW alipays://platformapi/startApp?appId=2", nextStarted(home));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("android.intent.action.DIAL tel:10086", nextStarted(home));
        // False means the WebView loads the http page itself and no Intent starts.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
        assertNull(nextStarted(home));

        // The qq link is taken over either way; without the package only a toast appears.
        assertTrue(client.shouldOverrideUrlLoading(web, "qq:12345"));
        assertNull(nextStarted(home));
        assertEquals("未安装QQ，无法打开", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(home.getPackageManager()).installPackage(qq);
        assertTrue(client.shouldOverrideUrlLoading(web, "qq:12345"));
        // Once installed, the number after "qq:" becomes the uin of a chat link.
        assertEquals("android.intent.action.VIEW mqqwpa://im/chat?chat_type=wpa&uin=12345&version=1", nextStarted(home));

        // With checkActivities on, Robolectric refuses intents no activity can handle; the pay
        // link still returns true with the pay-failure toast, and so does the dial link.
        shadowOf(home.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("未安装微信或支付宝，无法支付", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
    }
}
