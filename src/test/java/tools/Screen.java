/*
 * Renders one app screen outside the test suite. main starts a StandInServer on 18080 unless the
 * port is taken, then runs show through JUnitCore so the Robolectric runner and native graphics
 * apply. It prints failure traces and exits with 0 only on success. show picks the activity from
 * the screen property and pumps the looper. It then prints the visible texts depth-first and draws
 * the window's decor view into a PNG.
 */
package tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts one screen under Robolectric with the stand-in server running, prints the texts it shows
 * and writes a PNG of it to target/screens. Not a test: run it through exec:java (see README), with
 * -Dscreen=shell (the launcher, EnterActivity), demo (DemoActivity) or single (DemoSingleActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screen {

    public static void main(String[] args) throws Exception {
        // Stays null when another process already holds the port, so only a server this run
        // started is stopped.
        StandInServer server = null;
        try {
            server = StandInServer.start(18080);
        } catch (BindException alreadyRunning) {
            System.out.println("using the server already on port 18080");
        }
        // Calling show directly would skip RobolectricTestRunner and GraphicsMode, so there would
        // be no Android environment.
        Result result = new JUnitCore().run(Screen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        if (server != null) {
            server.stop();
        }
        // System.exit ends the JVM even if threads the app started are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        String screen = System.getProperty("screen", "shell");
        // Any other value, including an unset property, gives EnterActivity.
        String name = screen.equals("demo") ? "com.brabevel.sdk.DemoActivity"
                : screen.equals("single") ? "com.brabevel.sdk.DemoSingleActivity" : "com.taldavex.wzxx.EnterActivity";
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Twenty rounds of idle plus a 25 ms sleep give about half a second for background answers
        // to post before the screen is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " shows:");
        print(root);
        // createBitmap rejects a zero width or height, so a view that was never laid out gives a
        // 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + ".png");
        // The path is relative to the working directory, and mkdirs creates target/screens when it
        // is absent.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Buttons and edit fields are TextViews too, so they are printed. The hint appears in
            // parentheses only when the text is empty: an empty field with hint "Phone" prints "
            // [EditText] (Phone)".
            if (text.length() > 0 || hint != null) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + text + (hint != null && text.length() == 0 ? "(" + hint + ")" : ""));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
