/*
 * Receives the outcome of a scoped-storage folder selection started from the migration tutorial
 * screen, and on success moves the tutorial to its next screen.
 */
package com.evrevia.acr.ui.activities.tutorial;

import androidx.core.util.Consumer;

import com.evrevia.acr.navigation.Navigator;

class ScopedStorageResultListener implements Consumer<Boolean> {

    final SelectFolderClickListener listener;

    ScopedStorageResultListener(SelectFolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Boolean result) {
        // The shared helper is dropped whatever the result, so the activity stops forwarding later
        // activity results to it; a false result leaves the user on the migration screen.
        TutorialMigrateToScopedStorage.pendingHelper = null;
        if (result) {
            Navigator.showNext(listener.activity);
        }
    }
}
