package com.evrevia.acr.service.callstate;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evrevia.acr.database.CommonPreferences;

/**
 * With "callStateMonitor" on, follows the phone app's call screen while a call shows there, so the
 * service asks for its content events only then. Each handler answers whether following changed.
 */
public class CallStateMonitor {
    private final Context context;
    /** The phone app's package while its call screen is followed, else null. */
    private String tracked;

    public CallStateMonitor(Context context) {
        this.context = context;
    }

    public boolean isActive(CommonPreferences prefs) {
        return prefs.getBoolean("callStateMonitor", false);
    }

    public boolean needsContentTracking() {
        return tracked != null;
    }

    private String dialerPackage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecom == null ? null : telecom.getDefaultDialerPackage();
    }

    private boolean track(String packageName) {
        boolean changed = packageName == null ? tracked != null : !packageName.equals(tracked);
        tracked = packageName;
        return changed;
    }

    /** A window of activity ("package/.Class") came up: the phone app's is followed. */
    public boolean handleCallPackage(CommonPreferences prefs, String activity) {
        String dialer = dialerPackage();
        return track(isActive(prefs) && dialer != null && activity.startsWith(dialer + "/") ? dialer : null);
    }

    /** A call rings: the phone app's screen is followed from now. */
    public boolean handleIncoming(CommonPreferences prefs, String number) {
        return track(isActive(prefs) ? dialerPackage() : null);
    }

    /** Content of another app ends the following. */
    public boolean handleEvent(AccessibilityEvent event) {
        return leaveIfOther(event.getPackageName());
    }

    public boolean checkRootNode(AccessibilityNodeInfo node) {
        return leaveIfOther(node == null ? null : node.getPackageName());
    }

    private boolean leaveIfOther(CharSequence packageName) {
        return tracked != null && packageName != null && !tracked.contentEquals(packageName) && track(null);
    }

    public void release() {
        tracked = null;
    }
}
