/*
 * Drives PermissionChecker's chain of permission requests the way a user and Android would. Each
 * permission first shows a confirmation dialog; confirmAndAnswer presses its positive button,
 * checks that Android was asked for exactly that one permission, and plays back a grant or refusal
 * through the activity-result path. The callback gets a single boolean only when the whole chain
 * ends, and activity.mode decides whether a refusal stops the chain. Gallery picking through
 * WidgetUtils is checked both with and without storage permission.
 */
package app.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.weather.widget.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    /**
     * Built anew in setUp, so pending and mode start fresh in each test.
     */
    PermissionActivity activity;
    /**
     * Collects every boolean the callback receives, in order.
     */
    final List<Boolean> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    /** Presses 确定 on the dialog on screen, checks what Android was asked, and plays its answer. */
    void confirmAndAnswer(String permission, boolean granted) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must name the permission about to be asked for.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(permission));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle after the click so the permission request reaches the shadow activity.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only one permission is asked at a time.
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        // As Android answers: through dispatchActivityResult, which ends the request and calls
        // onRequestPermissionsResult.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Uses the recorded request code so the activity matches this answer to its own request.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusalDropsTheRestUnlessModeIsOne() {
        // Two permissions make a chain that is asked one after the other.
        PermissionChecker.request(activity, answers::add, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        confirmAndAnswer(ACCESS_FINE_LOCATION, true);
        // Granting the first gives no answer yet; the chain moves on to the second dialog.
        assertTrue(answers.isEmpty());
        confirmAndAnswer(ACCESS_COARSE_LOCATION, false);
        // Refusing the second ends the chain with a single false and empties activity.pending.
        assertEquals(List.of(false), answers);
        assertTrue(activity.pending.isEmpty());

        answers.clear();
        // With mode 1 a refusal of the first permission does not stop the chain; the second is
        // still asked, and granting it gives a single true.
        activity.mode = 1;
        PermissionChecker.request(activity, answers::add, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        confirmAndAnswer(ACCESS_FINE_LOCATION, false);
        assertTrue(answers.isEmpty());
        confirmAndAnswer(ACCESS_COARSE_LOCATION, true);
        assertEquals(List.of(true), answers);
    }

    @Test
    public void grantedPermissionAnswersTrueWithoutAskingAndroid() {
        // Pre-granted: the dialog still appears, but confirming it answers true without any
        // request to Android.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        PermissionChecker.request(activity, answers::add, ACCESS_FINE_LOCATION);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), answers);
        // A null last request proves Android was never asked.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void galleryPickStartsWithPermissionOrAsksForIt() {
        // Without storage permission the request code 7 is passed on to the permission request
        // once the dialog is confirmed.
        WidgetUtils.pickGalleryImage(7, activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        WidgetUtils.pickGalleryImage(8, activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(8, started.requestCode);
    }
}
