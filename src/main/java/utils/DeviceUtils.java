package utils;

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
}
