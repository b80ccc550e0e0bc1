/*
 * Two checks for drawing over other apps: whether the device supports it at all, and whether this
 * app may do it now.
 */
package com.evrevia.acr.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {
    /** Low-RAM devices do not grant drawing over other apps. */
    public static boolean isOverlaySupported(Context context) {
        return !((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    public static boolean canDrawOverlays(Context context) {
        // Before Android 6 the overlay permission is granted at install, so only later versions
        // ask Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
