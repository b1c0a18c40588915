/*
 * Drives the single-login demo screen against the harness's local server. Init and the first
 * fast-login press create a device account, and its openid then appears in the on-screen log, in a
 * rolecreate role report and in the GDT library's recorded calls. A second press reuses the stored
 * token through /sdk/user/token_login rather than fast_login. The log text view is the only signal
 * that a login has finished, so each step waits on its text.
 */
package com.brabevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brabevel.gdtlibrary.GDTLibrary;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.user.controller.AccountService;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class SingleLoginTest {

    @Rule
    public Harness harness = new Harness();

    @Test
    public void fastLoginMakesADeviceAccountThenUsesItsToken() {
        DemoSingleActivity single = Robolectric.buildActivity(DemoSingleActivity.class).setup().get();
        TextView log = single.findViewById(R.id.tv_msg);
        // Init comes first because the GDT call assertions at the end cast LibraryManager's GDT
        // library, which AdTrackingTest shows is null before init is clicked.
        single.findViewById(R.id.bt_sdk_init).performClick();
        single.findViewById(R.id.bt_login_fast).performClick();
        Harness.waitFor("the device login", () -> log.getText().toString().contains("LoginResult("));
        String name = AccountService.getAccounts(single).get(0).accountName;
        String openId = harness.server.account(name).getString("openid");
        // The log text is passed as the failure message so a mismatch shows the whole log.
        assertTrue(log.getText().toString(), log.getText().toString().contains("openId=" + openId + ",accountName=" + name));
        Harness.waitFor("the role report", () -> harness.server.received("/sdk/role/report").stream().anyMatch(r -> "rolecreate".equals(r.getString("ename"))));
        JSONObject role = harness.server.received("/sdk/role/report").stream().filter(r -> "rolecreate".equals(r.getString("ename"))).findFirst().get();
        // The demo reports the role with the openid as both role_id and openid.
        assertEquals(Arrays.asList(openId, openId), Arrays.asList(role.getString("role_id"), role.getString("openid")));
        List<String> calls = ((GDTLibrary) LibraryManager.getInstance().getGdtLibrary()).calls;
        assertTrue(calls.containsAll(Arrays.asList("setUserUniqueId(" + openId + ")", "register()")));

        String token = AccountService.getAccounts(single).get(0).token;
        single.findViewById(R.id.bt_login_fast).performClick();
        // Splitting on "LoginResult(" gives one more piece than there are results, so a length of
        // 3 means the second login has been logged too.
        Harness.waitFor("the token login", () -> log.getText().toString().split("LoginResult\\(").length == 3);
        // get(0) is the second press's request, because the first press went through fast_login.
        assertEquals(token, harness.server.received("/sdk/user/token_login").get(0).getString("token"));
        assertEquals(1, harness.server.received("/sdk/user/fast_login").size());
        // register() is recorded only for the new account, while setUserUniqueId is recorded on
        // each login, which makes 2 after two presses.
        assertEquals(1, calls.stream().filter("register()"::equals).count());
        assertEquals(2, calls.stream().filter(("setUserUniqueId(" + openId + ")")::equals).count());
    }
}
