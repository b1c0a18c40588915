package com.brabevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.view.FastloginSuccessView;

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
        demo.findViewById(R.id.bt_login_phone).performClick();
        Intent started = shadowOf(demo).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), started.getComponent().getClassName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, started).setup().get();

        account.findViewById(ResourceUtils.getId(account, "brabevel_ll_fast")).performClick();
        Harness.waitFor("the device account", () -> account.viewStack.size() == 1 && account.viewStack.peek() instanceof FastloginSuccessView);
        FastloginSuccessView success = (FastloginSuccessView) account.viewStack.peek();
        String name = success.userInfo.getAccountName();
        assertTrue(((TextView) success.findViewById(ResourceUtils.getId(account, "brabevel_tv_username"))).getText().toString().endsWith(name));

        success.confirmButton.performClick();
        assertTrue(account.isFinishing());
        TextView log = demo.findViewById(R.id.tv_msg);
        assertTrue(log.getText().toString(), log.getText().toString().contains("accountName=" + name));
    }
}
