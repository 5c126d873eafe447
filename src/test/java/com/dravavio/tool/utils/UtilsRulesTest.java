/*
 * Checks PermissionUtils by permission group under Robolectric. Permissions are granted or denied
 * through the application's shadow, and request() either answers at once or starts
 * UtilsTransActivity. Each test then plays the system's reply into that activity's
 * onRequestPermissionsResult. Result records what the callback received; its lists stay null for a
 * callback that never ran.
 */
package com.dravavio.tool.utils;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    /**
     * The application whose shadow holds the permission state and records the activities that were
     * started.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    private static class Result implements PermissionUtils.Callback {
        List<String> granted;
        List<String> deniedForever;
        List<String> denied;

        @Override
        public void onGranted(@NonNull List<String> granted) {
            this.granted = granted;
        }

        @Override
        public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
            this.deniedForever = deniedForever;
            this.denied = denied;
        }
    }

    /** The prompt host that request() started, brought up as the system would. */
    private UtilsTransActivity startedPrompt() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UtilsTransActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through to resumed, after which its permission request can be
        // read from its shadow.
        return Robolectric.buildActivity(UtilsTransActivity.class, intent).setup().get();
    }

    // --- permissions by group: a group holds only when all its permissions do ---

    @Test
    public void grantedGroupsAnswerAtOnceWithoutAPrompt() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, ACCESS_COARSE_LOCATION);
        // MICROPHONE holds through RECORD_AUDIO alone, while LOCATION fails because only coarse
        // location was granted, not fine.
        assertTrue(PermissionUtils.isGranted("MICROPHONE"));
        assertFalse(PermissionUtils.isGranted("LOCATION"));

        Result result = new Result();
        PermissionUtils.permission("MICROPHONE").callback(result).request();
        assertEquals(Arrays.asList("MICROPHONE"), result.granted);
        // No prompt activity was started, so the answer came synchronously.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void promptAsksOnlyTheMissingAndReportsDeniedApartFromDeniedForever() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        shadowOf(app).denyPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Result result = new Result();
        PermissionUtils.permission("PHONE", "MICROPHONE", "LOCATION").callback(result).request();

        UtilsTransActivity prompt = startedPrompt();
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        // RECORD_AUDIO is already granted, so MICROPHONE's permission is left out of the request.
        assertEquals(Arrays.asList(READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
                Arrays.asList(asked.requestedPermissions));
        // the system may ask again for fine location, never again for the phone
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        // Phone and fine location are denied and coarse is granted. LOCATION still counts as
        // denied because fine location is missing, and only PHONE, which has no rationale to show,
        // counts as denied forever.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_GRANTED});

        assertNull(result.granted);
        assertEquals(Arrays.asList("PHONE", "LOCATION"), result.denied);
        assertEquals(Arrays.asList("PHONE"), result.deniedForever);
        // The prompt finishes itself once it has answered.
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void grantFromThePromptReportsEveryRequestedGroup() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        Result result = new Result();
        PermissionUtils.permission("PHONE", "MICROPHONE").callback(result).request();

        UtilsTransActivity prompt = startedPrompt();
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        // A single granted result is enough here; the asserts then expect both requested groups,
        // including MICROPHONE, which was held before the prompt.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});

        // PermissionCallback counts these against the groups it asked for
        assertEquals(Arrays.asList("PHONE", "MICROPHONE"), result.granted);
        // onDenied never ran, so denied stays null.
        assertNull(result.denied);
    }
}
