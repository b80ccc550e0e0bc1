/*
 * Tutorial screen that asks the user to pick a storage folder for scoped storage.
 * shouldShowMigration decides whether the screen is needed. onCreate wires a Later button, which
 * records a postpone timestamp, and a select-folder button, which starts a ScopedStorageHelper.
 * That helper is held in the static pendingHelper because the folder picker reports back through
 * this activity's onActivityResult, which forwards the result to it.
 */
package com.evrevia.acr.ui.activities.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.evrevia.acr.AppSettings;
import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.navigation.Navigator;
import com.evrevia.acr.ui.activities.BaseActivity;
import com.evrevia.acr.uafs.ScopedStorageHelper;
import com.evrevia.acr.uafs.Storage;

public class TutorialMigrateToScopedStorage extends BaseActivity {

    /**
     * Shared by this activity, SelectFolderClickListener and ScopedStorageResultListener; null
     * until a selection starts and again after it finishes.
     */
    static ScopedStorageHelper pendingHelper = null;

    /**
     * True only on Android 11 or later, with migration enabled, outside the postpone window, and
     * with scoped storage not yet configured. Example: a postpone of 30 minutes is 1,800,000 ms,
     * so after Later the screen stays hidden until 1,800,000 ms have passed; the default timestamp
     * of 0 puts the window far in the past.
     */
    public static boolean shouldShowMigration(Context context, CommonPreferences prefs) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) return false;
        if (!AppSettings.isScopedStorageMigrationEnabled(context)) return false;
        // Migration was postponed by the user and the postpone interval has not passed yet
        if (prefs.getLong("migrateScopedStorageTimestamp", 0L) + AppSettings.getMigrationPostponeMinutes(context)*60*1000 > System.currentTimeMillis()) return false;
        return !Storage.isScopedStorageConfigured(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while no selection is in progress are ignored.
        if (pendingHelper != null) pendingHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_migrate_scoped_storage);
        final TutorialMigrateToScopedStorage activity = this;
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored time starts the postpone window that shouldShowMigration checks.
                new CommonPreferences(activity).putLong("migrateScopedStorageTimestamp", System.currentTimeMillis());
                Navigator.showNext(activity);
            }
        });
        // Later is hidden when the postpone interval is 0 minutes, because a zero window would let
        // the screen show again at once. It is also hidden when postponing is disallowed and
        // Navigator reports no next screen.
        findViewById(R.id.later).setVisibility(AppSettings.getMigrationPostponeMinutes(activity) == 0 || (!AppSettings.isMigrationPostponeAllowed(activity) && !Navigator.hasNext(this)) ? View.GONE : View.VISIBLE);
        findViewById(R.id.select_folder).setOnClickListener(new SelectFolderClickListener(this, this));
    }
}
