/*
 * Drives MainActivity under Robolectric through the bridge kept in its private nativeAndroid
 * field. Each test feeds JSON calls in through callNativeInterface, as the game's script would,
 * and reads the replies the bridge records in sentCalls. The helpers share state: start must run
 * first to set main and engine, and await walks sentCalls in order with the seen cursor, so each
 * reply is checked once. Around that bridge the tests cover the splash and loading screen, QQ,
 * WeChat, saved and SDK logins, SMS codes, TalkingData events, Alipay, WeChat and QQ wallet
 * payments, and calls that do not parse. The Harness rule supplies the server whose accounts and
 * received posts the assertions compare against.
 */
package com.taldavex.wzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brabevel.sdk.BrabeVelSdk;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.view.DragFloatActionButton;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.view.AccountSelectView;
import com.brabevel.sdk.user.view.FastloginSuccessView;
import com.taldavex.wzxx.Data.SharedData;
import com.taldavex.wzxx.activity.QQPayCallbackActivity;
import com.taldavex.wzxx.utils.GameUtils;
import com.taldavex.wzxx.wxapi.WXAPI;
import com.taldavex.wzxx.wxapi.WXEntryActivity;
import com.taldavex.wzxx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import cn.smssdk.SMSSDK;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class GameHostTest {

    @Rule
    public Harness harness = new Harness();

    /**
     * Robolectric's application for this test, used for resources, broadcasts, started activities
     * and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private EgretNativeAndroid engine;
    /**
     * Index of the first entry of engine.sentCalls that await has not yet consumed; it starts at 0
     * for each test because JUnit builds a new instance per test method.
     */
    private int seen;

    /**
     * Builds MainActivity through setup, which runs its create, start and resume steps, then reads
     * the bridge from the private nativeAndroid field by reflection; main and engine stay null
     * until a test calls this.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        engine = ReflectionHelpers.getField(main, "nativeAndroid");
    }

    /**
     * Lets JSON be written inline without escaping, e.g. {'a':'b'} becomes {"a":"b"}; every single
     * quote is replaced, so values written this way cannot contain an apostrophe.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Wraps a function name and its msg string in the envelope the activity dispatches on and
     * hands it to the bridge under callNativeFunction.
     */
    private void call(String function, String msg) {
        // The true argument makes fastjson keep insertion order, so the serialized text has
        // functionName before msg.
        JSONObject call = new JSONObject(true);
        call.put("functionName", function);
        call.put("msg", msg);
        engine.callNativeInterface("callNativeFunction", call.toJSONString());
    }

    /**
     * Waits until the bridge has recorded a reply past the cursor, takes that reply and advances
     * the cursor, so consecutive awaits read replies strictly in the order they were sent. An
     * empty message becomes an empty object. For a callJsFunction reply the label must equal the
     * functionName inside the message (a reply carrying functionName login matches
     * await("login")); any other reply must carry the label as its own name.
     */
    private JSONObject await(String what) {
        Harness.waitFor(what, () -> engine.sentCalls.size() > seen);
        EgretNativeAndroid.SentCall sent = engine.sentCalls.get(seen++);
        JSONObject message = sent.message.isEmpty() ? new JSONObject() : JSON.parseObject(sent.message);
        assertEquals(what, sent.name.equals("callJsFunction") ? message.getString("functionName") : sent.name);
        return message;
    }

    /**
     * Checks that a login reply carries the token and user id the server stored for the given
     * account key, such as qq:q1, and the device UUID from GameUtils.
     */
    private void assertEntered(JSONObject login, String account) {
        JSONObject user = harness.server.gameAccount(account);
        assertEquals(user.getString("userToken"), login.getString("userToken"));
        assertEquals(user.getString("userId"), login.getString("userId"));
        assertEquals(GameUtils.getUUID(main), login.getString("uuid"));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Replaces the static WXAPI.wxApi with a proxy that records each request passed to sendReq and
     * answers true to boolean methods and null to the rest, so the code under test sees WeChat
     * accept every request.
     */
    private static List<BaseReq> recordWeChatRequests() {
        List<BaseReq> sent = new ArrayList<>();
        WXAPI.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
            return m.getReturnType() == boolean.class ? true : null;
        });
        return sent;
    }

    /**
     * Asserts that the next activity started from the given one targets the expected class, then
     * builds that screen from the same intent so its extras reach it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void engineStartsBehindTheSplash() {
        start();
        assertEquals(app.getString(R.string.gameUrl), engine.getGameUrl());
        // The root frame must be the first child of the content view and hold two children: the
        // splash image at index 0 and the loading bar above it.
        FrameLayout root = engine.getRootFrameLayout();
        assertSame(root, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(2, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertSame(main.loadingBar, root.getChildAt(1));

        // A running state makes the activity drop the loading bar and, as the next assertion
        // shows, empty the root frame.
        engine.callNativeInterface("@onState", "{\"state\":\"running\"}");
        Harness.waitFor("the end of the progress", () -> main.loadingBar == null);
        assertEquals(0, root.getChildCount());
        // The error call has no visible effect; the test checks only the log lines for both calls,
        // including the fixed page-load failure line.
        engine.callNativeInterface("@onError", "{\"error\":\"load\"}");
        List<String> logs = logs("MainActivity");
        assertTrue(logs.contains("Native get onState message: {\"state\":\"running\"}"));
        assertTrue(logs.contains("加载首页失败"));
        assertTrue(logs.contains("Native get onError message: {\"error\":\"load\"}"));

        // Back is handled on key down by moving the task to the background, and the key up that
        // follows must not finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
    }

    @Test
    public void runningReportedFromTheEngineThreadAfterFullProgress() throws InterruptedException {
        start();
        // Starting at 99 lets the test watch the activity's own progress step reach 100 without
        // waiting through the whole bar.
        ReflectionHelpers.setField(main, "progress", 99);
        Harness.waitFor("full progress", () -> ReflectionHelpers.<Integer>getField(main, "progress") == 100);
        // The state call runs on a separate thread, as an engine would send it; any throwable is
        // kept in this array because an exception on that thread would not fail the test by
        // itself.
        Throwable[] failed = {null};
        Thread engineThread = new Thread(() -> {
            try {
                engine.callNativeInterface("@onState", "{\"state\":\"running\"}");
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        engineThread.start();
        // Joining before the assertion ensures the call has finished and failed[0] holds its final
        // value.
        engineThread.join();
        assertNull(failed[0]);
        // The loading bar must still go away even though the state arrived off the main thread.
        Harness.waitFor("the end of the progress", () -> main.loadingBar == null);
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
    }

    @Test
    public void gameLoginByQQAndWeChat() {
        start();
        ShadowActivity shadow = shadowOf(main);
        // Msg 1 picks QQ: the activity starts QQ's auth intent for a result, and the test answers
        // it with a response holding openid q1 and an access token.
        call("login", "1");
        Intent auth = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.qq.ACTION_AUTH", auth.getAction());
        shadow.receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("key_response", q("{'openid':'q1','access_token':'at1','expires_in':7776000}")));
        // Result 0 means success; the token and user id are also saved to SharedData.
        JSONObject login = await("login");
        assertEquals(0, login.getIntValue("result"));
        assertEntered(login, "qq:q1");
        assertEquals(login.getString("userToken"), SharedData.getData("userToken", main));
        assertEquals(login.getString("userId"), SharedData.getData("userId", main));

        // Msg 2 picks WeChat; the WeChat client is not installed here, so the call only shows the
        // toast, and the WeChat answer is delivered by calling onResp on WXEntryActivity directly.
        call("login", "2");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "w1";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        login = await("login");
        assertEquals(0, login.getIntValue("result"));
        assertEntered(login, "wx:w1");
        // The code from that answer is posted to /game/wx_login as authorCode.
        assertEquals(JSON.parseObject("{\"authorCode\":\"w1\"}"), harness.server.received("/game/wx_login").get(0));
    }

    @Test
    public void loginHandlerRefusalAndBrokenReply() {
        start();
        SendAuth.Resp resp = new SendAuth.Resp();
        // An empty WeChat code must produce result 1000.
        resp.code = "";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals(1000, await("login").getIntValue("result"));

        // With the server stopped the QQ login request fails, giving result 1001 and a toast
        // starting with the login-failure prefix.
        harness.server.stop();
        call("login", "1");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("key_response", q("{'openid':'q1','access_token':'at1','expires_in':1}")));
        assertEquals(1001, await("login").getIntValue("result"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败："));
    }

    @Test
    public void savedLoginEntersTheGame() {
        start();
        // Nothing is saved yet, so asking for the saved login returns 1001.
        call("loginDataNative", "");
        assertEquals(1001, await("login").getIntValue("result"));
        // loginData takes the id and token separated by a comma, id first: 42,tok42 stores userId
        // 42 and userToken tok42.
        call("loginData", "42,tok42");
        assertEquals("tok42", SharedData.getData("userToken", main));
        assertEquals("42", SharedData.getData("userId", main));
        // Now the saved values come back with result 0 and the device UUID.
        call("loginDataNative", "");
        JSONObject login = await("login");
        assertEquals(0, login.getIntValue("result"));
        assertEquals("tok42", login.getString("userToken"));
        assertEquals("42", login.getString("userId"));
        assertEquals(GameUtils.getUUID(main), login.getString("uuid"));
    }

    @Test
    public void smsAnswersReachTheGame() {
        start();
        // The reply wraps the SMS SDK callback under message, arg1 being the event and arg2 the
        // result; a valid number completes and leaves a code recorded for it.
        call("sendSMS", "13800138000");
        JSONObject sent = await("smsResp").getJSONObject("message");
        assertEquals(SMSSDK.EVENT_GET_VERIFICATION_CODE, sent.getIntValue("arg1"));
        assertEquals(SMSSDK.RESULT_COMPLETE, sent.getIntValue("arg2"));
        assertNotNull(SMSSDK.sentCode("13800138000"));
        // The short number 123 must come back with RESULT_ERROR.
        call("sendSMS", "123");
        assertEquals(SMSSDK.RESULT_ERROR, await("smsResp").getJSONObject("message").getIntValue("arg2"));
    }

    @Test
    public void talkingDataGetsEveryEventInOrder() {
        start();
        // Each row is a TalkingData call as JSON followed by the events it must add, in order; a
        // row with nothing after the JSON must add none. Codes map to named values, e.g.
        // accountType 1 to REGISTERED and 6 to WEIXIN, gender 1 to MALE and 2 to FEMALE, and
        // amounts become doubles (6 to 6.0). onChargeRequest takes order, item, amount, currency
        // type, virtual amount and payment type in that order, not the JSON's order.
        String[][] cases = {
                {"{'functionName':'setAccount','accountId':'a1','accountName':'n1','gameServer':'s1','accountType':1,'gender':2,'level':3}",
                        "TDGAAccount.setAccount(a1)", "TDGAAccount.setAccountName(n1)", "TDGAAccount.setAccountType(REGISTERED)",
                        "TDGAAccount.setGender(FEMALE)", "TDGAAccount.setLevel(3)", "TDGAAccount.setGameServer(s1)"},
                {"{'functionName':'setAccountName','accountName':'n2'}", "TDGAAccount.setAccountName(n2)"},
                {"{'functionName':'setAccountType','accountType':6}", "TDGAAccount.setAccountType(WEIXIN)"},
                {"{'functionName':'setLevel','level':9}", "TDGAAccount.setLevel(9)"},
                {"{'functionName':'setGender','gender':1}", "TDGAAccount.setGender(MALE)"},
                {"{'functionName':'setGameServer','gameServer':'s2'}", "TDGAAccount.setGameServer(s2)"},
                {"{'functionName':'setAge','age':18}", "TDGAAccount.setAge(18)"},
                {"{'functionName':'onChargeRequest','orderId':'o1','iapId':'i1','currencyAmount':6,'virtualCurrencyAmount':60,"
                        + "'paymentType':'alipay','currencyType':'CNY'}", "TDGAVirtualCurrency.onChargeRequest(o1, i1, 6.0, CNY, 60.0, alipay)"},
                {"{'functionName':'onChargeSuccess','orderId':'o1'}", "TDGAVirtualCurrency.onChargeSuccess(o1)"},
                {"{'functionName':'onReward','virtualCurrencyAmount':5,'reason':'r1'}", "TDGAVirtualCurrency.onReward(5.0, r1)"},
                {"{'functionName':'onItemPurchase','item':'sword','itemNumber':2,'priceInVirtualCurrency':30}", "TDGAItem.onPurchase(sword, 2, 30.0)"},
                {"{'functionName':'onItemUse','item':'sword','itemNumber':1}", "TDGAItem.onUse(sword, 1)"},
                {"{'functionName':'onMissionBegin','missionId':'m1'}", "TDGAMission.onBegin(m1)"},
                {"{'functionName':'onMissionCompleted','missionId':'m1'}", "TDGAMission.onCompleted(m1)"},
                {"{'functionName':'onMissionFailed','missionId':'m2','cause':'boss'}", "TDGAMission.onFailed(m2, boss)"},
                {"{'functionName':'onNothing'}"},
                {"{'functionName':'setLevel'}"},
        };
        // Counting events before each call lets the slice compare only what that call added, with
        // the row's JSON as the failure message.
        for (String[] c : cases) {
            int before = TalkingDataGA.events().size();
            call("nativeTalkingData", q(c[0]));
            List<String> events = TalkingDataGA.events();
            assertEquals(c[0], List.of(c).subList(1, c.length), events.subList(before, events.size()));
        }
        // The two rows that add nothing are checked through their logs: the unknown name is
        // logged, and the setLevel row without level logs org.json's JSONException.
        assertTrue(logs("TalkingData").contains("游戏传入的函数名称不正确: onNothing"));
        assertTrue(logs("TalkingData").contains("org.json.JSONException: No value for level"));
    }

    @Test
    public void aliPayAndWeChatPayResults() {
        start();
        // The order string goes to the Alipay SDK; here the outcome is a failure, shown as a toast
        // and broadcast as alipay.Pay.Event with a non-empty resultStatus.
        call("aliPay", "app_id=2021&biz_content=%7B%7D&sign=s");
        Harness.waitFor("the alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Intent answer = shadowOf(app).getBroadcastIntents().stream().filter(i -> "alipay.Pay.Event".equals(i.getAction())).findFirst().get();
        assertFalse(answer.getStringExtra("resultStatus").isEmpty());

        List<BaseReq> sent = recordWeChatRequests();
        // An order without fields sends no request; the full order maps field by field onto
        // PayReq, with package going to packageValue.
        call("nativeWXPay", "{}");
        assertTrue(sent.isEmpty());
        call("nativeWXPay", q("{'appid':'wx1','partnerid':'p1','prepayid':'pp1','package':'Sign=WXPay','noncestr':'n1','timestamp':'1700000000','sign':'s1'}"));
        PayReq req = (PayReq) sent.get(0);
        assertEquals(List.of("wx1", "p1", "pp1", "Sign=WXPay", "n1", "1700000000", "s1"),
                List.of(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        WXPayEntryActivity payAnswer = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // The pay answer comes through WXPayEntryActivity.onResp; errCode -2 must finish that
        // activity and show the toast checked below.
        resp.errCode = -2;
        payAnswer.onResp(resp);
        assertTrue(payAnswer.isFinishing());
        Harness.waitFor("the wechat pay answer", () -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qqWalletPay() {
        start();
        // The order is sent as the whole envelope rather than through call, because the pay fields
        // sit beside functionName and msg.
        String order = q("{'functionName':'qqPay','msg':'','appId':'YOUR_QQ_APP_ID','serialNumber':'sn1','callbackScheme':'qwalletYOUR_QQ_APP_ID',"
                + "'tokenId':'t1','pubAcc':'','pubAccHint':'','nonce':'n1','timeStamp':1700000000,'bargainorId':'b1','sig':'g1','sigType':'HMAC-SHA1'}");
        engine.callNativeInterface("callNativeFunction", order);
        // Without the QQ package installed, only the toast appears.
        assertEquals("未安装手机QQ", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Once the QQ package is installed, an order holding only appId gives two toasts, the
        // parse failure quoting the order and then the parameter error, and starts no activity.
        shadowOf(app.getPackageManager()).installPackage(qq);
        String bad = q("{'functionName':'qqPay','msg':'','appId':'x'}");
        engine.callNativeInterface("callNativeFunction", bad);
        assertTrue(ShadowToast.showedToast("JSON解析失败: " + bad));
        assertEquals("API参数不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The full order starts an intent that the package manager resolves to
        // QQPayCallbackActivity; building that activity from the intent shows the failure toast
        // and finishes it.
        engine.callNativeInterface("callNativeFunction", order);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(QQPayCallbackActivity.class.getName(), app.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        QQPayCallbackActivity callback = Robolectric.buildActivity(QQPayCallbackActivity.class, answer).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(callback.isFinishing());
    }

    @Test
    public void qqGroupUrlAndLog() {
        start();
        call("nativeJoinQQGroup", "");
        // Joining the group starts an intent on QQ's mqqopensdkapi scheme that carries the group
        // URL encoded as a parameter.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com"));
        call("nativeOpenUrl", "https://example.com/notice");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/notice", open.getDataString());
        // checkActivities(true) makes Robolectric throw for intents no activity can handle, so the
        // second join fails and shows the not-supported toast instead.
        shadowOf(app).checkActivities(true);
        call("nativeJoinQQGroup", "");
        assertEquals("未安装手机QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        // nativeLog writes msg under the MainActivity tag with the logFromEgret: prefix.
        call("nativeLog", "hello");
        assertTrue(logs("MainActivity").contains("logFromEgret:hello"));
    }

    @Test
    public void callsThatDoNotParseAreOnlyLogged() {
        start();
        // Text that is not JSON, an envelope without msg and one without functionName must each be
        // logged with the parse-failure prefix followed by the raw text.
        for (String bad : new String[]{"not json", "{\"functionName\":\"nativeLog\"}", "{\"msg\":\"1\"}"}) {
            engine.callNativeInterface("callNativeFunction", bad);
            assertTrue(logs("MainActivity").contains("解析JSON失败：" + bad));
        }
        // A well-formed call to an unknown function must do nothing visible: no reply, no
        // activity, no toast.
        call("noSuchFunction", "1");
        assertTrue(engine.sentCalls.isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void sdkLoginSwitchAndReports() {
        start();
        call("sdkLogin", "");
        // sdkLogin opens the SDK's AccountActivity; the fast-login button creates a device account
        // and pushes FastloginSuccessView onto its view stack.
        AccountActivity account = open(main, AccountActivity.class);
        account.findViewById(ResourceUtils.getId(account, "brabevel_ll_fast")).performClick();
        Harness.waitFor("the device account", () -> !account.viewStack.isEmpty() && account.viewStack.peek() instanceof FastloginSuccessView);
        FastloginSuccessView success = (FastloginSuccessView) account.viewStack.peek();
        String name = success.userInfo.getAccountName();
        // Confirming posts the SDK's openid and user name to /game/sdk_login, and the reply
        // reaches the game as nativeToJsLoginMsg with the server's token and zero age and gender,
        // while the floating SDK button is added.
        success.confirmButton.performClick();
        JSONObject login = await("nativeToJsLoginMsg");
        String openid = harness.server.account(name).getString("openid");
        JSONObject expected = new JSONObject();
        expected.put("openid", openid);
        expected.put("username", name);
        assertEquals(expected, harness.server.received("/game/sdk_login").get(0));
        assertEntered(login, "sdk:" + openid);
        assertEquals(0, login.getIntValue("userAge"));
        assertEquals(0, login.getIntValue("userGender"));
        assertTrue(DragFloatActionButton.instance.added);

        // Logging out opens AccountActivity again with an account list on top; logging in from it
        // reports switchAccount with an empty message and posts a second sdk_login.
        BrabeVelSdk.getInstance().logout(main);
        AccountActivity switcher = open(main, AccountActivity.class);
        ((AccountSelectView) switcher.viewStack.peek()).loginButton.performClick();
        assertEquals(new JSONObject(), await("switchAccount"));
        assertEquals(2, harness.server.received("/game/sdk_login").size());

        String role = "'roleId':'r1','roleName':'hero','serverId':'s1','serverName':'one','level':";
        // Three role calls produce four reports for r1 but only three distinct event names, so one
        // call reports twice; the test compares the names as a set and leaves the pairing open.
        for (String f : new String[]{"setLevel", "loginGame", "createRole"}) {
            call("sdkSendData", q("{'functionName':'" + f + "'," + role + "5}"));
        }
        Harness.waitFor("four role reports", () -> harness.server.received("/sdk/role/report").stream()
                .filter(r -> "r1".equals(r.getString("role_id"))).count() == 4);
        Set<String> names = harness.server.received("/sdk/role/report").stream()
                .filter(r -> "r1".equals(r.getString("role_id"))).map(r -> r.getString("ename")).collect(Collectors.toSet());
        assertEquals(Set.of("levelup", "rolecreate", "rolelogin"), names);

        // The pay call opens PayActivity; amount 1999 becomes 19.99, so the game sends hundredths.
        call("sdkSendData", q("{'functionName':'pay'," + role + "5,'productId':'p6','productName':'gems','amount':1999,'orderId':'g1','extension':'x'}"));
        assertEquals(PayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(19.99, PayActivity.getPayOrder().getAmount(), 0);
        assertEquals("g1", PayActivity.getPayOrder().getGameOrderId());

        // exitGame removes the floating button or leaves none, and exitApp finishes the activity
        // and kills the process.
        call("sdkSendData", "{\"functionName\":\"exitGame\"}");
        assertFalse(DragFloatActionButton.instance != null && DragFloatActionButton.instance.added);
        call("sdkSendData", "{\"functionName\":\"exitApp\"}");
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
