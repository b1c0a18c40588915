/*
 * Exercises the login screens shown before the game, EnterActivity from the launcher and
 * NewLoginActivity, against the Harness server: account login and registration, QQ and WeChat
 * login, the saved-token shortcut, WeChat sharing from the Weibo button, a dropped connection, and
 * MyHttp's reply delivery. Most checks click real views, wait for the progress dialog to close,
 * then confirm that the screen finished into MainActivity with the server's token and id saved in
 * SharedData. assertLoggedIn clears SharedData after each success, because a saved token alone
 * sends a login screen straight to the game, which would spoil later steps and loop turns.
 */
package com.taldavex.wzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldavex.wzxx.Data.SharedData;
import com.taldavex.wzxx.http.MyHttp;
import com.taldavex.wzxx.wxapi.WXAPI;
import com.taldavex.wzxx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class ShellLoginTest {

    @Rule
    public Harness harness = new Harness();

    private final Application app = RuntimeEnvironment.getApplication();

    private EnterActivity launch() {
        return (EnterActivity) loginScreens().get(0).setup().get();
    }

    /**
     * Returns controllers for both login screens that have not been set up, EnterActivity with the
     * launcher intent first, so callers choose when to build each and can destroy it before the
     * next; it also checks the launcher entry.
     */
    private List<ActivityController<? extends Activity>> loginScreens() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EnterActivity.class.getName(), launcher.getComponent().getClassName());
        return List.of(Robolectric.buildActivity(EnterActivity.class, launcher), Robolectric.buildActivity(NewLoginActivity.class));
    }

    /**
     * Unlike GameHostTest's helper of the same name, this one also requires that the screen left
     * behind is finishing.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void type(Activity a, String account, String password) {
        ((EditText) a.findViewById(R.id._accountEt)).setText(account);
        ((EditText) a.findViewById(R.id._pwdEt)).setText(password);
    }

    /**
     * The click must show a dialog at once; the dialog closing is how the test knows the server's
     * answer has been handled.
     */
    private static void submitAndWait(Activity a, int button) {
        a.findViewById(button).performClick();
        Dialog pd = ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        Harness.waitFor("the server's answer", () -> !pd.isShowing());
    }

    private void assertLoggedIn(Activity a, String key) {
        // The screen finishes once the reply is handled; only after that are the started activity
        // and the saved values checked.
        Harness.waitFor("the game", a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONObject account = harness.server.gameAccount(key);
        assertEquals(account.getString("userToken"), SharedData.getData("userToken", a));
        assertEquals(account.getString("userId"), SharedData.getData("userId", a));
        SharedData.clear(a);
    }

    private void assertEmptyFieldsRefused(Activity a, int button) {
        a.findViewById(button).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        // A password of one space is refused as empty, so whitespace alone does not count as
        // input; neither refusal opens the progress dialog.
        type(a, "hero", " ");
        a.findViewById(button).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static JSONObject last(List<JSONObject> posts) {
        return posts.get(posts.size() - 1);
    }

    @Test
    public void accountLoginFromTheLauncher() {
        // The account is registered by posting straight to user_register through MyHttp, and the
        // test waits until the server holds it, so the login screen starts against an existing
        // account.
        MyHttp.Ins().sendData("{\"username\":\"hero\",\"password\":\"pw1\"}", new Handler(Looper.getMainLooper()),
                app.getString(R.string.urlHead) + "user_register");
        Harness.waitFor("the account", () -> harness.server.gameAccount("user:hero") != null);
        EnterActivity enter = launch();
        assertEmptyFieldsRefused(enter, R.id._loginBtn);

        // A wrong password shows the error toast and keeps the screen open.
        type(enter, "hero", "bad");
        submitAndWait(enter, R.id._loginBtn);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(enter.isFinishing());

        type(enter, "hero", "pw1");
        submitAndWait(enter, R.id._loginBtn);
        // The login post must carry exactly the typed username and password.
        assertEquals(JSON.parseObject("{\"username\":\"hero\",\"password\":\"pw1\"}"), last(harness.server.received("/game/user_login")));
        assertLoggedIn(enter, "user:hero");
    }

    @Test
    public void aSavedTokenOpensTheGameAtOnce() {
        // With a token and id saved, both login screens go straight to MainActivity and finish
        // without any click.
        SharedData.saveData("userToken", "t1", app);
        SharedData.saveData("userId", "7", app);
        open(launch(), MainActivity.class);
        open(Robolectric.buildActivity(NewLoginActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void registerAndReturnToLogin() {
        EnterActivity enter = launch();
        enter.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = open(enter, RegisterActivity.class);
        assertEmptyFieldsRefused(register, R.id._registerBtn);

        type(register, "hero", "pw1");
        submitAndWait(register, R.id._registerBtn);
        assertEquals(JSON.parseObject("{\"username\":\"hero\",\"password\":\"pw1\"}"), last(harness.server.received("/game/user_register")));
        assertLoggedIn(register, "user:hero");

        // A second registration of the same name is refused; the back icon and the login link each
        // return to EnterActivity.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, "hero", "pw2");
        submitAndWait(again, R.id._registerBtn);
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id._backIv).performClick();
        open(again, EnterActivity.class);
        RegisterActivity third = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        third.findViewById(R.id._loginTv).performClick();
        open(third, EnterActivity.class);
    }

    @Test
    public void qqLoginOnBothScreens() {
        // Each screen gets three answers in turn: cancelled, an error code with a message, then a
        // success; its controller is destroyed before the next screen.
        for (ActivityController<? extends Activity> controller : loginScreens()) {
            Activity screen = controller.setup().get();
            ShadowActivity shadow = shadowOf(screen);
            screen.findViewById(R.id._qqLoginIv).performClick();
            Intent auth = shadow.getNextStartedActivityForResult().intent;
            assertEquals("com.tencent.qq.ACTION_AUTH", auth.getAction());
            shadow.receiveResult(auth, Activity.RESULT_CANCELED, null);
            assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
            screen.findViewById(R.id._qqLoginIv).performClick();
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("key_error_code", -6).putExtra("key_error_msg", "denied"));
            assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

            screen.findViewById(R.id._qqLoginIv).performClick();
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("key_response", "{\"openid\":\"q1\",\"access_token\":\"at1\",\"expires_in\":7776000}"));
            Harness.waitFor("the qq login", () -> !ShadowDialog.getLatestDialog().isShowing());
            // expires_in from QQ is not passed on; only openid and access_token reach
            // /game/qq_login.
            assertEquals(JSON.parseObject("{\"openid\":\"q1\",\"access_token\":\"at1\"}"), last(harness.server.received("/game/qq_login")));
            assertLoggedIn(screen, "qq:q1");
            controller.destroy();
        }
    }

    @Test
    public void weChatLoginOnBothScreens() {
        for (ActivityController<? extends Activity> controller : loginScreens()) {
            Activity screen = controller.setup().get();
            // The screen's local class name serves as the WeChat code, so the two screens log into
            // different accounts.
            String code = screen.getLocalClassName();
            screen.findViewById(R.id._weixinLoginIv).performClick();
            assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

            // Denied and cancelled answers must only finish WXEntryActivity and send no broadcast.
            for (int refused : new int[]{BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
                WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = refused;
                wx.onResp(resp);
                assertTrue(wx.isFinishing());
            }
            assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

            WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = code;
            // A code finishes WXEntryActivity and leads to the login; any broadcasts it sent are
            // cleared afterwards so the next screen's no-broadcast check starts empty.
            wx.onResp(resp);
            assertTrue(wx.isFinishing());
            Harness.waitFor("the wechat login", () -> harness.server.gameAccount("wx:" + code) != null);
            assertLoggedIn(screen, "wx:" + code);
            shadowOf(app).clearBroadcastIntents();
            controller.destroy();
        }
    }

    @Test
    public void weiboSharesTheGamePageThroughWeChat() {
        EnterActivity enter = launch();
        List<BaseReq> sent = new ArrayList<>();
        // This proxy answers false to boolean methods, unlike the one in GameHostTest; the request
        // is recorded all the same.
        WXAPI.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
            return m.getReturnType() == boolean.class ? false : null;
        });
        // The Weibo button shows a toast and shares the game page to a WeChat chat, with the URL
        // and title taken from resources.
        enter.findViewById(R.id._sinaLoginIv).performClick();
        assertEquals("微博登录", ShadowToast.getTextOfLatestToast());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(app.getString(R.string.wx_share_url), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(app.getString(R.string.wx_share_title), req.message.title);
        assertTrue(req.checkArgs());
    }

    @Test
    public void aFailedConnectionClosesTheDialogAndSaysSo() {
        EnterActivity enter = launch();
        // With the server stopped, the login fails, the dialog still closes, and the screen stays
        // open.
        harness.server.stop();
        type(enter, "hero", "pw1");
        submitAndWait(enter, R.id._loginBtn);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败："));
        assertFalse(enter.isFinishing());
    }

    @Test
    public void myHttpHandsTheReplyTextToTheMainThread() {
        List<String> replies = new ArrayList<>();
        // The handler asserts that it runs on the main looper's thread and records each reply's
        // text.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
                replies.add((String) msg.obj);
            }
        };
        // A JSON endpoint and the game page both come back as raw text; once the server stops, the
        // reply is an empty string.
        MyHttp.Ins().sendData("{\"openid\":\"q9\",\"access_token\":\"a\"}", handler, app.getString(R.string.urlHead) + "qq_login");
        Harness.waitFor("the json reply", () -> replies.size() == 1);
        assertEquals(harness.server.gameAccount("qq:q9").getString("userToken"), JSON.parseObject(replies.get(0)).getString("userToken"));
        MyHttp.Ins().sendData("{}", handler, app.getString(R.string.gameUrl));
        Harness.waitFor("the page", () -> replies.size() == 2);
        assertTrue(replies.get(1), replies.get(1).contains("<title>Game</title>"));
        harness.server.stop();
        MyHttp.Ins().sendData("{}", handler, app.getString(R.string.gameUrl));
        Harness.waitFor("the failure", () -> replies.size() == 3);
        assertEquals("", replies.get(2));
    }
}
