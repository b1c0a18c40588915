/*
 * Drives the demo under Robolectric from SDK init through the account chooser's device login to
 * the success view. It then lets the countdown run and checks three outcomes: the demo's login
 * log, the saved account record, and the calls both ad libraries recorded.
 */
package com.brabevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brabevel.gdtlibrary.GDTLibrary;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.controller.AccountService;
import com.brabevel.sdk.user.dao.AccountRecord;
import com.brabevel.sdk.user.view.FastloginSuccessView;
import com.brabevel.toutiaolibrary.ToutiaoLibrary;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {

    @Rule
    public Harness harness = new Harness();

    @Test
    public void fastLoginFromTheChooserReachesTheDemo() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Init must come before login, because it loads the ad libraries whose recorded calls are
        // checked at the end.
        demo.findViewById(R.id.bt_sdk_init).performClick();
        demo.findViewById(R.id.bt_login_phone).performClick();
        // Clicking the login button only queues an intent, so AccountActivity is built from that
        // intent by hand.
        Intent started = shadowOf(demo).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), started.getComponent().getClassName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, started).setup().get();

        account.findViewById(ResourceUtils.getId(account, "brabevel_ll_fast")).performClick();
        // The fast login finishes on a background thread, so this polls until the success view
        // alone is on the stack.
        Harness.waitFor("the device account", () -> account.viewStack.size() == 1 && account.viewStack.peek() instanceof FastloginSuccessView);
        FastloginSuccessView success = (FastloginSuccessView) account.viewStack.peek();
        String name = success.userInfo.getAccountName();
        JSONObject made = harness.server.account(name);
        assertTrue(success.usernameView.getText().toString().endsWith(name));
        // endsWith is used because each label puts its own text before the value, and the value
        // must equal the password the test server created.
        assertTrue(success.passwordView.getText().toString().endsWith(made.getString("account_pwd")));

        // After 3 s the button must read "(4)" and the activity must still be open; 5 s more, 8 s
        // in total, must close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(success.confirmButton.getText().toString(), success.confirmButton.getText().toString().endsWith("(4)"));
        assertFalse(account.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(account.isFinishing());
        String log = ((TextView) demo.findViewById(R.id.tv_msg)).getText().toString();
        String openId = made.getString("openid");
        assertTrue(log, log.contains("openId=" + openId + ",accountName=" + name));
        assertTrue(log, log.contains(",gender=" + LoginResult.UNKNOW + ",")); // no real name yet

        AccountRecord saved = AccountService.getAccounts(demo).get(0);
        // A fast-login account is stored with type 0, and the name and password match the server's
        // record.
        assertEquals(Arrays.asList(name, made.getString("account_pwd"), 0), Arrays.asList(saved.accountName, saved.accountPwd, saved.accountType));
        // Both libraries must have logged a register and the user id call with the same openid the
        // server issued.
        List<String> hooks = Arrays.asList("register()", "setUserUniqueId(" + openId + ")");
        assertTrue(((GDTLibrary) LibraryManager.getInstance().getGdtLibrary()).calls.containsAll(hooks));
        assertTrue(((ToutiaoLibrary) LibraryManager.getInstance().getToutiaoLibrary()).calls.containsAll(hooks));
    }
}
