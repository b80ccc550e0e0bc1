/*
 * Starts scoped-storage folder selection on click. It creates a ScopedStorageHelper and stores it
 * in the static TutorialMigrateToScopedStorage.pendingHelper, so that activity can forward
 * onActivityResult to it. It also attaches a ScopedStorageResultListener, which clears that field
 * and advances when selection finishes.
 */
package com.evrevia.acr.ui.activities.tutorial;

import android.app.Activity;
import android.view.View;

import com.evrevia.acr.uafs.ScopedStorageHelper;

class SelectFolderClickListener implements View.OnClickListener {

    final Activity activity;

    SelectFolderClickListener(TutorialMigrateToScopedStorage screen, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TutorialMigrateToScopedStorage.pendingHelper = new ScopedStorageHelper(activity);
        // The finish listener is attached before selectFolder runs, so it is already in place when
        // the picker's result is delivered.
        TutorialMigrateToScopedStorage.pendingHelper.setOnFinishedListener(new ScopedStorageResultListener(this));
        TutorialMigrateToScopedStorage.pendingHelper.selectFolder(activity, true);
    }
}
