/*
 * Robolectric tests for the scoped-storage migration step: postponing it with Later, and choosing
 * a folder through the document-tree picker. Both tests use one activity built when the test
 * instance is created and a CommonPreferences over it. The postpone time that the activity writes
 * is therefore the same value that shouldShowMigration reads back and that the first test then
 * overwrites.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.uafs.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialMigrateToScopedStorageTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh activity.
     * setup() takes it through create, start and resume before any assertion runs.
     */
    private final TutorialMigrateToScopedStorage activity =
            Robolectric.buildActivity(TutorialMigrateToScopedStorage.class).setup().get();
    private final CommonPreferences prefs = new CommonPreferences(activity);

    @Test
    public void laterPostponesTheMigration() {
        assertTrue(TutorialMigrateToScopedStorage.shouldShowMigration(activity, prefs));
        View later = activity.findViewById(R.id.later);
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertTrue(activity.isFinishing());
        assertFalse(TutorialMigrateToScopedStorage.shouldShowMigration(activity, prefs));
        // Once the postpone has run out, it shows again
        prefs.putLong("migrateScopedStorageTimestamp", System.currentTimeMillis() - 1441 * 60 * 1000L);
        // The timestamp written just above is 1441 minutes in the past, which is 24 hours and one
        // minute, and that is already old enough for the prompt to come back.
        assertTrue(TutorialMigrateToScopedStorage.shouldShowMigration(activity, prefs));
    }

    @Test
    public void aFolderPickedThroughTheHelperMovesOn() {
        activity.findViewById(R.id.select_folder).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Cancelled: the user stays here
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        // A cancelled result stores nothing, so scoped storage stays unconfigured and the step
        // stays open.
        assertFalse(Storage.isScopedStorageConfigured(activity));

        // getNextStartedActivityForResult removes the intent it returns, so a second click is
        // needed to get a new picker request to answer.
        activity.findViewById(R.id.select_folder).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ARecordings");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertTrue(Storage.isScopedStorageConfigured(activity));
        // Picking a tree both configures storage and takes a persistable permission on the exact
        // URI the picker returned, so it is the first persisted grant.
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(activity.isFinishing());
    }
}
