/*
 * Checks how NativeAdLoader fills and clears its container under Robolectric. A Loader subclass
 * records every onFailed message, each container starts hidden, and every test idles the main
 * looper so the load finishes before anything is asserted. The tests cover filling a given
 * container, the dislike choice clearing it, falling back to pendingContainers when no container
 * is given, and an empty code id failing.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    /**
     * The activity goes through its full setup lifecycle first, so the loader gets a resumed
     * Activity as its context.
     */
    final Activity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
    final List<String> failures = new ArrayList<>();

    class Loader extends NativeAdLoader {
        Loader(LinearLayout container, String codeId, Context context) {
            // Fixes the width argument at 1080 for every test.
            super(container, codeId, context, 1080);
        }

        @Override
        public void onFailed(String message) {
            // String.valueOf records a null message as the text "null", so every failure shows up
            // as an entry.
            failures.add(String.valueOf(message));
        }
    }

    LinearLayout hidden() {
        LinearLayout layout = new LinearLayout(activity);
        // Starting GONE lets a test see whether the loader made the container visible.
        layout.setVisibility(View.GONE);
        return layout;
    }

    @Test
    public void adFillsTheContainerAndDislikeClearsIt() {
        LinearLayout container = hidden();
        Loader loader = new Loader(container, "945123", activity);
        // Runs the posted load work so its result reaches the container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());

        // Choosing item 0 in the dislike list is expected to hide the container and remove the ad
        // view.
        loader.onSelected(0, "不感兴趣", false);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void withoutContainerTheFirstPendingOneGetsTheAd() {
        Loader loader = new Loader(null, "945123", activity);
        LinearLayout first = hidden(), second = hidden();
        // Set after construction but before idling; the result is only delivered once the looper
        // runs, and then goes to the first entry.
        loader.pendingContainers = List.of(first, second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(1, first.getChildCount());
        // Only the first pending container gets the ad; the second stays hidden.
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void emptyCodeIdFails() {
        LinearLayout container = hidden();
        // An empty code id reports exactly one failure and leaves the container hidden.
        new Loader(container, "", activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures.size());
        assertEquals(View.GONE, container.getVisibility());
    }
}
