/*
 * Builds the launcher activity and screenshots it, then pumps until it starts another activity.
 * That activity is built from the recorded intent and screenshotted after delayed looper work has
 * run. Robolectric only records started activities, so the test builds the next one itself. The
 * server is stopped in finally, even when the splash stalls.
 */
package softline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;
import softline.main.SoftlineMobileActivity;

/**
 * Starts the app as a user does: the launcher under Robolectric with the server stand-in running,
 * from the splash to the main screen, saving a screenshot of each screen in target/screens.
 * Not part of the test run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = Harness.startServer();
        try {
            // setup takes the activity through create, start, resume and visible, so its views are
            // laid out before the screenshot.
            Activity splash = Robolectric.buildActivity(SoftlineMobileActivity.class).setup().get();
            screenshot(splash, "1-splash");
            Intent[] next = new Intent[1];
            // The lambda stores the intent in next[0] while it checks it, since a lambda can write
            // to an array element but not to a local.
            if (!Harness.pump(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 30000)) {
                // The stalled splash is saved as well before the test fails.
                screenshot(splash, "1-splash-stuck");
                throw new AssertionError("the splash did not open the main screen");
            }
            // The class is resolved from the intent, so whichever activity the splash opens is the
            // one built.
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            Activity main = Robolectric.buildActivity(type, next[0]).setup().get();
            // Five seconds of pumping lets the main screen's requests and started services finish
            // before the clock is moved.
            Harness.pump(5000);
            // Volley's ImageLoader hands its images over 100 ms later on the looper clock, which idling alone never moves.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            screenshot(main, "2-" + type.getSimpleName());
        } finally {
            server.stop();
        }
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects sizes of zero, so a view that was never laid out still gives
        // a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath());
    }
}
