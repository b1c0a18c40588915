/*
 * Checks that the launcher intent opens EnterActivity and that EnterActivity and the SDK's two
 * demo screens each show their controls once set up.
 */
package com.taldavex.wzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.DemoSingleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public Harness harness = new Harness();

    @Test
    public void theLauncherAndBothDemoScreensOpenWithTheirControls() {
        // The launch intent is looked up for the app's package, so this also checks that
        // EnterActivity is the manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.taldavex.wzxx");
        assertEquals(EnterActivity.class.getName(), launch.getComponent().getClassName());
        Activity enter = Robolectric.buildActivity(EnterActivity.class, launch).setup().get();
        assertShown(enter, R.id._accountEt, R.id._pwdEt, R.id._loginBtn, R.id.tv_register, R.id._qqLoginIv, R.id._weixinLoginIv, R.id._sinaLoginIv);

        Activity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertShown(demo, com.brabevel.sdk.R.id.bt_sdk_init, com.brabevel.sdk.R.id.bt_login_phone, com.brabevel.sdk.R.id.bt_loginout,
                com.brabevel.sdk.R.id.bt_pay, com.brabevel.sdk.R.id.et_paymoney, com.brabevel.sdk.R.id.tv_msg);

        Activity single = Robolectric.buildActivity(DemoSingleActivity.class).setup().get();
        assertShown(single, com.brabevel.sdk.R.id.bt_login_fast, com.brabevel.sdk.R.id.bt_pay, com.brabevel.sdk.R.id.bt_doEvent);
        // The fast-login button must also carry text, not only be visible.
        assertTrue(((Button) single.findViewById(com.brabevel.sdk.R.id.bt_login_fast)).getText().length() > 0);
    }

    /**
     * Fails on the first id whose view is missing or not shown, using its resource entry name as
     * the failure message.
     */
    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            assertTrue(activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        }
    }
}
