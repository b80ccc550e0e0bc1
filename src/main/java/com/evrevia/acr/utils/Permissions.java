package com.evrevia.acr.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.service.recordings.Recording;

import java.util.HashMap;
import java.util.Map;

/**
 * Permission, device and notification helpers shared by the service and the tutorial.
 */
public class Permissions {

    /** Fills in the service's foreground notification; baseTextResId is -1 for no base text. */
    public interface NotificationBuilder {
        void buildNotification(NotificationCompat.Builder builder, int baseTextResId);
    }

    public static boolean canResolveActivity(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * From Android 10 the phone-state broadcasts may leave the number out and call audio is only
     * reachable with an accessibility service, so the callee is read from the dialer's screen.
     */
    public static boolean shouldReadPhoneCallInfo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isPhoneAccessibilityNeeded() {
        return shouldReadPhoneCallInfo();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static String channel(Context context, String id, int nameResId, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(id) == null)
                manager.createNotificationChannel(new NotificationChannel(id, context.getString(nameResId), importance));
        }
        return id;
    }

    public static String getNotificationChannelId(Context context) {
        return channel(context, "notifications", R.string.channel_notifications, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static String getStartedChannelId(Context context) {
        return channel(context, "recording_started", R.string.channel_recording_started, NotificationManager.IMPORTANCE_HIGH);
    }

    public static String getOngoingChannelId(Context context) {
        return channel(context, "recording_ongoing", R.string.channel_recording_ongoing, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * The service's foreground notification. With a builder the builder writes the text (and the
     * actions); otherwise textResId (-1 for none) is the text. headsUp posts it on the "started"
     * channel at high priority.
     */
    public static Notification createForegroundNotification(Context context, int icon, int titleResId, int textResId,
                                                            boolean headsUp, NotificationBuilder builder) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, headsUp ? getStartedChannelId(context) : getOngoingChannelId(context));
        b.setSmallIcon(icon);
        b.setContentTitle(context.getText(titleResId));
        b.setPriority(headsUp ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        if (builder != null)
            builder.buildNotification(b, textResId);
        else if (textResId != -1)
            b.setContentText(context.getText(textResId));
        return b.build();
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Reads the state through the application context, as the caller has none at hand. */
    @SuppressWarnings("deprecation")
    public static boolean isWiredHeadsetOn() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app != null && audioManager(app).isWiredHeadsetOn();
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isBluetoothHeadsetOn(Context context) {
        AudioManager manager = audioManager(context);
        return manager.isBluetoothScoOn() || manager.isBluetoothA2dpOn();
    }

    /** Entries of a callee list are "type:callee"; phone numbers are kept normalised. */
    private static String calleeKey(String type, String callee) {
        return type + ":" + ("phone".equals(type) ? PhoneNumberUtils.normalizeNumber(callee) : callee);
    }

    /**
     * Whether the callee is in the list kept under listPref for this recording type; an unknown
     * (empty) callee answers the unknownPref setting, or false without one.
     */
    public static boolean isCalleeInList(Context context, CommonPreferences prefs, String listPref, String unknownPref, String type, String callee) {
        if (TextUtils.isEmpty(callee))
            return unknownPref != null && prefs.getBoolean(unknownPref, false);
        Map<String, String> list = new HashMap<>();
        prefs.getMap(listPref, list);
        return list.containsKey(calleeKey(type, callee));
    }

    public static void setCalleeInList(Context context, CommonPreferences prefs, String listPref, String type, String callee, boolean inList) {
        Map<String, String> list = new HashMap<>();
        prefs.getMap(listPref, list);
        if (inList)
            list.put(calleeKey(type, callee), callee);
        else
            list.remove(calleeKey(type, callee));
        prefs.putMap(listPref, list);
    }

    /**
     * Starts the recording when the microphone permission is granted. userAction tells the user
     * when the permission is missing. result (may be null) gets the outcome.
     */
    public static void startRecording(Context context, Recording recording, boolean userAction, Recording.OnStartResult result) {
        boolean granted = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!granted && userAction)
            Toast.makeText(context, R.string.text_no_record_permission, Toast.LENGTH_LONG).show();
        boolean success = granted && recording.start();
        if (result != null)
            result.onStartResult(success);
    }
}
