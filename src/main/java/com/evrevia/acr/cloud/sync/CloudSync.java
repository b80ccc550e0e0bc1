package com.evrevia.acr.cloud.sync;

import android.content.Context;
import android.util.Log;

import com.evrevia.acr.database.CommonPreferences;

/**
 * Stand-in for the cloud sync: the cloud is a server that is not rebuilt here. A request is
 * logged and its time kept under "cloudSyncRequested", where a sync would pick it up.
 */
public class CloudSync {
    public static void requestSync(Context context) {
        Log.i("CloudSync", "sync requested");
        new CommonPreferences(context).putLong("cloudSyncRequested", System.currentTimeMillis());
    }
}
