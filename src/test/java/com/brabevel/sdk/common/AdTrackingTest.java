/*
 * Checks that the ad libraries appear only after the init button and then follow the activity's
 * lifecycle. Before init LibraryManager holds no GDT library; after init the GDT library records
 * init and startApp while the Toutiao library records its init and then onPause and onResume.
 */
package com.brabevel.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brabevel.gdtlibrary.GDTLibrary;
import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.R;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.toutiaolibrary.ToutiaoLibrary;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {

    @Rule
    public Harness harness = new Harness();

    @Test
    public void initLoadsTheLibrariesThatThenHearResumeAndPause() {
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        // A pause and resume before init must not create any library.
        controller.pause().resume();
        assertNull(LibraryManager.getInstance().getGdtLibrary());

        controller.get().findViewById(R.id.bt_sdk_init).performClick();
        controller.pause().resume();
        GDTLibrary gdt = (GDTLibrary) LibraryManager.getInstance().getGdtLibrary();
        ToutiaoLibrary toutiao = (ToutiaoLibrary) LibraryManager.getInstance().getToutiaoLibrary();
        // GDT records no pause or resume calls, whereas Toutiao records both after a single pause
        // and resume.
        assertEquals(Arrays.asList("init(gdt_demo_app)", "startApp()"), gdt.calls);
        assertEquals(Arrays.asList("init(toutiao_demo_app, 1)", "onPause()", "onResume()"), toutiao.calls);
    }
}
