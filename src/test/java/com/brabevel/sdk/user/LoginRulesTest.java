/*
 * Checks account rules without driving the whole flow: input validators, the saved-account store,
 * and how the stored status bits choose the follow-up screen. Status cases are set straight into
 * SharedPrefs before calling handleLoginResult or handleBindPhoneLogin, while flow cases set the
 * Harness server's userStatus before a login. The follow-up tips are walked through their go, skip
 * and close buttons, and a stopped server shows how network failures leave each screen. Results
 * delivered to the demo are counted in its tv_msg log.
 */
package com.brabevel.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.DemoSingleActivity;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.R;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.user.controller.AccountService;
import com.brabevel.sdk.user.dao.AccountRecord;
import com.brabevel.sdk.user.dao.LoginRequest;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.utils.InputValidator;
import com.brabevel.sdk.user.view.AccountMainView;
import com.brabevel.sdk.user.view.BindPhoneView;
import com.brabevel.sdk.user.view.FastloginSuccessView;
import com.brabevel.sdk.user.view.PhoneVerifyView;
import com.brabevel.sdk.user.view.RealNameView;
import com.brabevel.sdk.user.view.ToBindPhoneTipView;
import com.brabevel.sdk.user.view.ToRealNameTipView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Harness;

/**
 * Each test gets a fresh Harness server; the store and validators need only the application
 * context.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Rule
    public Harness harness = new Harness();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Expected messages are read from string resources, so assertions follow whatever text is
     * defined.
     */
    private String text(String name) {
        return ResourceUtils.getString(context, name);
    }

    /**
     * Phone numbers pass with 11 digits starting with 1; the failing cases cover empty, null, 10
     * and 12 digits, a leading 2 and a letter.
     */
    @Test
    public void inputChecks() {
        for (String phone : new String[]{"13800000000", "19912345678"}) {
            assertEquals(InputValidator.VALID, InputValidator.validatePhone(phone, context));
        }
        for (String phone : new String[]{"", null, "1380000000", "138000000001", "23800000000", "1380000000a"}) {
            assertEquals(phone, text("brabevel_input_phone_error"), InputValidator.validatePhone(phone, context));
        }
        // ID cards pass with 18 characters whose last may be X; the failing cases cover 17
        // characters, a leading 0, month 13 (19901307), day 32 (19900332) and a final Y.
        for (String card : new String[]{"110101199003071234", "11010119900307123X", "110101200012311239"}) {
            assertEquals(InputValidator.VALID, InputValidator.validateIdCard(card, context));
        }
        for (String card : new String[]{"", null, "11010119900307123", "010101199003071234", "110101199013071234", "110101199003321234", "11010119900307123Y"}) {
            assertEquals(card, text("brabevel_input_card_error"), InputValidator.validateIdCard(card, context));
        }
        // An account name or a verify code passes with one character and fails only when empty.
        assertEquals(text("brabevel_account_reg_error"), InputValidator.validateRegAccount("", context));
        assertEquals(InputValidator.VALID, InputValidator.validateRegAccount("a", context));
        assertEquals(text("brabevel_input_vcode_error"), InputValidator.validateVerifyCode("", context));
        assertEquals(InputValidator.VALID, InputValidator.validateVerifyCode("1", context));
    }

    /**
     * Saving a name that exists updates that record and moves it to the front; a record with an
     * empty name is not stored.
     */
    @Test
    public void savedAccountsNewestFirstUpdatedByName() throws InterruptedException {
        AccountService.saveAccount(context, "op1", "alice", "pw", 0, "t1");
        Thread.sleep(5); // saved accounts are ordered by the real clock
        AccountService.saveAccount(context, "op2", "13800000000", "", 1, "t2");
        Thread.sleep(5); // saved accounts are ordered by the real clock
        // alice saved again with pw2 and t3 is now newest, so she leads and op2 follows; op3 with
        // no name is missing, giving two rows.
        AccountService.saveAccount(context, "op1", "alice", "pw2", 0, "t3");
        AccountService.saveAccount(context, "op3", "", "pw", 0, "t4");
        List<String> rows = new ArrayList<>();
        for (AccountRecord r : AccountService.getAccounts(context)) {
            rows.add(r.accountName + "/" + r.accountPwd + "/" + r.accountType + "/" + r.token + "/" + r.openId);
        }
        assertEquals(Arrays.asList("alice/pw2/0/t3/op1", "13800000000//1/t2/op2"), rows);
        // Removal is by account name and leaves only the phone account.
        AccountService.removeAccount(context, "alice");
        assertEquals("13800000000", AccountService.getAccounts(context).get(0).accountName);
        assertEquals(1, AccountService.getAccounts(context).size());
    }

    /**
     * Clicks the demo's phone-login button and builds the AccountActivity it asked to start.
     */
    private AccountActivity open(DemoActivity demo) {
        demo.findViewById(R.id.bt_login_phone).performClick();
        return Robolectric.buildActivity(AccountActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
    }

    /**
     * Each status value picks a follow-up view, replacing the stack with just that view; with no
     * follow-up the activity finishes and the result reaches the demo.
     */
    @Test
    public void statusBitsChooseTheFollowUp() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        AccountActivity account = open(demo);
        LoginResult result = new LoginResult("op1", "alice");
        // 4 | 8 | 16 gives the real-name form, 8 | 16 the real-name tip, and 16 | 1 the bind-phone
        // tip.
        Object[][] cases = {{4 | 8 | 16, RealNameView.class}, {8 | 16, ToRealNameTipView.class}, {16 | 1, ToBindPhoneTipView.class}};
        for (Object[] c : cases) {
            SharedPrefs.putInt(account, "brabevel_sdk_account_st", (Integer) c[0]);
            account.handleLoginResult("ok", result);
            assertEquals(c[1], account.viewStack.peek().getClass());
            assertEquals(1, account.viewStack.size());
        }
        SharedPrefs.putInt(account, "brabevel_sdk_account_st", 4 | 8);
        account.handleBindPhoneLogin("ok", result);
        assertTrue(account.isFinishing());
        // 4 | 8 on the bind-phone path and 1 | 2 | 32 on a plain login both finish; only these two
        // calls deliver, so the log holds alice twice.
        SharedPrefs.putInt(account, "brabevel_sdk_account_st", 1 | 2 | 32);
        AccountActivity plain = open(demo);
        plain.handleLoginResult("ok", result);
        assertTrue(plain.isFinishing());
        assertEquals(2, ((TextView) demo.findViewById(R.id.tv_msg)).getText().toString().split("accountName=alice").length - 1);

        // The fast-login link on the phone screen follows the same rule: server status 4 leads to
        // the real-name form.
        harness.server.userStatus = 4;
        AccountActivity phoneFast = open(demo);
        view(phoneFast, "brabevel_ll_phone").performClick();
        view(phoneFast, "brabevel_rl_fast").performClick();
        Harness.waitFor("the device account", () -> phoneFast.viewStack.peek() instanceof FastloginSuccessView);
        ((FastloginSuccessView) phoneFast.viewStack.peek()).confirmButton.performClick();
        assertTrue(phoneFast.viewStack.peek() instanceof RealNameView);
    }

    /**
     * Walks the follow-up tips: back from the phone view, going to the real-name form and closing
     * it, skipping both tips, and closing the bind form without binding.
     */
    @Test
    public void followUpTipsGoSkipAndClose() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        TextView log = demo.findViewById(R.id.tv_msg);
        AccountActivity account = open(demo);
        view(account, "brabevel_ll_phone").performClick();
        // The back button shows only when a view sits above the main view.
        assertEquals(View.VISIBLE, account.backButton.getVisibility());
        account.backButton.performClick();
        assertTrue(account.viewStack.peek() instanceof AccountMainView);
        assertEquals(View.GONE, account.backButton.getVisibility());

        // 8 | 16 opens the real-name tip with the title bar hidden; from the tip the form shows
        // its close button, and closing moves on to the bind tip.
        SharedPrefs.putInt(account, "brabevel_sdk_account_st", 8 | 16);
        account.handleLoginResult("welcome", new LoginResult("op1", "alice"));
        assertEquals(View.GONE, account.titleBar.getVisibility());
        view(account, "brabevel_bt_toreal").performClick();
        assertTrue(account.viewStack.peek() instanceof RealNameView);
        assertEquals(View.VISIBLE, account.closeButton.getVisibility());
        account.closeButton.performClick();
        assertTrue(account.viewStack.peek() instanceof ToBindPhoneTipView);
        // Declining the bind tip finishes the activity and shows the message passed to
        // handleLoginResult.
        view(account, "brabevel_bt_tobind_not").performClick();
        assertTrue(account.isFinishing());
        assertEquals("welcome", ShadowToast.getTextOfLatestToast());

        // The status stays 8 | 16 in SharedPrefs, so the second activity shows the same tips.
        AccountActivity skipping = open(demo);
        skipping.handleLoginResult("welcome", new LoginResult("op2", "bob"));
        view(skipping, "brabevel_bt_toreal_not").performClick();
        assertTrue(skipping.viewStack.peek() instanceof ToBindPhoneTipView);
        view(skipping, "brabevel_bt_tobind").performClick();
        assertTrue(skipping.viewStack.peek() instanceof BindPhoneView);
        ((BindPhoneView) skipping.viewStack.peek()).bindButton.performClick();
        assertEquals(text("brabevel_input_phone_error"), ShadowToast.getTextOfLatestToast());
        // Back does not leave the bind form; only the close button ends it, and no bind_phone
        // request is ever sent.
        skipping.onBackPressed();
        assertTrue(skipping.viewStack.peek() instanceof BindPhoneView);
        skipping.closeButton.performClick();
        assertTrue(skipping.isFinishing());
        assertTrue(harness.server.received("/sdk/user/bind_phone").isEmpty());
        // Both results were delivered in order, op1 then op2, even though no follow-up was
        // completed.
        assertTrue(log.getText().toString(), log.getText().toString().matches("(?s).*openId=op1,accountName=alice.*openId=op2,accountName=bob.*"));
    }

    /**
     * Same lookup as LoginFlowTest.view, typed for AccountActivity.
     */
    private static <T extends View> T view(AccountActivity activity, String name) {
        return activity.findViewById(ResourceUtils.getId(activity, name));
    }

    /**
     * Covers answers that signal failure: a refused login, a post to a path that yields null, and
     * the toasts and screens shown once the server is stopped.
     */
    @Test
    public void refusedOrMissingServerAnswers() {
        LoginResponse refused = NetworkClient.getInstance(context).login(new LoginRequest(context, "nobody", "pw"));
        // An unknown account comes back as status 400 with the server's refusal message.
        assertEquals(400, refused.getExtraInfo().getStatus());
        assertEquals("账号或密码错误", refused.getExtraInfo().getMsg());
        assertNull(NetworkClient.getInstance(context).post("home", new LoginRequest(context, "a", "b"), new LoginResponse()));

        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        AccountActivity account = open(demo);
        view(account, "brabevel_ll_phone").performClick();
        ((EditText) view(account, "brabevel_edt_phone")).setText("13800000000");
        // With the server stopped the code request fails, yet the verify view is still pushed and
        // resending is offered at once with no countdown.
        harness.server.stop();
        view(account, "brabevel_btn_next").performClick();
        Harness.waitFor("the failed code request", () -> text("brabevel_getvcode_fail").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(account.viewStack.peek() instanceof PhoneVerifyView);
        TextView resend = view(account, "brabevel_tv_time");
        assertEquals(text("brabevel_onetime"), resend.getText().toString());
        assertTrue(resend.isClickable());

        // Two backs pop the verify and phone views to reach the main view, where the fast login
        // fails with the network error and the activity stays open.
        account.backButton.performClick();
        account.backButton.performClick();
        view(account, "brabevel_ll_fast").performClick();
        Harness.waitFor("the failed device login", () -> text("brabevel_net_error").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(account.viewStack.peek() instanceof AccountMainView);
        assertFalse(account.isFinishing());

        DemoSingleActivity single = Robolectric.buildActivity(DemoSingleActivity.class).setup().get();
        // Clears earlier toasts so an identical network error toast from above cannot satisfy the
        // wait.
        ShadowToast.reset();
        single.findViewById(R.id.bt_login_fast).performClick();
        Harness.waitFor("the failed single login", () -> text("brabevel_net_error").equals(ShadowToast.getTextOfLatestToast()));
        // A failed single-activity login delivers no result and saves no account.
        assertFalse(((TextView) single.findViewById(R.id.tv_msg)).getText().toString().contains("LoginResult"));
        assertTrue(AccountService.getAccounts(single).isEmpty());
    }
}
