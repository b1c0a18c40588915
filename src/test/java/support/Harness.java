/*
 * A JUnit rule that runs around each test. Before the test it clears the app's static instances,
 * starts a StandInServer on port 18080 and makes Robolectric report a connected Wi-Fi network.
 * After the test it stops the anti-addiction timer and the server, then clears the same instances
 * again. loginOnDemo drives the login screens by clicks. waitFor pumps the main looper until a
 * condition holds, since background requests post their answers there.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brabevel.sdk.BrabeVelSdk;
import com.brabevel.sdk.BrabeVelSingleSdk;
import com.brabevel.sdk.R;
import com.brabevel.sdk.antiaddiction.AntiAddictionManager;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.view.DragFloatActionButton;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.RedEnvelopeDialog;
import com.brabevel.sdk.user.controller.AccountDbHelper;
import com.brabevel.sdk.user.utils.LoginHelper;
import com.brabevel.sdk.user.view.FastloginSuccessView;
import com.taldavex.wzxx.wxapi.WXAPI;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * Starts the stand-in server on the port the app's settings name (18080) for each test, and clears
 * the singletons that the app keeps between screens, since one JVM runs many tests.
 */
public class Harness extends ExternalResource {

    /**
     * Set by before and used by tests to reach the running StandInServer.
     */
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // Clearing here as well as in after means a test still starts with no instances if the
        // previous test's after stopped early, for example when server.stop threw.
        reset();
        // If the port is already bound, start throws (Screen catches BindException for that case),
        // so the test fails in before without running.
        server = StandInServer.start(18080);
        // Robolectric's default network has no type name, which a device always reports
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // NetworkInfo has no public setter for the type name, so the private field is written by
        // reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on, getActiveNetworkInfo on this application's ConnectivityManager returns the
        // connected Wi-Fi network built above.
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @Override
    protected void after() {
        // stopTimer runs while the instance is still reachable, because reset only drops the
        // reference.
        if (AntiAddictionManager.instance != null) {
            AntiAddictionManager.instance.stopTimer();
        }
        server.stop();
        reset();
    }

    /**
     * Nulls each static reference the app keeps between screens, so no object made in one test
     * carries into the next.
     */
    private static void reset() {
        BrabeVelSdk.instance = null;
        BrabeVelSingleSdk.instance = null;
        AntiAddictionManager.instance = null;
        LibraryManager.instance = null;
        NetworkClient.instance = null;
        DragFloatActionButton.instance = null;
        RedEnvelopeDialog.instance = null;
        LoginHelper.instance = null;
        AccountDbHelper.instance = null;
        AccountActivity.loginCallback = null;
        AccountActivity.loginActivity = null;
        PayActivity.payCallback = null;
        WXAPI.wxApi = null;
        // These three classes are loaded by name and their private static _instance field is
        // written by reflection; the null receiver works because the field is static. A missing
        // class or field becomes an IllegalStateException, which fails the test instead of leaving
        // state behind.
        for (String name : new String[]{"com.taldavex.wzxx.sdkManager.LoginManager", "com.taldavex.wzxx.sdkManager.PayManager",
                "com.taldavex.wzxx.sdkManager.BrabeVelManager"}) {
            try {
                Field field = Class.forName(name).getDeclaredField("_instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Logs in from DemoActivity (or any screen with its login button) the way a user does: the
     * chooser's fast (device) login, then the success view's confirm button.
     */
    public static void loginOnDemo(Activity demo) {
        // The click does not launch AccountActivity. Robolectric only records the intent, so the
        // next started intent is taken and the activity is built from it with setup, which
        // creates, starts and resumes it.
        demo.findViewById(R.id.bt_login_phone).performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
        account.findViewById(ResourceUtils.getId(account, "brabevel_ll_fast")).performClick();
        // The fast login answers asynchronously, so the looper is pumped until the view stack
        // holds exactly one view and that view is the success view.
        waitFor("the device account", () -> account.viewStack.size() == 1 && account.viewStack.peek() instanceof FastloginSuccessView);
        ((FastloginSuccessView) account.viewStack.peek()).confirmButton.performClick();
        // Clearing the recorded intents stops this login's launches from being returned by the
        // test's next getNextStartedActivity.
        shadowOf(demo).clearNextStartedActivities();
    }

    /**
     * Runs the main looper until the condition holds; background requests post their answers there.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Ten-second deadline, checked before each round. For example, a condition still false
        // after 10 s fails with "timed out waiting for the device account".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idle runs everything already posted to the main looper. The sleep that follows gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle after the condition holds runs any tasks posted together with the answer
        // that made it true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
