/*
 * Static readers of values fixed in the build's resources: the switches for contact us,
 * scoped-storage migration and postponing it, plus the postpone length in minutes. Each call reads
 * the resources again, and nothing is cached.
 */
package com.evrevia.acr;

import android.content.Context;

/**
 * Settings fixed for this build, read from res/values/settings.xml.
 */
public class AppSettings {
    public static boolean isContactUsEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.contact_us_enabled);
    }

    public static boolean isScopedStorageMigrationEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.scoped_storage_migration_enabled);
    }

    public static int getMigrationPostponeMinutes(Context context) {
        return context.getResources().getInteger(R.integer.migration_postpone_minutes);
    }

    public static boolean isMigrationPostponeAllowed(Context context) {
        return context.getResources().getBoolean(R.bool.migration_postpone_allowed);
    }
}
