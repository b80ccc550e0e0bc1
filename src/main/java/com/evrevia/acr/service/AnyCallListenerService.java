/*
 * Runs an Android accessibility service that also takes started-service commands and manages at
 * most one current Recording at a time. The static send helpers put an event name under the
 * "Event" extra and hand it to IntentSender with this class as the target. onStartCommand
 * dispatches those events to create, start, stop or release the current recording. Window-state
 * events detect foreground activities that ActivityRecordingFactory maps to call recordings, and
 * window-content events read call details from screen nodes; updateServiceInfo narrows the
 * subscribed events to what the current state needs. A foreground notification is kept up, and a
 * delayed check stops the service once currentRecording is null.
 */
package com.evrevia.acr.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.evrevia.acr.AppSettings;
import com.evrevia.acr.R;
import com.evrevia.acr.backup.BackupService;
import com.evrevia.acr.backup.OnWiFiState;
import app.billing.PremiumManager;
import com.evrevia.acr.cloud.sync.CloudSync;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.database.RecordingDatabase;
import com.evrevia.acr.database.RecordingInfo;
import com.evrevia.acr.service.callstate.CallStateMonitor;
import com.evrevia.acr.service.overlay.OverlayController;
import com.evrevia.acr.service.overlay.RecordingPopup;
import com.evrevia.acr.service.recordings.ActivityCallRecording;
import com.evrevia.acr.service.recordings.ActivityRecordingFactory;
import com.evrevia.acr.service.recordings.CallRecording;
import com.evrevia.acr.service.recordings.MicrophoneRecording;
import com.evrevia.acr.service.recordings.PhoneRecording;
import com.evrevia.acr.service.recordings.Recording;
import com.evrevia.acr.utils.ContactInfo;
import com.evrevia.acr.utils.FeatureFlags;
import com.evrevia.acr.utils.FileNameUtils;
import com.evrevia.acr.utils.IntentSender;
import com.evrevia.acr.utils.Permissions;
import com.evrevia.acr.utils.PermissionUtils;
import com.evrevia.acr.utils.ThreadPools;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class AnyCallListenerService extends AccessibilityService {
    /**
     * Extra key whose value selects the branch in onStartCommand's switch; any payload travels
     * separately, under "Param" or as copied extras.
     */
    private static final String EVENT = "Event";
    private static final String EVENT_PHONE_OUTGOING = "PhoneOutgoing";
    private static final String EVENT_PHONE_INCOMING = "PhoneIncoming";
    /**
     * Both caller events come from the toggle action that ForegroundNotification adds, and
     * onStartCommand handles them in one shared case.
     */
    private static final String MANUAL_RECORD_CALLER = "ManualRecordCaller";
    private static final String AUTO_RECORD_CALLER = "AutoRecordCaller";
    /**
     * Start and stop events have no static sender here; ForegroundNotification builds
     * PendingIntents that carry them.
     */
    private static final String EVENT_START_RECORDING = "StartRecording";
    private static final String EVENT_STOP_RECORDING = "StopRecording";
    private static final String EVENT_CANCEL_RECORDING = "CancelRecording";
    private static final String EVENT_MIC_RECORD = "MicRecord";
    private static final String EVENT_VOIP_STATE_UPDATE = "VoIPStateUpdate";
    private static final String EVENT_PHONE_NUMBER_UPDATE = "PhoneNumberUpdate";
    private static final String EVENT_PHONE_CALL_BEGIN = "PhoneCallBegin";
    private static final String EVENT_PHONE_IDLE = "PhoneIdle";
    private static final String EVENT_CALL_EXTRA_DATA = "CallExtraData";
    private static final String EVENT_NEED_HIDE_JUST_RECORDED_POPUP = "NeedHideJustRecordedPopup";
    private static final String EVENT_SYNC_IN_APP_BILLING = "SyncInAppBilling";

    /**
     * The dialled number goes under "Param"; onStartCommand turns it into an outgoing
     * PhoneRecording when call recording is enabled.
     */
    static void sendPhoneOutgoing(Context context, final String number) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_PHONE_OUTGOING);
                intent.putExtra("Param", number);
            }
        });
    }

    /**
     * Leads onStartCommand to release the current recording, but only if it is a PhoneRecording.
     */
    static void sendPhoneIdle(Context context) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_PHONE_IDLE);
            }
        });
    }

    /**
     * Leads onStartCommand to schedule autoStartRecording for the current PhoneRecording after a
     * delay of at least 500 ms.
     */
    static void sendPhoneCallBegin(Context context) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_PHONE_CALL_BEGIN);
            }
        });
    }

    /**
     * The number goes under "Param"; onStartCommand passes it to the call state monitor and may
     * create an incoming PhoneRecording from it.
     */
    static void sendPhoneIncoming(Context context, final String number) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_PHONE_INCOMING);
                intent.putExtra("Param", number);
            }
        });
    }

    /**
     * onStartCommand uses this number only when the current PhoneRecording has no callee yet, so a
     * known callee is never overwritten.
     */
    static void sendPhoneNumberUpdate(Context context, final String number) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_PHONE_NUMBER_UPDATE);
                intent.putExtra("Param", number);
            }
        });
    }

    /**
     * Leads onStartCommand to reload preferences and recompute which accessibility events the
     * service receives.
     */
    public static void sendVoIPStateUpdate(Context context) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_VOIP_STATE_UPDATE);
            }
        });
    }

    /**
     * All extras of data are copied into the service intent; onStartCommand then reads "call_type"
     * and "call_data_value" from them.
     */
    static void sendCallExtraData(Context context, final Intent data) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_CALL_EXTRA_DATA);
                intent.putExtras(data);
            }
        });
    }

    /**
     * Leads onStartCommand to ask PremiumManager to sync purchases.
     */
    public static void sendSyncInAppBilling(Context context) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {

            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_SYNC_IN_APP_BILLING);
            }
        });
    }

    /**
     * Returns without sending anything when the just-recorded popup is not shown, so no service
     * command is issued for nothing.
     */
    public static void sendNeedHideJustRecordedPopup(Context context) {
        if (!OverlayController.isJustRecordedPopupShown(context)) return;
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_NEED_HIDE_JUST_RECORDED_POPUP);
            }
        });
    }

    /**
     * Cancelling releases the current recording, which stops and discards it, unlike the stop
     * event that only stops it.
     */
    public static void sendCancelRecording(Context context) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_CANCEL_RECORDING);
            }
        });
    }

    /**
     * Works as a toggle: onStartCommand starts a microphone recording if none is current and
     * releases the current one otherwise.
     */
    public static void sendMicRecord(Context context) {
        sendServiceIntent(context, new IntentSender.IntentExtrasWriter() {
            @Override
            public void write(Intent intent) {
                intent.putExtra(EVENT, EVENT_MIC_RECORD);
            }
        });
    }

    /**
     * Tries the settings page for installed accessibility services first; if that activity cannot
     * be resolved or launching it fails, falls back to the generic accessibility settings action.
     */
    public static void openAccessibilitySettings(Activity context) {
        if (!tryStartActivity(context, "com.android.settings", "com.android.settings.Settings$AccessibilityInstalledServiceActivity"))
            context.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 0);
    }

    /**
     * Runs two independent stages: a one-time initial setup guarded by "servicePrefsInitialSet",
     * and a mode choice for version codes below 204.
     */
    public static void migrateSettings(Context context, CommonPreferences prefs, boolean contactsAllowed, long versionCode) {
        if (!prefs.getBoolean("servicePrefsInitialSet", false)) {
            //set initials
            if (prefs.getBoolean("autorecord", true) && prefs.getBoolean("hideWidgetIfAutorecord", false))
                prefs.putBoolean("hideWidget", true);
            prefs.putBoolean("servicePrefsInitialSet", true);
        }
        // Example: a version code of 203 gets Overlay mode where overlays are supported, otherwise
        // Notification mode with the just-recorded popup switched off.
        if (versionCode < 204) {
            if (PermissionUtils.isOverlaySupported(context)) {
                RecordingMode.Overlay.applyTo(prefs);
                if (prefs.getBoolean("justRecordedPopupEnabled", true))
                    prefs.putBoolean("justRecordedPopupEnabled", true);
            } else {
                RecordingMode.Notification.applyTo(prefs);
                prefs.putBoolean("justRecordedPopupEnabled", false);
            }
        }
    }

    /**
     * Returns true only when the explicit component resolves and is launched; any exception, such
     * as a missing or protected activity, gives false so the caller can fall back.
     */
    private static boolean tryStartActivity(Activity context, String packageName, String className) {
        try {
            ComponentName cn = new ComponentName(packageName, className);
            Intent intent = new Intent();
            intent.setComponent(cn);
            if (Permissions.canResolveActivity(context, intent)) {
                context.startActivityForResult(intent, 0);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Builds "package/fully.qualified.ClassName", the form used in the enabled accessibility
     * services setting; File.separator is "/" on Android.
     */
    private static String getServiceComponentName(Context context) {
        return context.getPackageName() + File.separator + AnyCallListenerService.class.getName();
    }

    /**
     * Needs both the global accessibility switch equal to 1 and this component in the
     * colon-separated enabled list, matched case-insensitively; a missing setting makes getInt
     * throw, which yields false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        try {
            int accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            if (accessibilityEnabled == 1) {
                String settingValue = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    // Example: "a/b.C:pkg/pkg.X" splits into "a/b.C" and "pkg/pkg.X", and each
                    // token is compared in turn until one matches.
                    TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                    splitter.setString(settingValue);
                    while (splitter.hasNext()) {
                        String accessibilityService = splitter.next();
                        if (accessibilityService.equalsIgnoreCase(getServiceComponentName(context))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Main-thread handler for delayed auto-start and in-communication-mode runnables;
     * scheduleShutdown never clears it.
     */
    private Handler startHandler;
    /**
     * Holds only the pending delayed stop; both updateForegroundNotification and scheduleShutdown
     * remove everything queued on it first.
     */
    private Handler shutdownHandler;
    /**
     * Last status text resource shown in the foreground notification; -1 means none, and passing
     * -1 to updateForegroundNotification reuses this value.
     */
    private int foregroundId = -1;
    /**
     * Last notification builder; null means the plain notification, and scheduleShutdown(true)
     * resets it to null.
     */
    private Permissions.NotificationBuilder foregroundBuilder = null;
    private final OverlayController overlay = new OverlayController(this);

    /**
     * The single active recording; startRecording releases any previous one before installing a
     * new one, and null lets the delayed shutdown stop the service.
     */
    private Recording currentRecording;
    private TelephonyManager telephonyManager = null;
    /**
     * Stays null when registering with the TelephonyManager threw, and onDestroy only unregisters
     * when it is non-null.
     */
    private PhoneStateListener phoneStateListener = null;
    private OnWiFiState wifiStateReceiver = null;
    private CallStateMonitor callStateMonitor = null;
    private CommonPreferences commonPreferences;
    /**
     * Overlay widget for the current recording; releaseRecording dismisses it and clears the
     * field.
     */
    private RecordingPopup popup;

    @Override
    public void onCreate() {
        log("onCreate");
        // Created before updateForegroundNotification is called, because that method calls
        // removeCallbacksAndMessages on this handler.
        shutdownHandler = new Handler(getMainLooper());
        // foregroundId is still -1 and no builder is stored, so the first foreground notification
        // has no status text.
        updateForegroundNotification(-1, null, "onCreate");

        super.onCreate();
        commonPreferences = new CommonPreferences(this);
        startHandler = new Handler(getMainLooper());
        callStateMonitor = new CallStateMonitor(this);

        try {
            phoneStateListener = new PhoneStateListener() {
                // The first callback after registration reports the state the phone is already in;
                // this flag keeps that initial IDLE from being treated as the end of a call.
                boolean initial = true;

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    // Copies the flag and clears it at once, so only the very first callback is
                    // skipped.
                    boolean initial = this.initial;
                    this.initial = false;
                    if (state == TelephonyManager.CALL_STATE_IDLE && !initial) {
                        // Only phone recordings are stopped when the call goes idle; activity and
                        // microphone recordings keep running, and release happens later on the
                        // idle event.
                        if (currentRecording instanceof PhoneRecording)
                            currentRecording.stop();

                        // turn off the forced in-communication mode now and again shortly after
                        Runnable turnOffQForceInCommMode = new Runnable() {
                            @Override
                            public void run() {
                                PhoneRecording.turnOffQForceInCommMode(AnyCallListenerService.this, commonPreferences);
                            }
                        };

                        // The mode is turned off now and again at 250 ms and 500 ms on
                        // startHandler.
                        turnOffQForceInCommMode.run();
                        startHandler.postDelayed(turnOffQForceInCommMode, 250);
                        startHandler.postDelayed(turnOffQForceInCommMode, 500);
                    }
                }
            };

            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Any failure here, for example a missing phone permission, lands in the catch and
            // leaves phoneStateListener null.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            phoneStateListener = null;
        }

        // The Wi-Fi receiver is registered at runtime only on Android O and later, so
        // wifiStateReceiver stays null on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            wifiStateReceiver = new OnWiFiState();
            registerReceiver(wifiStateReceiver, filter);
        }

        // Posts the delayed stop check right away; unless a recording has been created within 2
        // seconds, the service stops itself.
        scheduleShutdown(false, "onCreate", -1);
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        // Releasing the current recording stops and discards it before the listeners and receivers
        // are removed.
        callStateMonitor.release();
        releaseRecording(-1);

        if (phoneStateListener != null) {
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception ignored) {
            }
            phoneStateListener = null;
        }
        if (wifiStateReceiver != null) {
            // Only non-null when registration happened in onCreate, so register and unregister
            // always pair up.
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Returns false only when a call recording's service is in the skip list; otherwise it
     * installs the recording, applies stored external data, attaches listeners, shows the popup or
     * notification and arranges auto-start for activity recordings.
     */
    private boolean startRecording(Recording recording, int startId) {
        // Releasing first keeps to a single current recording; startId is handed on to the
        // shutdown that releaseRecording schedules.
        if (currentRecording != null)
            releaseRecording(startId);

        final CommonPreferences prefs = recording.getCommonPreferences();

        if (recording instanceof CallRecording) {
            final CallRecording callRecording = (CallRecording) recording;
            // A skipped recording is released here because it was never installed; any previous
            // recording is already released, so currentRecording ends up null.
            if (callRecording.isInList(CallRecording.getServicesToSkip(prefs))) {
                recording.release();
                return false;
            }
        }

        currentRecording = recording;

        final AnyCallListenerService service = this;
        // Pending external data is stored in preferences keyed by recording type, and remove
        // consumes this type's entry. Example: a stored {T: "x"} and a new recording of type T
        // give setExternal("x") and an empty map written back.
        Map<String, String> externalData = new HashMap<String, String>();
        prefs.getMap("externalData", externalData);
        String external = externalData.remove(currentRecording.getType());

        if (!TextUtils.isEmpty(external)) {
            currentRecording.setExternal(external);
            prefs.putMap("externalData", externalData);
        }

        // On a successful stop, a background task merges the extras into the database record for
        // the file, then the main thread starts backup, requests a cloud sync and may show the
        // just-recorded popup.
        currentRecording.addListener(new Recording.Listener() {
            @Override
            @SuppressLint("StaticFieldLeak")
            public void onStopped(Recording recording, final String fileName, Map<String, String> extras, boolean success) {
                if (success) {
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... args) {
                            // The file's base name is the database key for its recording info.
                            String baseName = FileNameUtils.getBaseName(fileName);
                            RecordingInfo recordingInfo = RecordingDatabase.getRecordingInfo(service, baseName);
                            recordingInfo.setExtras(extras);
                            RecordingDatabase.saveRecordingInfo(service, baseName, recordingInfo);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v) {
                            super.onPostExecute(v);
                            // onPostExecute runs on the main thread after the database write, so
                            // backup and sync start only once the extras are saved.
                            BackupService.backup(AnyCallListenerService.this, fileName);
                            CloudSync.requestSync(AnyCallListenerService.this);
                            // The popup needs all four: the preference enabled, premium status,
                            // overlay support and the draw-over-apps permission.
                            if (OverlayController.isJustRecordedPopupEnabled(recording.getCommonPreferences()) && PremiumManager.getInstance(service).isPremium() && PermissionUtils.isOverlaySupported(service) && PermissionUtils.canDrawOverlays(service)) {
                                overlay.showJustRecordedPopup(fileName);
                            }
                        }
                    }.executeOnExecutor(ThreadPools.backgroundExecutor);
                }
            }

            @Override
            public void onError(final Recording recording, final String fileName) {
                Toast.makeText(service, R.string.text_error_audiorecord, Toast.LENGTH_LONG).show();

                String displayName = FileNameUtils.getDisplayName(fileName);
                String contentText = displayName + "\n" + getString(R.string.text_error_audiorecord) + "\n"
                        + getString(R.string.error_recording_explanation);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(service, Permissions.getNotificationChannelId(service));
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                // Zero defaults, a null sound and an empty vibration pattern keep the warning
                // silent.
                builder.setDefaults(0);
                builder.setSound(null);
                builder.setVibrate(new long[0]);
                builder.setSmallIcon(R.drawable.ic_warning_white_24dp);
                builder.setContentText(contentText);
                NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                notificationStyle.bigText(contentText);
                builder.setStyle(notificationStyle);
                builder.setAutoCancel(false);
                builder.setWhen(System.currentTimeMillis());
                // Ongoing and not auto-cancelled, so the user cannot swipe it away; the action
                // buttons are how it is dismissed.
                builder.setOngoing(true);

                // The contact-us action is added only when AppSettings enables it.
                if (AppSettings.isContactUsEnabled(service)) {
                    Intent contactUsIntent = new Intent(service, OnRecordingFailed.class);
                    contactUsIntent.putExtra("notification_id", 56766);
                    contactUsIntent.putExtra("recording_file_name", displayName);
                    contactUsIntent.setAction("com.evrevia.acr.contact_us");
                    // Both PendingIntents use request code 0 and FLAG_CANCEL_CURRENT, but their
                    // action strings differ, so the system treats them as separate intents.
                    PendingIntent contactUsLink = PendingIntent.getBroadcast(service, 0, contactUsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.addAction(new NotificationCompat.Action(0, service.getString(R.string.btn_contact_us), contactUsLink));
                }

                Intent okIntent = new Intent(service, OnRecordingFailed.class);
                okIntent.putExtra("notification_id", 56766);
                okIntent.putExtra("recording_file_name", displayName);
                okIntent.setAction("com.evrevia.acr.okay");
                PendingIntent okPendingIntent = PendingIntent.getBroadcast(service, 0, okIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                builder.addAction(new NotificationCompat.Action(0, service.getString(R.string.btn_ok), okPendingIntent));
                // Before Android N the short app name is the title; from N on, the accent color
                // and a warning title are used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    builder.setContentTitle(service.getText(R.string.app_name_short));
                } else {
                    builder.setColor(ContextCompat.getColor(service, R.color.colorAccent));
                    builder.setContentTitle(service.getText(R.string.title_warning));
                }

                NotificationManagerCompat.from(service).notify(56766, builder.build());
            }
        });

        // False only for a call recording with hideWidget set; microphone recordings always show
        // the widget.
        boolean showWidget = !(currentRecording instanceof CallRecording) || !prefs.getBoolean("hideWidget", false);

        RecordingMode mode = RecordingMode.fromPreferences(prefs);
        // The overlay popup needs Overlay mode and the overlay permission; the notification path
        // below covers Notification mode and a missing permission.
        if (showWidget && mode == RecordingMode.Overlay &&
                PermissionUtils.canDrawOverlays(this)) {
            popup = RecordingPopup.create(this, prefs, recording);
            popup.show();
        }

        // Recomputed after installing so that content-change events are subscribed while this
        // recording still lacks call info.
        updateServiceInfo();

        // Activity call recordings auto-start after their own delay; phone recordings are
        // auto-started from the call-begin event instead.
        if (currentRecording instanceof ActivityCallRecording) {
            final ActivityCallRecording activityRecording = (ActivityCallRecording) currentRecording;
            startHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoStartRecording();
                }
            }, activityRecording.getAutoRecordingStartDelay());
        }

        int statusResId = getRecordingStatusString(currentRecording);
        Permissions.NotificationBuilder notificationBuilder = null;

        // ForegroundNotification captures currentRecording when it is constructed, so it has to be
        // built after the assignment to currentRecording above.
        if (showWidget && (mode == RecordingMode.Notification || !PermissionUtils.canDrawOverlays(this))) {
            final ForegroundNotification notification = new ForegroundNotification();
            // Rebuilds the notification when the recording starts or stops; the currentRecording
            // check stops a replaced recording from overwriting the status, and onCallInfo passes
            // null to reuse the stored builder.
            currentRecording.addListener(new CallRecording.Listener() {
                @Override
                public void onStarted(Recording r) {
                    if (currentRecording == r) {
                        updateForegroundNotification(getRecordingStatusString(currentRecording), notification, "CallRecording.Listener::onStarted");
                    }
                }

                @Override
                public void onStopped(Recording r, String file, Map<String, String> extras, boolean success) {
                    if (currentRecording == r) {
                        updateForegroundNotification(getRecordingStatusString(currentRecording), notification, "CallRecording.Listener::onStopped");
                    }
                }

                @Override
                public void onCallInfo(CallRecording callRecording) {
                    updateForegroundNotification(getRecordingStatusString(currentRecording), null, "CallRecording.Listener::onCallInfo");
                }
            });
            notificationBuilder = notification;
        }
        // A null builder keeps the stored one, so a recording without the notification widget
        // shows the status text with whichever builder is stored.
        updateForegroundNotification(statusResId, notificationBuilder, "pushRecording");

        return true;
    }

    /**
     * The field is cleared before stop and release, so listeners that fire during stop, such as
     * the microphone one comparing r with currentRecording, see null and do not release again.
     * Does nothing when no recording is current.
     */
    private void releaseRecording(int startId) {
        Recording r = currentRecording;
        if (r != null) {
            currentRecording = null;
            r.stop();
            r.release();
            // Drops the persistent builder and posts the 2-second stop check, which now finds
            // currentRecording null.
            scheduleShutdown(true, "releaseRecording", startId);
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
            updateServiceInfo();
        }
    }

    @Override
    protected void onServiceConnected() {
        log("onServiceConnected");
        super.onServiceConnected();
        updateServiceInfo();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null)
            return;

        // Content changes feed the call state monitor and fill in missing call info; only window
        // state changes go on to activity detection below.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            if (callStateMonitor.handleEvent(event))
                updateServiceInfo();

            if (currentRecording instanceof ActivityCallRecording) {
                // An activity recording needs call info only while it has none; getSource can
                // throw, and collectCallInfo accepts null.
                if (((ActivityCallRecording) currentRecording).getCallInfo() == null) {
                    AccessibilityNodeInfo source = null;
                    try {
                        source = event.getSource();
                    } catch (Exception ignored) {
                    }
                    collectCallInfo(source);
                }
            }

            // A phone recording reads the screen for its callee only during an off-hook call, or
            // when the TelephonyManager is unavailable.
            if (currentRecording instanceof PhoneRecording && ((PhoneRecording) currentRecording).getCallInfo().callee == null) {
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (manager == null || manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
                    collectCallInfo(event.getSource());
            }
        }

        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            return;
        if (event.getPackageName() == null || event.getClassName() == null)
            return;
        try {
            // getActivityInfo throws for classes that are not registered activities, such as
            // dialogs or views, which leaves isActivity false.
            ComponentName cn = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
            boolean isActivity = false;
            try {
                isActivity = getPackageManager().getActivityInfo(cn, 0) != null;
            } catch (Throwable ex) {
                // nothing to do
            }

            if (!isActivity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On Android 11 and later the event may come from an overlay window.
                    // Packages listed in the ActivityRecordingFactory are not checked here.
                    // For other packages the event counts only if its source is the root node
                    // of an application window (TYPE_APPLICATION).
                    if (!ActivityRecordingFactory.getInstance(this).hasPackage(cn.getPackageName())) {
                        // Nodes taken from the event are recycled in every branch once their
                        // parent or window has been checked.
                        AccessibilityNodeInfo source = event.getSource();
                        if (source != null) {
                            AccessibilityNodeInfo parent = source.getParent();
                            if (parent != null) {
                                /*
                                  The source is not a root node
                                 */
                                isActivity = false;
                                parent.recycle();
                            } else {
                                /*
                                  The source is a root node, so the type of its window decides
                                 */
                                AccessibilityWindowInfo window = source.getWindow();
                                if (window != null) {
                                    isActivity = window.getType() == AccessibilityWindowInfo.TYPE_APPLICATION;
                                    window.recycle();
                                }
                            }
                            source.recycle();
                        }
                    }
                }
            }

            if (isActivity) {
                // flattenToShortString gives "pkg/.Class" when the class is inside its package and
                // "pkg/full.Class" otherwise; that string is what the factory and monitor look up.
                tryStartActivityRecording(cn.flattenToShortString());
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onInterrupt() {
        log("onInterrupt");
    }

    /**
     * Returns true only when a new activity recording was created; an existing activity recording
     * that does not treat this activity as an interruption is kept and false is returned.
     */
    private boolean tryStartActivityRecording(String currentActivity) {
        if (currentRecording instanceof ActivityCallRecording) {
            ActivityCallRecording callRecording = (ActivityCallRecording) currentRecording;
            if (!callRecording.shouldInterrupt(currentActivity))
                return false;

            releaseRecording(-1);
        }

        // When the monitor takes the package, the subscription is recomputed, and again if the
        // active window's root node changes the monitor's state.
        if (callStateMonitor.handleCallPackage(commonPreferences, currentActivity)) {
            updateServiceInfo();

            if (callStateMonitor.checkRootNode(getRootInActiveWindow()))
                updateServiceInfo();
        }

        // Only an activity recording returned by the factory is installed; startRecording then
        // replaces any current recording, including a phone or microphone one.
        if (CallRecording.isEnabled(commonPreferences)) {

            if (FeatureFlags.isActivityRecordingEnabled(commonPreferences, true)) {
                ActivityCallRecording callRecording = ActivityRecordingFactory.getInstance(this).create(currentActivity);
                if (callRecording != null) {
                    startRecording(callRecording, -1);
                    // Reads call info from the active window right away instead of waiting for the
                    // next content change.
                    collectCallInfo(getRootInActiveWindow());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every node in the set is recycled at the end, including the one passed in, so callers must
     * not use it afterwards; tryGetCallInfo can add the nodes it obtains to the same set.
     */
    private void collectCallInfo(AccessibilityNodeInfo node) {
        if (node == null) return;

        HashSet<AccessibilityNodeInfo> nodes = new HashSet<>();
        nodes.add(node);


        if (currentRecording instanceof CallRecording) {
            CallRecording callRecording = (CallRecording) currentRecording;
            // Mirrors the checks in onAccessibilityEvent: activity recordings with no call info,
            // or phone recordings with no callee when reading phone call info is allowed.
            if ((callRecording instanceof ActivityCallRecording && callRecording.getCallInfo() == null) ||
                    (callRecording instanceof PhoneRecording && Permissions.shouldReadPhoneCallInfo() && callRecording.getCallInfo().callee == null)) {
                if (callRecording.tryGetCallInfo(node, nodes)) {
                    updateServiceInfo();
                }
            }
        }

        for (AccessibilityNodeInfo n : nodes) {
            n.recycle();
        }
    }

    // Window content events are requested only while call info still has to be read from the screen
    private void updateServiceInfo() {
        // The monitor may be null when this runs from onServiceConnected before onCreate has
        // finished setting it.
        boolean monitorActive = callStateMonitor != null && callStateMonitor.isActive(commonPreferences);
        boolean monitorNeedsContent = callStateMonitor != null && callStateMonitor.needsContentTracking();
        boolean activityCallInfoMissing = currentRecording instanceof ActivityCallRecording
                && !((ActivityCallRecording) currentRecording).callInfoIsGotten();
        boolean phoneCallInfoMissing = currentRecording instanceof PhoneRecording
                && !((PhoneRecording) currentRecording).callInfoIsGotten() && Permissions.shouldReadPhoneCallInfo();

        int eventTypes;
        // Window-state events are dropped only when nothing needs them; since the activity
        // recording flag defaults to true, they are usually kept.
        if (!phoneCallInfoMissing && !FeatureFlags.isActivityRecordingEnabled(commonPreferences, true) && !monitorActive)
            eventTypes = 0;
        else
            eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;

        int flags = 0;
        // On Android R and later interactive windows are always retrieved, which the window-type
        // check in onAccessibilityEvent depends on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            flags = AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;

        // Content-change events and view IDs are added only while call info or monitor tracking
        // needs screen content, limiting event volume otherwise.
        if (phoneCallInfoMissing || activityCallInfoMissing || monitorNeedsContent) {
            eventTypes |= AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
            flags |= AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                flags |= AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        }

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = eventTypes;
        info.flags = flags;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Sets the minimum interval of 100 ms between two delivered events of the same type.
        info.notificationTimeout = 100;
        setServiceInfo(info);
    }

    /**
     * Acts only on a recording that exists and has neither started nor is running, so a manual
     * start or an earlier auto start is not repeated.
     */
    private void autoStartRecording() {
        if (currentRecording != null && !currentRecording.inProgress() && !currentRecording.wasStarted()) {
            if (currentRecording instanceof CallRecording) {
                CommonPreferences prefs = currentRecording.getCommonPreferences();
                // With skipHeadsetCalls on, a call on a wired or Bluetooth headset is never
                // auto-started.
                if (prefs.getBoolean("skipHeadsetCalls", false) && (Permissions.isWiredHeadsetOn() || Permissions.isBluetoothHeadsetOn(this))) {
                    return;
                }
                CallInfo callInfo = ((CallRecording) currentRecording).getCallInfo();
                if (prefs.getBoolean("autorecord", true)) {
                    // With autorecord on, a missing callee still starts recording. Example: with
                    // autorecord off and callee null, nothing starts, because only callees in
                    // autorecordCallees are started.
                    if (callInfo == null || callInfo.callee == null || !Permissions.isCalleeInList(this, prefs, "excludedCallees", "excludedCalleesUnknown", currentRecording.getType(), callInfo.callee))
                        Permissions.startRecording(this, currentRecording, false, null);
                } else if (callInfo != null && callInfo.callee != null && Permissions.isCalleeInList(this, prefs, "autorecordCallees", "autorecordCalleesUnknown", currentRecording.getType(), callInfo.callee))
                    Permissions.startRecording(this, currentRecording, false, null);
            } else {
                // Recordings that are not call recordings, such as microphone ones, always start.
                Permissions.startRecording(this, currentRecording, false, null);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Each command first refreshes the foreground notification, then restarts the 2-second
        // stop check before dispatching the event.
        final String text = "onStartCommand - " + (intent == null ? null : intent.getStringExtra(EVENT)) + ". OnStartCommandId " + startId;
        log(text);

        updateForegroundNotification(-1, null, text);
        // Order matters: updateForegroundNotification removes pending stops, and scheduleShutdown
        // then posts a fresh one.
        scheduleShutdown(false, text, startId);

        if (intent != null) {

            String event = intent.getStringExtra(EVENT);
            if (event != null) {
                // set by the events after which the current recording gets started
                boolean startCurrentRecording = false;

                switch (event) {
                    case EVENT_PHONE_OUTGOING: {
                        if (CallRecording.isEnabled(commonPreferences)) {
                            // A new outgoing recording is made unless a PhoneRecording already
                            // exists; below Android P, an existing one that is not in progress is
                            // replaced. On P and later a repeated outgoing event is ignored.
                            if (!(currentRecording instanceof PhoneRecording) || (!currentRecording.inProgress() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)) {
                                String param = intent.getStringExtra("Param");
                                startRecording(new PhoneRecording(new CallInfo(CallInfo.CallDirection.Outgoing, param), this), startId);
                            }
                        }
                        break;
                    }

                    case EVENT_PHONE_IDLE: {
                        if (currentRecording instanceof PhoneRecording) {
                            // Release also schedules the shutdown, so the service can stop 2
                            // seconds after the call.
                            releaseRecording(startId);
                        }
                        break;
                    }

                    case EVENT_PHONE_CALL_BEGIN: {
                        if (currentRecording instanceof PhoneRecording) {
                            final PhoneRecording phoneRecording = (PhoneRecording) currentRecording;
                            startHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoStartRecording();
                                }
                            }, Math.max(phoneRecording.getAutoRecordingStartDelay(), 500));
                        }
                        break;
                    }

                    case EVENT_PHONE_NUMBER_UPDATE: {
                        String param = intent.getStringExtra("Param");
                        if (!TextUtils.isEmpty(param)) {
                            if (currentRecording instanceof PhoneRecording) {
                                PhoneRecording phoneRecording = (PhoneRecording) currentRecording;
                                CallInfo callInfo = phoneRecording.getCallInfo();
                                // Only a missing or empty callee is filled, so the number from the
                                // first event survives later updates.
                                if (callInfo == null || TextUtils.isEmpty(callInfo.callee)) {
                                    phoneRecording.updateCallee(param);
                                }
                            }
                        }
                        break;
                    }

                    case EVENT_PHONE_INCOMING: {
                        final String number = intent.getStringExtra("Param");
                        // The monitor gets the number after 500 ms, then checks the active
                        // window's root node, recomputing the subscription after each change.
                        if (callStateMonitor.isActive(commonPreferences)) {
                            startHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (callStateMonitor.handleIncoming(commonPreferences, number)) {
                                        updateServiceInfo();

                                        if (callStateMonitor.checkRootNode(getRootInActiveWindow()))
                                            updateServiceInfo();
                                    }
                                }
                            }, 500);
                        }

                        if (CallRecording.isEnabled(commonPreferences)) {
                            // An incoming call replaces a PhoneRecording only when it is not in
                            // progress; other recording kinds are replaced through startRecording.
                            boolean shouldCreate = !(currentRecording instanceof PhoneRecording) || !currentRecording.inProgress();
                            if (shouldCreate) {
                                startRecording(new PhoneRecording(new CallInfo(CallInfo.CallDirection.Incoming, number), this), startId);
                            }
                        }
                        break;
                    }

                    case EVENT_VOIP_STATE_UPDATE: {
                        // A fresh preferences instance picks up the changed VoIP settings before
                        // the subscription is recomputed.
                        commonPreferences = new CommonPreferences(this);
                        updateServiceInfo();
                        break;
                    }
                    case EVENT_CALL_EXTRA_DATA: {

                        String type = intent.getStringExtra("call_type");
                        String data = intent.getStringExtra("call_data_value");

                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(data)) {

                            // Only "phone" or a type known to ActivityRecordingFactory is
                            // accepted; other types are ignored.
                            if ("phone".equals(type) || ActivityRecordingFactory.getInstance(this).hasType(type)) {

                                // A matching current recording takes the data at once; otherwise
                                // it is stored under its type for startRecording to consume later.
                                // Example: data for type T while a recording of type U is current
                                // is stored, yet U is still asked to start.
                                if (currentRecording != null && currentRecording.getType().equals(type)) {
                                    currentRecording.setExternal(data);
                                } else {
                                    Map<String, String> externalData = new HashMap<String, String>();
                                    commonPreferences.getMap("externalData", externalData);
                                    externalData.put(type, data);
                                    commonPreferences.putMap("externalData", externalData);
                                }
                                startCurrentRecording = true;
                            }
                        }
                        break;
                    }
                    case EVENT_START_RECORDING: {
                        startCurrentRecording = true;
                        break;
                    }
                    case EVENT_MIC_RECORD: {

                        // Toggle: a current microphone recording is released, and any other state
                        // gets a new microphone recording.
                        if (!(currentRecording instanceof MicrophoneRecording))  {
                            final Recording recording = new MicrophoneRecording(this);
                            // When the microphone recording stops while still current, releasing
                            // it lets the delayed shutdown stop the service.
                            recording.addListener(new Recording.Listener() {
                                @Override
                                public void onStopped(Recording r, String file, Map<String, String> extras, boolean success) {
                                    if (r == currentRecording)  {
                                        releaseRecording(-1);
                                    }
                                }
                            });
                            // The start request is made only when startRecording accepted the
                            // recording; a failed start releases it again.
                            if (startRecording(recording, startId)) {
                                Permissions.startRecording(this, recording, true, new Recording.OnStartResult() {
                                    @Override
                                    public void onStartResult(boolean success) {
                                        if (!success)  {
                                            releaseRecording(startId);
                                        }
                                    }
                                });
                            }
                        } else {
                            releaseRecording(startId);
                        }
                        break;
                    }
                    case EVENT_STOP_RECORDING: {
                        // Stop does not release, so the recording stays current and its
                        // notification can offer the start action again.
                        if (currentRecording != null)
                            currentRecording.stop();

                        break;
                    }
                    case MANUAL_RECORD_CALLER:
                    case AUTO_RECORD_CALLER: {

                        if (currentRecording instanceof CallRecording) {
                            CallInfo callInfo = ((CallRecording) currentRecording).getCallInfo();
                            if (callInfo != null && !TextUtils.isEmpty(callInfo.callee)) {
                                String recordType = currentRecording.getType();
                                CommonPreferences prefs = currentRecording.getCommonPreferences();
                                boolean autoRecording = prefs.getBoolean("autorecord", true);
                                String prefName = autoRecording ? "excludedCallees" : "autorecordCallees";
                                // isAutoRecorded is autorecord XOR list membership. Example:
                                // autorecord on and the callee not in excludedCallees gives true.
                                boolean isAutoRecorded = autoRecording ^ Permissions.isCalleeInList(this, prefs, prefName, null, recordType, callInfo.callee);


                                final boolean needAutoRecord = AUTO_RECORD_CALLER.equals(event);
                                // Changes the list only when the requested state differs. With
                                // autorecord on and a manual request, autoRecording ^
                                // needAutoRecord is true, so the callee is added to
                                // excludedCallees.
                                if (isAutoRecorded != needAutoRecord) {

                                    Permissions.setCalleeInList(this,
                                            prefs, prefName, recordType, callInfo.callee, autoRecording ^ needAutoRecord);

                                    // Refreshes the notification so the status text and the toggle
                                    // label match the new list state.
                                    updateForegroundNotification(getRecordingStatusString(currentRecording), null, MANUAL_RECORD_CALLER);
                                    // A phone recording's callee is looked up as a contact and the
                                    // popup shows the contact's display name only when one is
                                    // found; other recordings show the callee as given.
                                    if (currentRecording instanceof PhoneRecording) {

                                        final AnyCallListenerService service = this;
                                        ContactInfo.lookup(service, callInfo.callee, new ContactInfo.ContactCallback() {
                                            @Override
                                            public void onContactFound(ContactInfo contact) {
                                                RecordingPopup.showForCallee(service, contact.displayName, needAutoRecord);
                                            }
                                        });
                                    } else {
                                        RecordingPopup.showForCallee(this, callInfo.callee, needAutoRecord);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case EVENT_SYNC_IN_APP_BILLING: {
                        PremiumManager.getInstance(this).syncPurchases();
                        break;
                    }
                    case EVENT_CANCEL_RECORDING: {
                        if (currentRecording != null)
                            releaseRecording(startId);

                        break;
                    }
                    case EVENT_NEED_HIDE_JUST_RECORDED_POPUP: {
                        overlay.hide();
                        break;
                    }
                }

                // Starts the recording that is current after the switch; the start result is not
                // used.
                if (startCurrentRecording && currentRecording != null) {
                    Permissions.startRecording(this, currentRecording, true, new Recording.OnStartResult() {
                        @Override
                        public void onStartResult(boolean success) {

                        }
                    });
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private static void sendServiceIntent(Context context, IntentSender.IntentExtrasWriter writer) {
        IntentSender.send(context, writer, AnyCallListenerService.class);
    }

    /**
     * Call recordings report the headset status when skipHeadsetCalls applies, otherwise auto or
     * manual. Example: autorecord off and the callee in autorecordCallees gives true XOR false,
     * the auto status; all other recordings get the microphone text.
     */
    private int getRecordingStatusString(Recording recording) {
        if (recording instanceof CallRecording) {
            CallRecording callRecording = (CallRecording) recording;
            CommonPreferences prefs = callRecording.getCommonPreferences();
            boolean autoRecording = prefs.getBoolean("autorecord", true);

            String prefName = autoRecording ? "excludedCallees" : "autorecordCallees";
            boolean isExcluded = Permissions.isCalleeInList(this, prefs, prefName, null, callRecording.getType(), callRecording.getCallInfo() == null ? null : callRecording.getCallInfo().callee);

            if (prefs.getBoolean("skipHeadsetCalls", false) && (Permissions.isWiredHeadsetOn() || Permissions.isBluetoothHeadsetOn(this)))
                return R.string.text_call_recording_manual_headset_status;

            return isExcluded ^ autoRecording ? R.string.text_call_recording_auto_status : R.string.text_call_recording_manual_status;
        }

        return R.string.text_mic_recording;
    }

    /**
     * -1 reuses the stored status and null reuses the stored builder; any other value replaces the
     * stored one. Any pending shutdown is cancelled, so the service stays up until
     * scheduleShutdown posts again.
     */
    private void updateForegroundNotification(int textResId, Permissions.NotificationBuilder notificationBuilder, String source) {
        if (textResId == -1)
            textResId = foregroundId;
        else
            foregroundId = textResId;

        if (notificationBuilder == null)
            notificationBuilder = foregroundBuilder;
        else
            foregroundBuilder = notificationBuilder;

        shutdownHandler.removeCallbacksAndMessages(null);

        log("setForeground - " + (textResId == -1 ? null : getString(textResId)) + ". Source: " + source);
        // Uses foreground id 56765, separate from the 56766 error notification.
        startForeground(56765,
                Permissions.createForegroundNotification(this, R.drawable.ic_app_n, R.string.app_name_short, textResId, false, notificationBuilder));
    }

    /**
     * With removePersistent, drops the stored builder and re-posts the plain notification only if
     * one was set; that refresh runs before the new post, because it clears shutdownHandler.
     */
    private void scheduleShutdown(boolean removePersistent, String source, int startId) {
        if (removePersistent) {
            boolean hadPersistent = foregroundBuilder != null;
            foregroundBuilder = null;
            if (hadPersistent) updateForegroundNotification(-1, null, "clearForeground");
        }
        log("clearForeground - initiating shutdown. Source: " + source + ". OnStartCommandId: " + startId);

        shutdownHandler.removeCallbacksAndMessages(null);
        // Replaces any pending stop with one 2000 ms later that acts only if currentRecording is
        // still null then; stopSelf with a start id does nothing if a newer start request arrived.
        shutdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentRecording == null) {
                    log("clearForeground - stopSelf. Source: " + source + ". OnStartCommandId: " + startId);
                    // Resetting foregroundId means the next session starts with no status text.
                    foregroundId = -1;
                    stopForeground(true);
                    stopSelf(startId);
                }
            }
        }, 2000);
    }

    /**
     * Captures the recording, its preferences and the creation time once, so it keeps describing
     * that recording and measures its age from construction.
     */
    private class ForegroundNotification implements Permissions.NotificationBuilder {

        final Recording recording = currentRecording;
        final CommonPreferences preferences = currentRecording.getCommonPreferences();
        final long startTime = System.currentTimeMillis();

        @Override
        public void buildNotification(NotificationCompat.Builder builder, int baseTextResId) {

            int statusResId;

            Context context = AnyCallListenerService.this;

            // Not running: waiting text, a Start action and the app icon; running: a Stop action
            // and a progress icon. Both use request code 0 and differ only in extras, so
            // FLAG_UPDATE_CURRENT replaces the extras of one shared PendingIntent.
            if (!recording.inProgress()) {
                statusResId = R.string.text_waiting_recording;

                Intent intent = new Intent(context, AnyCallListenerService.class);
                intent.putExtra(EVENT, EVENT_START_RECORDING);

                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(new NotificationCompat.Action(0, context.getString(R.string.btn_start_recording), pendingIntent));
                builder.setSmallIcon(R.drawable.ic_app_n);
            } else {
                statusResId = R.string.text_is_recording;

                Intent intent = new Intent(context, AnyCallListenerService.class);
                intent.putExtra(EVENT, EVENT_STOP_RECORDING);

                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(new NotificationCompat.Action(0, context.getString(R.string.btn_stop_recording), pendingIntent));
                builder.setSmallIcon(R.drawable.ic_statusbar_progress);
            }

            // The callee toggle appears only for call recordings with a known callee, and it uses
            // request code 1 so it does not overwrite the start or stop PendingIntent.
            if (recording instanceof CallRecording) {
                CallInfo callInfo = ((CallRecording) recording).getCallInfo();
                if (callInfo != null) {
                    if (!TextUtils.isEmpty(callInfo.callee)) {
                        boolean autoRecording = preferences.getBoolean("autorecord", true);
                        String prefName = autoRecording ? "excludedCallees" : "autorecordCallees";
                        boolean isExcluded = Permissions.isCalleeInList(context, preferences, prefName, null, recording.getType(), callInfo.callee);

                        Intent intent = new Intent(context, AnyCallListenerService.class);
                        // A callee that is recorded automatically is offered the manual action,
                        // and the reverse.
                        boolean isAutoRecorded = isExcluded ^ autoRecording;
                        intent.putExtra(EVENT, isAutoRecorded ? MANUAL_RECORD_CALLER : AUTO_RECORD_CALLER);
                        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.addAction(new NotificationCompat.Action(0,
                                context.getString(isAutoRecorded ? R.string.btn_manualrecord_caller : R.string.btn_autorecord_caller), pendingIntent));
                    }
                }
            }

            // A base text without a final "." or "。" gets a period. Example: base "App" and status
            // "Recording" give "App. Recording".
            String baseText = baseTextResId == -1 ? "" : context.getString(baseTextResId);
            String statusText = context.getString(statusResId);

            if (!baseText.isEmpty() && !baseText.endsWith(".") && !baseText.endsWith("。"))
                baseText += ".";

            String contentText = String.format(Locale.getDefault(), "%s %s", baseText, statusText);
            builder.setContentText(contentText);

            // Text longer than 40 characters uses BigTextStyle so the whole line can be expanded.
            if (contentText.length() > 40) {
                NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                notificationStyle.bigText(contentText);
                builder.setStyle(notificationStyle);
            }

            // For the first 500 ms after construction, non-phone recordings get high priority on
            // the started channel. Example: a rebuild at 300 ms uses that channel, one at 800 ms
            // uses default priority on the ongoing channel.
            boolean isJustStarted = System.currentTimeMillis() - startTime < 500;
            builder.setPriority(!isJustStarted || recording instanceof PhoneRecording ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_HIGH);
            builder.setChannelId(isJustStarted && !(recording instanceof PhoneRecording) ? Permissions.getStartedChannelId(context) : Permissions.getOngoingChannelId(context));
            // The timestamp stays at the recording's start across rebuilds, and sound and
            // vibration are turned off for every update.
            builder.setWhen(startTime);
            builder.setSound(null);
            builder.setVibrate(new long[0]);
        }
    }

    private void log(String text) {
    }
}
