/*
 * Robolectric tests for the permissions step: when it finishes on its own, which permissions it
 * requests, and the dialogs it shows after a denial. answer() plays the system's part by feeding a
 * result for request code 10 with all four permissions denied, then returns whatever dialog the
 * activity showed. click() presses a dialog button and drains the main looper so that posted work
 * runs before the assertions.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TutorialPermissionsTest {
    /**
     * These are the two permissions the step treats as required. Granting only these is enough for
     * it to skip itself, or to fall through to the optional dialog.
     */
    private static final String[] REQUIRED = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    /**
     * The order must match what the activity requests, because asksForTheDeniedPermissions
     * compares the arrays element by element.
     */
    private static final String[] ALL = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    /**
     * -1 is PackageManager.PERMISSION_DENIED, with one entry for each permission in ALL.
     */
    private static final int[] DENIED = {-1, -1, -1, -1};

    private static AlertDialog answer(TutorialPermissions activity) {
        activity.onRequestPermissionsResult(10, ALL, DENIED);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void skipsItselfWhenNothingRequiredIsDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(REQUIRED);
        TutorialPermissions activity = Robolectric.buildActivity(TutorialPermissions.class).setup().get();
        // When the required permissions are granted before creation, the activity finishes during
        // setup and records the tutorial as done.
        assertTrue(activity.isFinishing());
        assertTrue(new CommonPreferences(activity).getBoolean("tutorialDone", false));
    }

    @Test
    public void asksForTheDeniedPermissions() {
        TutorialPermissions activity = Robolectric.buildActivity(TutorialPermissions.class).setup().get();
        // With nothing granted the step stays open, and Continue asks for all four permissions in
        // one request with code 10.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.continueButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(ALL, request.requestedPermissions);
    }

    @Test
    public void requiredDialogAsksAgainOrOpensSettings() {
        TutorialPermissions activity = Robolectric.buildActivity(TutorialPermissions.class).setup().get();
        AlertDialog dialog = answer(activity);
        assertEquals(activity.getString(R.string.permissionsRequiredMessage), shadowOf(dialog).getMessage());
        // The required dialog offers no way to skip it, because its negative button is not shown.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // Denied for good: Allow opens the app's settings page
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The rationale flag is false here, which the step reads as a permanent denial, so Allow
        // opens the app's settings page and does not request again.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // May still be asked: Allow asks again
        PackageManager pm = activity.getPackageManager();
        // Setting the rationale flag for just one required permission is enough to switch Allow
        // back to a fresh permission request.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        click(answer(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void optionalDialogSkipGoesOn() {
        TutorialPermissions activity = Robolectric.buildActivity(TutorialPermissions.class).setup().get();
        // The grants happen after creation while the results array still reports every permission
        // denied, yet the optional dialog appears. This shows that the activity checks the actual
        // grants and does not rely on the array.
        shadowOf(activity.getApplication()).grantPermissions(REQUIRED);
        AlertDialog dialog = answer(activity);
        assertEquals(activity.getString(R.string.permissionsOptionalMessage), shadowOf(dialog).getMessage());
        // Pressing Skip on the optional dialog finishes the step and stores tutorialDone.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(new CommonPreferences(activity).getBoolean("tutorialDone", false));
    }
}
