/*
 * Tests the anti-addiction heartbeat. After login and a role login the SDK posts to
 * /sdk/anti/heart, and the status in each answer picks a tip dialog: 201 leads to the real-name
 * form, 202 gives a tip with an acknowledge button, and 500 gives an exit tip. need_online_heart
 * in the answer keeps the timer or switches it off. The harness server's needOnlineHeart,
 * heartStatus and heartInterval fields script those answers. heartbeatStateMachine calls
 * AntiAddictionManager's start, pause and resume directly and checks its state and timer fields.
 * The static tip and view helpers are reused by PayTest.
 */
package com.brabevel.sdk.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.R;
import com.brabevel.sdk.antiaddiction.dao.OnlineHeartResponse;
import com.brabevel.sdk.antiaddiction.view.RealNameActivity;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;

import java.util.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    @Rule
    public Harness harness = new Harness();

    /** The anti-addiction tip on screen, or null. */
    public static Dialog tip(Activity activity) {
        // Only the most recent dialog is checked, and it counts as a tip only while showing and
        // holding the tip content view, so a dismissed tip or any other dialog gives null and
        // callers can wait on tip(...) != null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(ResourceUtils.getId(activity, "brabevel_aa_tip_content")) != null ? dialog : null;
    }

    public static View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtils.getId(dialog.getContext(), name));
    }

    private JSONObject heart(int index) {
        // The received list grows as requests arrive, so size > index means the request at that
        // zero-based index is in; heart(1) waits for the second beat.
        Harness.waitFor("heartbeat " + index, () -> harness.server.received("/sdk/anti/heart").size() > index);
        return harness.server.received("/sdk/anti/heart").get(index);
    }

    private static OnlineHeartResponse answer(int status, boolean needHeart, int interval) throws Exception {
        OnlineHeartResponse response = new OnlineHeartResponse();
        // Builds the JSON a server answer would carry, with msg "tip <status>" so the dialog text
        // can be checked; answer(202, true, 30) gives msg "tip 202" and interval 30.
        response.fromJson(new org.json.JSONObject("{\"status\":" + status + ",\"msg\":\"tip " + status + "\",\"data\":{\"need_online_heart\":"
                + needHeart + ",\"online_heart_interval\":" + interval + "}}"));
        return response;
    }

    @Test
    public void roleLoginStartsTheHeartbeatWhose201AnswerLeadsToTheRealNameForm() {
        harness.server.needOnlineHeart = true;
        harness.server.heartStatus = 201;
        harness.server.heartInterval = 0;
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity demo = controller.get();
        Harness.loginOnDemo(demo);
        demo.findViewById(R.id.bt_roleLogin).performClick();

        JSONObject first = heart(0);
        // The beat carries the token saved at login and the demo's app_id, and the first beat
        // after a role login has open_app true.
        assertEquals(SharedPrefs.getString(demo, "brabevel_sdk_token"), first.getString("token"));
        assertEquals("10001", first.getString("app_id"));
        assertTrue(first.getBooleanValue("open_app"));
        Harness.waitFor("the 201 tip", () -> tip(demo) != null);
        Dialog dialog = tip(demo);
        assertEquals("您尚未实名认证，请先完成实名认证", ((TextView) view(dialog, "brabevel_aa_tip_content")).getText().toString());
        // For 201 the OK button is hidden, so the real-name button is the only way out of the tip.
        assertEquals(View.GONE, view(dialog, "brabevel_aa_ok").getVisibility());
        view(dialog, "brabevel_aa_torealname").performClick();
        assertFalse(dialog.isShowing());

        Intent started = shadowOf(demo).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), started.getComponent().getClassName());
        RealNameActivity form = Robolectric.buildActivity(RealNameActivity.class, started).setup().get();
        // The form opened from the 201 tip has no close button; PayTest's route passes
        // is_can_cancel true instead.
        assertEquals(View.GONE, form.closeButton.getVisibility());
        form.submitButton.performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        form.nameInput.setText("张三");
        // A 17-digit card number is rejected with the ID-format toast, and the 18-digit one
        // entered next is accepted.
        form.cardInput.setText("11010119900307123");
        form.submitButton.performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        form.cardInput.setText("110101199003071234");
        form.submitButton.performClick();
        Harness.waitFor("the real-name answer", form::isFinishing);
        // Bit 0 of the stored account status marks a completed real-name check, so only that bit
        // is tested.
        assertEquals(1, SharedPrefs.getInt(demo, "brabevel_sdk_account_st") & 1);
        assertEquals("张三", harness.server.account(SharedPrefs.getString(demo, "brabevel_sdk_account")).getString("real_name"));

        // Pausing clears the manager's timer, and the beat sent after resume reports open_app
        // false because it is not the app's opening beat.
        controller.pause();
        assertNull(AntiAddictionManager.instance.timer);
        controller.resume();
        assertFalse(heart(1).getBooleanValue("open_app"));
    }

    @Test
    public void answersPickTheirDialogAndCanSwitchTheHeartbeatOff() throws Exception {
        harness.server.needOnlineHeart = true;
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Harness.loginOnDemo(demo);
        AntiAddictionManager manager = AntiAddictionManager.getInstance(demo);

        // Feeding the result handler directly skips the network, so the dialog is already up on
        // the next line.
        manager.heartTask.onResult(answer(202, true, 30));
        Dialog tip = tip(demo);
        assertEquals("tip 202", ((TextView) view(tip, "brabevel_aa_tip_content")).getText().toString());
        assertEquals("我知道了", ((Button) view(tip, "brabevel_aa_ok")).getText().toString());
        assertEquals(View.GONE, view(tip, "brabevel_aa_torealname").getVisibility());
        // The interval from the answer is adopted, here 30.
        assertEquals(30, manager.heartInterval);
        view(tip, "brabevel_aa_ok").performClick();
        assertNull(tip(demo));

        manager.heartTask.onResult(answer(500, true, 30));
        Dialog exit = tip(demo);
        assertEquals("退出游戏", ((Button) view(exit, "brabevel_aa_ok")).getText().toString());
        assertEquals(View.VISIBLE, view(exit, "brabevel_aa_ok").getVisibility());
        assertEquals(View.GONE, view(exit, "brabevel_aa_torealname").getVisibility());
        // A 200 answer opens no dialog of its own, so the 500 exit tip stays the latest dialog.
        manager.heartTask.onResult(answer(200, true, 30));
        assertSame(exit, ShadowDialog.getLatestDialog());

        demo.findViewById(R.id.bt_roleLogin).performClick();
        heart(0);
        // running turns false once the answer is handled, and the timer survives because that
        // answer still asked for heartbeats.
        Harness.waitFor("the heartbeat's answer", () -> !manager.running);
        assertNotNull(manager.timer);
        // The next answer carries need_online_heart false, which stops the timer and sets it to
        // null.
        harness.server.needOnlineHeart = false;
        demo.findViewById(R.id.bt_roleLogin).performClick();
        heart(1);
        Harness.waitFor("the answer that switches the heartbeat off", () -> manager.timer == null);
    }

    @Test
    public void heartbeatStateMachine() {
        harness.server.needOnlineHeart = true;
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        AntiAddictionManager manager = AntiAddictionManager.getInstance(demo);
        // Pause and resume before start change nothing and leave state 0.
        manager.onGamePause();
        manager.onGameResume();
        assertEquals(0, manager.state);

        Timer idle = manager.timer;
        // Without a stored need flag, start sets STATE_STARTED and the default interval but keeps
        // the existing timer.
        manager.start();
        assertEquals(AntiAddictionManager.STATE_STARTED, manager.state);
        assertEquals(AntiAddictionManager.DEFAULT_HEART_INTERVAL, manager.heartInterval);
        assertSame(idle, manager.timer);

        // With the stored flag true and interval 45, start adopts 45, makes a new timer and sends
        // a first beat with open_app true.
        SharedPrefs.putBoolean(demo, "brabevel_need_online_heart", true);
        SharedPrefs.putInt(demo, "brabevel_online_heart_interval", 45);
        manager.start();
        assertEquals(45, manager.heartInterval);
        Timer running = manager.timer;
        assertNotSame(idle, running);
        assertTrue(heart(0).getBooleanValue("open_app"));
        // Resume while already running keeps the same timer instead of starting a second one.
        manager.onGameResume();
        assertSame(running, manager.timer);

        manager.onGamePause();
        // A repeated pause acts like one: state STOPPED and no timer.
        manager.onGamePause();
        assertEquals(AntiAddictionManager.STATE_STOPPED, manager.state);
        assertNull(manager.timer);
        manager.onGameResume();
        assertEquals(AntiAddictionManager.STATE_STARTED, manager.state);
        assertNotNull(manager.timer);
    }

    @Test
    public void aLaterScreenGetsTheAnswersOnceTheFirstScreenIsGone() {
        harness.server.needOnlineHeart = true;
        harness.server.heartStatus = 202;
        ActivityController<DemoActivity> first = Robolectric.buildActivity(DemoActivity.class).setup();
        // The first screen is finished and destroyed before the second is built, and the 202 tip
        // still has to appear on the later screen.
        first.get().finish();
        first.pause().stop().destroy();
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Harness.loginOnDemo(demo);
        demo.findViewById(R.id.bt_roleLogin).performClick();
        Harness.waitFor("the 202 tip", () -> tip(demo) != null);
    }
}
