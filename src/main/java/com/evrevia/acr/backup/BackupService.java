package com.evrevia.acr.backup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrevia.acr.cloud.sync.CloudSync;
import com.evrevia.acr.database.CommonPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Backs finished recordings up to the cloud over Wi-Fi: files wait in "backupPending" until
 * Wi-Fi is connected, then a cloud sync is requested for them.
 */
public class BackupService {
    public static void backup(Context context, String fileName) {
        CommonPreferences prefs = new CommonPreferences(context);
        Map<String, String> pending = new HashMap<>();
        prefs.getMap("backupPending", pending);
        pending.put(fileName, "");
        prefs.putMap("backupPending", pending);
        flush(context);
    }

    /** Hands the waiting files to the cloud sync when Wi-Fi is connected. */
    @SuppressWarnings("deprecation")
    static void flush(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        CommonPreferences prefs = new CommonPreferences(context);
        Map<String, String> pending = new HashMap<>();
        prefs.getMap("backupPending", pending);
        if (!pending.isEmpty() && network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI) {
            CloudSync.requestSync(context);
            prefs.remove("backupPending");
        }
    }
}
