package startup;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.service.AnyCallListenerService;

/**
 * Start-up work done once per process, from the first tutorial screen.
 */
public class AppInitializer {

    /**
     * Migrates the settings written by an older version (0 on a first start) and records this
     * version as the one that wrote them.
     */
    public static void initialize(Context context, boolean contactsAllowed) {
        final CommonPreferences prefs = new CommonPreferences(context);
        long versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        AnyCallListenerService.migrateSettings(context, prefs, contactsAllowed, prefs.getLong("settingsVersionCode", 0));
        prefs.putLong("settingsVersionCode", versionCode);
    }
}
