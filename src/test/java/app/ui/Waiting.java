/*
 * Polls a condition for tests, running the main looper between tries and failing after ten
 * seconds.
 */
package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until work done on other threads has come back to it. */
public class Waiting {
    /**
     * The looper is idled before each check so callbacks posted by background threads get
     * delivered; the 20 ms sleep gives those threads time to post, and the 10000 ms deadline
     * counts from the first call.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
