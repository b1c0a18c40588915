/*
 * Tests the draggable float button that the SDK adds to an activity's window manager after login.
 * It is removed on pause, hide and exit, docks to the nearer screen edge after five idle seconds,
 * expands on a tap while docked, and opens HomeActivity on a tap while expanded. shown finds the
 * button among the window manager's views, and drag sends down, move and up events at screen
 * positions taken from the button's layout params. Account status bit 5 switches its art to the
 * red-envelope images, which keep it from docking.
 */
package com.brabevel.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brabevel.sdk.BrabeVelSdk;
import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.R;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.common.view.DragFloatActionButton;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {

    @Rule
    public Harness harness = new Harness();

    /** The float button in the activity's window manager, or null. */
    public static DragFloatActionButton shown(Activity activity) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof DragFloatActionButton) {
                return (DragFloatActionButton) view;
            }
        }
        return null;
    }

    /** A finger down on the button, moved by (dx, dy) and lifted there. */
    static void drag(DragFloatActionButton button, int dx, int dy) {
        // The touch starts 10 px inside the button's top-left corner, in the screen coordinates
        // stored in layoutParams.
        int x = button.layoutParams.x + 10, y = button.layoutParams.y + 10;
        int[][] steps = {{MotionEvent.ACTION_DOWN, x, y}, {MotionEvent.ACTION_MOVE, x + dx, y + dy}, {MotionEvent.ACTION_UP, x + dx, y + dy}};
        for (int[] step : steps) {
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], step[1], step[2], 0);
            // Shifting by the button's position makes the event's local coordinates relative to
            // the button, as a real dispatch would.
            event.offsetLocation(-button.layoutParams.x, -button.layoutParams.y);
            button.dispatchTouchEvent(event);
        }
    }

    static void tap(DragFloatActionButton button) {
        drag(button, 0, 0);
    }

    private static void idle5s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static int art(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void floatButtonFollowsLoginLifecycleDragDockAndTap() {
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity demo = controller.get();
        assertNull(shown(demo));
        Harness.loginOnDemo(demo);
        DragFloatActionButton button = shown(demo);
        assertEquals(ResourceUtils.getDrawableId(demo, "brabevel_float_logo_b"), art(button.logoImage));
        controller.pause();
        assertNull(shown(demo));
        controller.resume();
        demo.findViewById(R.id.bt_hideFloat).performClick();
        assertNull(shown(demo));
        demo.findViewById(R.id.bt_showFloat).performClick();
        button = shown(demo);
        // showFloat in the demo places the button at 100, 200.
        assertEquals(100, button.layoutParams.x);
        assertEquals(200, button.layoutParams.y);

        drag(button, 100, 100);
        assertEquals(200, button.layoutParams.x);
        assertEquals(300, button.layoutParams.y);
        idle5s();
        // After five idle seconds the button, left of its start at 200, 300, docks at x =
        // screenWidth and shows only the right-edge image.
        assertEquals(button.screenWidth, button.layoutParams.x);
        assertEquals(View.GONE, button.logoImage.getVisibility());
        assertEquals(View.VISIBLE, button.rightImage.getVisibility());

        tap(button);
        assertEquals(View.VISIBLE, button.logoImage.getVisibility());
        assertEquals(View.GONE, button.rightImage.getVisibility());
        // A tap on the docked button pulls it 50 px back in and shows the logo without opening
        // anything; only the next tap opens HomeActivity.
        assertEquals(button.screenWidth - 50, button.layoutParams.x);
        assertNull(shadowOf(demo).getNextStartedActivity());
        tap(button);
        assertEquals(HomeActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());

        demo.findViewById(R.id.bt_exit).performClick();
        assertNull(shown(demo));
    }

    @Test
    public void tapOrDragAndTheNearerEdge() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Harness.loginOnDemo(demo);
        DragFloatActionButton button = shown(demo);
        int half = button.screenWidth / 2;

        // A 9 px move still counts as a tap and opens HomeActivity, while the 10 px move below
        // counts as a drag; both moves shift the button, giving y = 200 - 9 + 10.
        drag(button, 9, -9);
        assertEquals(HomeActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        drag(button, 0, 10);
        assertNull(shadowOf(demo).getNextStartedActivity());
        // Dropping the button exactly at half the width docks it at the left edge, so a tie goes
        // left; half + 1 below docks right and hides it.
        drag(button, half - button.layoutParams.x, 0);
        assertEquals(half, button.layoutParams.x);
        assertEquals(200 - 9 + 10, button.layoutParams.y);
        assertNull(shadowOf(demo).getNextStartedActivity());
        idle5s();
        assertEquals(0, button.layoutParams.x);
        assertEquals(View.VISIBLE, button.leftImage.getVisibility());
        assertEquals(View.GONE, button.rightImage.getVisibility());

        tap(button);
        assertEquals(0, button.layoutParams.x);
        assertEquals(View.VISIBLE, button.logoImage.getVisibility());
        assertNull(shadowOf(demo).getNextStartedActivity());
        drag(button, half + 1, 0);
        assertEquals(half + 1, button.layoutParams.x);
        idle5s();
        assertEquals(button.screenWidth, button.layoutParams.x);
        assertTrue(button.hidden);
    }

    @Test
    public void onlyStatusBit5ChoosesTheRedEnvelopeButton() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Harness.loginOnDemo(demo);
        demo.findViewById(R.id.bt_hideFloat).performClick();
        // ~0x20 sets every bit except bit 5, and the normal logo is still chosen.
        SharedPrefs.putInt(demo, "brabevel_sdk_account_st", ~0x20);
        demo.findViewById(R.id.bt_showFloat).performClick();
        assertEquals(ResourceUtils.getDrawableId(demo, "brabevel_float_logo_b_left"), art(shown(demo).leftImage));

        demo.findViewById(R.id.bt_hideFloat).performClick();
        SharedPrefs.putInt(demo, "brabevel_sdk_account_st", 0x20);
        demo.findViewById(R.id.bt_showFloat).performClick();
        DragFloatActionButton button = shown(demo);
        assertEquals(ResourceUtils.getDrawableId(demo, "brabevel_redenvelope_logo_b_left"), art(button.leftImage));
        assertEquals(ResourceUtils.getDrawableId(demo, "brabevel_redenvelope_logo_b_right"), art(button.rightImage));
        // The red-envelope logo drawable arrives later, so the test waits for it before idling.
        Harness.waitFor("the red-envelope logo", () -> button.logoImage.getDrawable() != null);
        idle5s();
        assertFalse(button.hidden);
        assertEquals(100, button.layoutParams.x);
    }

    @Test
    public void reAddKeepsOneButtonAndANewActivityGetsItsOwn() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Harness.loginOnDemo(demo);
        DragFloatActionButton button = shown(demo);
        // Adding the same button again keeps it at its 3 children rather than duplicating them.
        button.addToWindow(0, 0);
        assertEquals(3, button.getChildCount());
        demo.findViewById(R.id.bt_hideFloat).performClick();
        assertNull(shown(demo));

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        BrabeVelSdk.getInstance().showDragonController(game.get(), 100, 200);
        game.pause().stop().destroy();
        // The view is removed by hand so the next activity starts with no button left behind.
        game.get().getWindowManager().removeView(shown(game.get())); // as the system does at destroy
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        BrabeVelSdk.getInstance().showDragonController(next, 100, 200);
        // After the first game activity is destroyed, the button shown for the new activity
        // belongs to that activity.
        assertSame(next, shown(next).activity);
    }
}
