package com.evrevia.acr.uafs;

import android.content.Context;

import com.evrevia.acr.database.CommonPreferences;

/** The folder the user picked through the system picker in the scoped-storage migration. */
public class Storage {
    static final String FOLDER_KEY = "scopedStorageFolder";

    public static boolean isScopedStorageConfigured(Context context) {
        return new CommonPreferences(context).getString(FOLDER_KEY, null) != null;
    }
}
