/*
 * Drives the account screens end to end under Robolectric. Each test starts from a fresh
 * DemoActivity, clicks one of its buttons, and builds the AccountActivity from the Intent the demo
 * tried to start. Screens are reached through resource names looked up at runtime, and the current
 * screen is read from the activity's viewStack. The Harness rule supplies a local server whose
 * received requests, issued SMS codes and stored accounts are checked after each step.
 * Harness.waitFor holds a test until asynchronous work shows up, and completed logins are counted
 * in the demo's message log.
 */
package com.brabevel.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.R;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.DeviceUtils;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.view.DragFloatActionButton;
import com.brabevel.sdk.user.controller.AccountService;
import com.brabevel.sdk.user.dao.LoginRequest;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.view.AccountMainView;
import com.brabevel.sdk.user.view.AccountSelectView;
import com.brabevel.sdk.user.view.BindPhoneView;
import com.brabevel.sdk.user.view.FastloginSuccessView;
import com.brabevel.sdk.user.view.PhoneVerifyView;
import com.brabevel.sdk.user.view.RealNameView;
import com.brabevel.sdk.user.view.ToBindPhoneTipView;
import com.brabevel.sdk.user.view.UserLoginView;
import com.brabevel.sdk.user.widget.VerifyView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import support.Harness;

