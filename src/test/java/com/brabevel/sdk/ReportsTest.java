/*
 * Checks the role reports that the demo buttons and direct SDK calls post to the test server. Each
 * report is reduced to a text line showing event, level, role, server, event map and whether it
 * carried the saved login. The lines are sorted and compared as one list.
 */
package com.brabevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.user.FloatButtonTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Rule
    public Harness harness = new Harness();

    /**
     * Waits until exactly count reports have arrived and then returns them; a larger count fails
     * the wait.
     */
    private List<JSONObject> reports(int count) {
        Harness.waitFor(count + " role reports", () -> harness.server.received("/sdk/role/report").size() == count);
        return harness.server.received("/sdk/role/report");
    }

    private static List<String> summary(List<JSONObject> reports, Activity activity) {
        List<String> lines = new ArrayList<>();
        for (JSONObject r : reports) {
            // A report counts as logged in only when both its openid and its token match the ones
            // saved by the latest login.
            boolean login = r.getString("openid").equals(SharedPrefs.getString(activity, "brabevel_sdk_openid"))
                    && r.getString("token").equals(SharedPrefs.getString(activity, "brabevel_sdk_token"));
            lines.add(r.getString("ename") + " " + r.getIntValue("level") + " " + r.getString("role_id") + " " + r.getString("role_name")
                    + " " + r.getString("server_id") + " " + r.getString("server_name") + " " + r.getString("emap") + (login ? "" : " (no login)"));
        }
        // Sorting makes the comparison independent of the order in which the background posts
        // arrive.
        Collections.sort(lines);
        return lines;
    }

    @Test
    public void demoButtonsSendInitAndRoleReportsWithTheSavedLogin() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        demo.findViewById(R.id.bt_sdk_init).performClick();
        // Waiting before login ensures the init report goes out without the login, which is why
        // its line ends "(no login)".
        Harness.waitFor("the init report", () -> harness.server.received("/sdk/role/report").size() == 1);
        Harness.loginOnDemo(demo);
        // The level button is clicked twice, giving levelup reports at levels 1 and 2.
        for (int id : new int[]{R.id.bt_createRole, R.id.bt_roleLogin, R.id.bt_doEvent, R.id.bt_doLevelEvent, R.id.bt_doLevelEvent}) {
            demo.findViewById(id).performClick();
        }
        UserExtraData shop = new UserExtraData();
        shop.setDataType("shop");
        shop.setLevel(7);
        HashMap<String, String> map = new HashMap<>();
        map.put("gold", "100");
        // A custom event carries its map as the JSON in emap, with level 7 and no role fields, yet
        // it still carries the saved login.
        BrabeVelSdk.getInstance().onEvent(demo, shop, map);

        String id = SharedPrefs.getString(demo, "brabevel_sdk_openid");
        assertEquals(Arrays.asList(
                "level1 1 " + id + " test001 1 s001 null",
                "levelup 1 " + id + " test001 1 s001 null",
                "levelup 2 " + id + " test001 1 s001 null",
                "rolecreate 1 " + id + " test001 1 s001 null",
                "rolelogin 1 " + id + " test001 1 s001 null",
                "sdkinit 0 null null null null null (no login)",
                "shop 7 null null null null {\"gold\":\"100\"}"), summary(reports(7), demo));
    }

    @Test
    public void singleDemoInitEventAndLevelButtonsReport() {
        DemoSingleActivity single = Robolectric.buildActivity(DemoSingleActivity.class).setup().get();
        single.findViewById(R.id.bt_login_fast).performClick();
        // Fast login alone sends one report, and the wait confirms it before the next buttons add
        // three more, four in total.
        reports(1);
        single.findViewById(R.id.bt_sdk_init).performClick();
        single.findViewById(R.id.bt_doEvent).performClick();
        single.findViewById(R.id.bt_doLevelEvent).performClick();

        String id = SharedPrefs.getString(single, "brabevel_sdk_openid");
        // Here the init line has no "(no login)" suffix, because login happened first and the init
        // report carried its openid and token.
        assertEquals(Arrays.asList(
                "level1 0 " + id + " " + id + " 001 1 null",
                "levelup 3 " + id + " " + id + " 001 1 null",
                "rolecreate 0 " + id + " " + id + " 001 1 null",
                "sdkinit 0 null null null null null"), summary(reports(4), single));

        // Shows the floating button, and the exit button must remove it again.
        BrabeVelSdk.getInstance().showDragonController(single, 100, 200);
        assertNotNull(FloatButtonTest.shown(single));
        single.findViewById(R.id.bt_exit).performClick();
        assertNull(FloatButtonTest.shown(single));
    }
}
