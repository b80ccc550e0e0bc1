package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

/** The runtime permissions the app asks for: required to record calls, and optional extras. */
public class PermissionHelper {

    public enum PermissionStatus {GRANTED, REQUIRED_DENIED, OPTIONAL_DENIED}

    static final String[] REQUIRED = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    static final String[] OPTIONAL = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};

    /** Adds each denied permission to out (when not null) and tells the worst status. */
    public static PermissionStatus checkPermissions(Context context, List<String> out) {
        boolean optionalDenied = anyDenied(context, OPTIONAL, out);
        if (anyDenied(context, REQUIRED, out)) return PermissionStatus.REQUIRED_DENIED;
        return optionalDenied ? PermissionStatus.OPTIONAL_DENIED : PermissionStatus.GRANTED;
    }

    /** Adds each of permissions that is denied to out (when not null); true if any is. */
    private static boolean anyDenied(Context context, String[] permissions, List<String> out) {
        boolean denied = false;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (out != null) out.add(permission);
            }
        }
        return denied;
    }

    /** Opens the system page of this app, where the user can grant what was denied for good. */
    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