/**
 * Both shadows are registered for every test here, so the tab host behind UserLoginView lays out
 * real tab views and getChildTabViewAt(1) has a child to click.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoginFlowTest.RealTabHost.class, LoginFlowTest.RealTabSpec.class})
public class LoginFlowTest {

    /** Runs the real TabHost: Robolectric's shadows of it build no tab views. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Declares no methods, so Robolectric falls through to the framework's own TabSpec code; it
    // works together with RealTabHost, whose tab indicators are built from these specs.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Gives each test its own server whose received requests, SMS codes, accounts and userStatus
    // the tests read and set.
    @Rule
    public Harness harness = new Harness();

    // Rebuilt before every test; its tv_msg log collects each delivered login result and is read
    // through log().
    private DemoActivity demo;

    @Before
    public void openDemo() {
        // setup() carries the activity through create, start and resume, so its buttons can be
        // clicked at once.
        demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
    }

    // Finds a view by its resource name through ResourceUtils.getId; the generic return lets the
    // caller's variable pick the type, so a wrong type fails with a ClassCastException at the
    // assignment.
    static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(ResourceUtils.getId(activity, name));
    }

    // Clicks a demo button and launches the AccountActivity it asked for; Robolectric records
    // started intents instead of opening them, and each call consumes one recorded Intent so the
    // extras reach the new activity.
    private AccountActivity tap(int button) {
        demo.findViewById(button).performClick();
        Intent started = shadowOf(demo).getNextStartedActivity();
        return Robolectric.buildActivity(AccountActivity.class, started).setup().get();
    }

    // Tests count "accountName=" entries in this text with split(...).length - 1: n matches give n
    // + 1 pieces, so two delivered logins give 2.
    private String log() {
        return ((TextView) demo.findViewById(R.id.tv_msg)).getText().toString();
    }

    // Covers phone input checks, the SMS countdown and resend, a local code mismatch, and a
    // completed phone login that saves a type-1 account.
    @Test
    public void phoneLoginWithTheSmsCode() {
        AccountActivity account = tap(R.id.bt_login_phone);
        view(account, "brabevel_ll_phone").performClick();
        EditText phone = view(account, "brabevel_edt_phone");
        // Seven digits fail the phone check before any request, and only a toast results.
        phone.setText("1380000");
        view(account, "brabevel_btn_next").performClick();
        assertEquals(ResourceUtils.getString(account, "brabevel_input_phone_error"), ShadowToast.getTextOfLatestToast());

        // Eleven digits pass, so the verify view is pushed and the code request runs in the
        // background, which is why the next toast is awaited.
        phone.setText("13800000001");
        view(account, "brabevel_btn_next").performClick();
        assertTrue(account.viewStack.peek() instanceof PhoneVerifyView);
        String sent = ResourceUtils.getString(account, "brabevel_getvcode_suc");
        Harness.waitFor("the SMS code", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // Idling the main looper advances the countdown: 2 seconds in it reads "57s", and 58 more
        // (60 in all) bring back the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("57s", ((TextView) view(account, "brabevel_tv_time")).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        TextView resend = view(account, "brabevel_tv_time");
        assertEquals(ResourceUtils.getString(account, "brabevel_onetime"), resend.getText().toString());
        // The resend text is clickable once the countdown ends; the server then holds two sms_code
        // requests.
        resend.performClick();
        Harness.waitFor("a second SMS code", () -> harness.server.received("/sdk/user/sms_code").size() == 2);

        VerifyView code = view(account, "brabevel_verify_view");
        // A code that differs from the issued one is refused with a toast, and phone_login is
        // never called.
        code.inputEdit.setText("12345");
        view(account, "brabevel_btn_login").performClick();
        assertEquals(ResourceUtils.getString(account, "brabevel_vcode_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(harness.server.received("/sdk/user/phone_login").isEmpty());

        // The server's record of the code it sent to this number is typed in, so the login
        // succeeds and the activity finishes.
        code.inputEdit.setText(harness.server.smsCode("13800000001"));
        view(account, "brabevel_btn_login").performClick();
        Harness.waitFor("the phone login", account::isFinishing);
        String openId = harness.server.account("13800000001").getString("openid");
        assertTrue(log(), log().contains("openId=" + openId + ",accountName=13800000001"));
        // Index 0 is the newest saved account; phone logins store accountType 1.
        assertEquals(1, AccountService.getAccounts(demo).get(0).accountType);
    }

    // Runs a device login from the main view and confirms it, then returns the name saved for it,
    // which is the newest account.
    private String fastLogin() {
        AccountActivity account = tap(R.id.bt_login_phone);
        view(account, "brabevel_ll_fast").performClick();
        Harness.waitFor("the device account", () -> account.viewStack.peek() instanceof FastloginSuccessView);
        ((FastloginSuccessView) account.viewStack.peek()).confirmButton.performClick();
        return AccountService.getAccounts(demo).get(0).accountName;
    }

    // A saved valid token logs in without showing the form; a token the server refuses leaves the
    // user on the saved-account picker.
    @Test
    public void autoLoginWithTheSavedToken() {
        String name = fastLogin();
        String token = AccountService.getAccounts(demo).get(0).token;
        AccountActivity again = tap(R.id.bt_login_phone);
        // With a saved token the content scroll is hidden from the start and the token login runs
        // on its own.
        assertEquals(View.GONE, again.contentScroll.getVisibility());
        Harness.waitFor("the token login", again::isFinishing);
        assertTrue(again.viewStack.isEmpty());
        assertEquals(token, harness.server.received("/sdk/user/token_login").get(0).getString("token"));
        // Two entries for the name: the fast login and this token login.
        assertEquals(2, log().split("accountName=" + name).length - 1);

        // Saving under the same name replaces the stored record, so its token becomes "expired";
        // the next open tries it and falls back to AccountSelectView.
        AccountService.saveAccount(demo, "", name, "", 0, "expired");
        AccountActivity refused = tap(R.id.bt_login_phone);
        Harness.waitFor("the saved-account view", () -> refused.viewStack.size() == 1);
        assertTrue(refused.viewStack.peek() instanceof AccountSelectView);
        assertEquals(View.VISIBLE, refused.contentScroll.getVisibility());
    }

    // Exercises the login and register tabs: empty fields, the agreement checkbox, the agreement
    // dialog, a registration, and a later login with a wrong and then a right password.
    @Test
    public void accountTabsLoginAndRegister() {
        AccountActivity account = tap(R.id.bt_login_phone);
        view(account, "brabevel_ll_user").performClick();
        UserLoginView tabs = (UserLoginView) account.viewStack.peek();
        // Empty fields give the account error; filled fields with the checkbox unchecked give the
        // agreement tip instead.
        tabs.loginButton.performClick();
        assertEquals(ResourceUtils.getString(account, "brabevel_account_reg_error"), ShadowToast.getTextOfLatestToast());
        tabs.loginUsernameInput.setText("alice");
        tabs.loginPasswordInput.setText("secret");
        tabs.loginButton.performClick();
        assertEquals(ResourceUtils.getString(account, "brabevel_user_agree_tip"), ShadowToast.getTextOfLatestToast());
        TabWidget tabWidget = account.findViewById(android.R.id.tabs);
        // The register button is not shown while the login tab is selected; clicking tab 1 shows
        // it.
        assertFalse(tabs.registerButton.isShown());
        tabWidget.getChildTabViewAt(1).performClick();
        assertTrue(tabs.registerButton.isShown());
        tabs.registerUsernameInput.setText("alice");
        // A username with an empty password fails the same check, and neither endpoint has been
        // called.
        tabs.registerButton.performClick();
        assertEquals(ResourceUtils.getString(account, "brabevel_account_reg_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(harness.server.received("/sdk/user/login").isEmpty() && harness.server.received("/sdk/user/register").isEmpty());

        // The agreement dialog shows the text of the brabevel_service.txt asset and closes with
        // its close icon.
        tabs.agreementView.performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals(DeviceUtils.readAssetText(account, "brabevel_service.txt"),
                ((TextView) agreement.findViewById(ResourceUtils.getId(account, "brabevel_tv_content"))).getText().toString());
        agreement.findViewById(ResourceUtils.getId(account, "brabevel_iv_close")).performClick();
        assertFalse(agreement.isShowing());

        tabs.registerPasswordInput.setText("secret");
        assertTrue(tabs.agreeCheckBox.isShown());
        tabs.registerButton.performClick();
        assertEquals(ResourceUtils.getString(account, "brabevel_user_agree_tip"), ShadowToast.getTextOfLatestToast());
        assertTrue(harness.server.received("/sdk/user/register").isEmpty());
        // Only with the box checked does registering reach the server and finish the activity.
        tabs.agreeCheckBox.setChecked(true);
        tabs.registerButton.performClick();
        Harness.waitFor("the register", account::isFinishing);
        assertTrue(log(), log().contains("openId=" + harness.server.account("alice").getString("openid") + ",accountName=alice"));

        // Removing the saved account keeps the next open on the main view rather than trying a
        // saved token.
        AccountService.removeAccount(demo, "alice");
        AccountActivity second = tap(R.id.bt_login_phone);
        view(second, "brabevel_ll_user").performClick();
        UserLoginView login = (UserLoginView) second.viewStack.peek();
        // The new activity's checkbox starts unchecked, so it is checked again before logging in.
        login.agreeCheckBox.setChecked(true);
        login.loginUsernameInput.setText("alice");
        login.loginPasswordInput.setText("wrong");
        login.loginButton.performClick();
        // A wrong password yields the server's refusal message as a toast, the same message
        // LoginRulesTest reads from a refused login.
        Harness.waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login.loginPasswordInput.setText("secret");
        login.loginButton.performClick();
        Harness.waitFor("the login", second::isFinishing);
        // Two entries for alice: the registration and this login.
        assertEquals(2, log().split("accountName=alice").length - 1);
    }

    // Checks the saved-account picker: newest-first order and icons by type, picking a phone or a
    // password account, deleting rows, logging in with the one valid token, and the empty list
    // after all are deleted.
    @Test
    public void savedAccountsPickDeleteAndRefusal() throws InterruptedException {
        // Registered directly through NetworkClient so alice holds a token the server accepts; the
        // other two accounts carry "expired".
        LoginResponse alice = NetworkClient.getInstance(demo).register(new LoginRequest(demo, "alice", "pw"));
        AccountService.saveAccount(demo, alice.getOpenId(), "alice", "pw", 0, alice.getToken());
        Thread.sleep(5); // saved accounts are ordered by the real clock
        AccountService.saveAccount(demo, "op2", "13800000002", "", 1, "expired");
        Thread.sleep(5); // saved accounts are ordered by the real clock
        AccountService.saveAccount(demo, "op3", "bob", "pw", 0, "expired");

        // bob is the newest account and his token is refused, so the picker is shown with his name
        // filled in.
        AccountActivity account = tap(R.id.bt_login_phone);
        Harness.waitFor("the saved-account view", () -> account.viewStack.size() == 1);
        AccountSelectView select = (AccountSelectView) account.viewStack.peek();
        assertEquals("bob", select.accountEdit.getText().toString());
        select.arrowImage.performClick();
        assertTrue(select.popupWindow.isShowing());
        // Rows run newest first; type 0 rows use the user icon and the type 1 row uses the phone
        // icon.
        String[] names = {"bob", "13800000002", "alice"};
        String[] icons = {"brabevel_login_user", "brabevel_login_phone", "brabevel_login_user"};
        assertEquals(3, select.listView.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = select.accountAdapter.getView(i, null, select.listView);
            assertEquals(names[i], ((TextView) row.findViewById(ResourceUtils.getId(account, "brabevel_account_name"))).getText().toString());
            ImageView icon = row.findViewById(ResourceUtils.getId(account, "brabevel_iv_usertype"));
            // The icon is checked by the resource id its background was created from.
            assertEquals(ResourceUtils.getDrawableId(account, icons[i]), shadowOf(icon.getBackground()).getCreatedFromResId());
        }

        // Picking the phone row closes the popup and changes the type icon next to the name.
        pick(select, 1);
        assertFalse(select.popupWindow.isShowing());
        assertEquals(ResourceUtils.getDrawableId(account, "brabevel_login_phone"), shadowOf(select.typeImage.getDrawable()).getCreatedFromResId());
        // Logging in with the phone account pushes the phone view with the number already typed
        // in; back returns to the picker.
        select.loginButton.performClick();
        Harness.waitFor("the phone view", () -> account.viewStack.size() == 2);
        assertEquals("13800000002", ((EditText) view(account, "brabevel_edt_phone")).getText().toString());
        account.backButton.performClick();
        // Picking bob's row and logging in pushes the username and password view.
        pick(select, 0);
        select.loginButton.performClick();
        Harness.waitFor("the account view", () -> account.viewStack.size() == 2);
        assertTrue(account.viewStack.peek() instanceof UserLoginView);
        account.backButton.performClick();

        select.arrowImage.performClick();
        // Deleting bob's row removes him from both the adapter and storage, and the field moves to
        // the next newest name.
        select.accountAdapter.getView(0, null, select.listView).findViewById(ResourceUtils.getId(account, "brabevel_account_dele")).performClick();
        assertEquals(2, select.listView.getAdapter().getCount());
        assertEquals(2, AccountService.getAccounts(demo).size());
        assertEquals("13800000002", select.accountEdit.getText().toString());
        // After the deletion alice is at index 1; her valid token completes the login.
        pick(select, 1);
        select.loginButton.performClick();
        Harness.waitFor("the login", account::isFinishing);
        assertTrue(log(), log().contains("openId=" + alice.getOpenId() + ",accountName=alice"));

        // The logout button opens the picker again; each of the two remaining rows is deleted from
        // the top.
        demo.findViewById(R.id.bt_loginout).performClick();
        AccountActivity deleting = Robolectric.buildActivity(AccountActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
        AccountSelectView list = (AccountSelectView) deleting.viewStack.peek();
        for (int left = 2; left > 0; left--) {
            list.arrowImage.performClick();
            // The row's resource id is looked up through the first activity, which gives the same
            // id since both belong to one app.
            list.accountAdapter.getView(0, null, list.listView).findViewById(ResourceUtils.getId(account, "brabevel_account_dele")).performClick();
        }
        assertTrue(AccountService.getAccounts(demo).isEmpty());
        // With no saved accounts left the picker gives way to the main view.
        assertTrue(deleting.viewStack.peek() instanceof AccountMainView);
    }

    // Opens the list first when it is not showing, so callers can use it either way;
    // performItemClick fires the list's item listener with a null view and the position as id.
    private static void pick(AccountSelectView select, int position) {
        if (!select.popupWindow.isShowing()) {
            select.arrowImage.performClick();
        }
        select.listView.performItemClick(null, position, position);
    }

    // Server status 4 | 16 (20) leads a device login straight into the real-name form and then the
    // bind-phone tip, ending with the phone bound.
    @Test
    public void followUpsRealNameThenBindPhone() {
        harness.server.userStatus = 4 | 16;
        AccountActivity account = tap(R.id.bt_login_phone);
        view(account, "brabevel_ll_fast").performClick();
        Harness.waitFor("the device account", () -> account.viewStack.peek() instanceof FastloginSuccessView);
        String name = ((FastloginSuccessView) account.viewStack.peek()).userInfo.getAccountName();
        ((FastloginSuccessView) account.viewStack.peek()).confirmButton.performClick();
        assertTrue(account.viewStack.peek() instanceof RealNameView);
        // The close button is hidden, so this real-name form cannot be left without filling it in.
        assertEquals(View.GONE, account.closeButton.getVisibility());
        EditText realName = view(account, "brabevel_edt_name");
        EditText card = view(account, "brabevel_edt_card");
        // Empty fields give the account error; a 17-character card gives the card error, and no
        // real_name request is sent for either.
        view(account, "brabevel_btn_real").performClick();
        assertEquals(ResourceUtils.getString(account, "brabevel_account_reg_error"), ShadowToast.getTextOfLatestToast());
        realName.setText("张三");
        card.setText("11010119900307123");
        view(account, "brabevel_btn_real").performClick();
        assertEquals(ResourceUtils.getString(account, "brabevel_input_card_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(harness.server.received("/sdk/user/real_name").isEmpty());
        // With 18 digits the request goes out, the server stores the number, and the bind-phone
        // tip follows.
        card.setText("110101199003071234");
        view(account, "brabevel_btn_real").performClick();
        Harness.waitFor("the bind-phone tip", () -> account.viewStack.peek() instanceof ToBindPhoneTipView);
        assertEquals("110101199003071234", harness.server.account(name).getString("idnumber"));

        view(account, "brabevel_bt_tobind").performClick();
        BindPhoneView bind = (BindPhoneView) account.viewStack.peek();
        bind.phoneEdit.setText("13800000003");
        bind.getVerifyButton.performClick();
        // The code is requested in the background, so the test waits until the server holds one
        // for this number.
        Harness.waitFor("the SMS code", () -> harness.server.smsCode("13800000003") != null);
        bind.codeEdit.setText(harness.server.smsCode("13800000003"));
        bind.bindButton.performClick();
        Harness.waitFor("the bind", account::isFinishing);
        assertEquals("13800000003", harness.server.account(name).getString("phone"));
        // The saved status ends at 23: the server's 20 with the 2 and 1 bits added, the same bits
        // the web bridge sets in UserCentreTest.
        assertEquals(4 | 16 | 2 | 1, SharedPrefs.getInt(demo, "brabevel_sdk_account_st"));
        assertTrue(log(), log().contains("accountName=" + name));
    }

    // After hiding the float button, logout shows the picker with the fast-login account, and
    // logging in with it again delivers a second result.
    @Test
    public void logoutSwitchesAccount() {
        String name = fastLogin();
        demo.findViewById(R.id.bt_hideFloat).performClick();
        AccountActivity account = tap(R.id.bt_loginout);
        AccountSelectView select = (AccountSelectView) account.viewStack.peek();
        assertEquals(name, select.accountEdit.getText().toString());
        select.loginButton.performClick();
        Harness.waitFor("the switch", account::isFinishing);
        assertEquals(2, log().split("accountName=" + name).length - 1);
        // The float button instance stays null after the switch.
        assertNull(DragFloatActionButton.instance);
    }
}
