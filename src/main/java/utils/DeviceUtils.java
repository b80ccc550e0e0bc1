package utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evrevia.acr.database.CommonPreferences;

import java.util.UUID;

public class DeviceUtils {
    /** An id made once for this installation and kept in the preferences. */
    public static String getDeviceId(CommonPreferences prefs) {
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.putString("deviceId", id);
        }
        return id;
    }

    /** Notes that the user went through the tutorial's permission step. */
    public static void markTutorialDone(Context context) {
        new CommonPreferences(context).putBoolean("tutorialDone", true);
    }

    /** Whether the activity named by component is installed on this device. */
    public static boolean isComponentAvailable(Context context, ComponentName component) {
        try {
            context.getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
