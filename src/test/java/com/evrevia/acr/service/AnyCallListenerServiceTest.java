/*
 * Drives AnyCallListenerService under Robolectric as the system would. Broadcasts go out through
 * the application, any service starts they cause are collected and handed to onStartCommand with
 * increasing start ids, and the main looper is idled so posted work runs. Tests then check the
 * foreground notification's action titles, the extras saved for a finished recording, preferences,
 * toasts and windows. tearDown sends an idle phone state so that a call a test leaves open is
 * ended. saved() polls because a recording's extras are written in the background.
 */
package com.evrevia.acr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.database.RecordingDatabase;
import com.evrevia.acr.service.overlay.OverlayController;
import com.evrevia.acr.utils.FileNameUtils;

import app.billing.PremiumManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The recording service as the host starts it, fed by the phone's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AnyCallListenerServiceTest {
    Application app;
    AnyCallListenerService service;
    CommonPreferences prefs;
    /**
     * Counter for onStartCommand, incremented for every delivered or pressed intent so that each
     * start gets a new id.
     */
    int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only RECORD_AUDIO is granted here. Other permissions stay at Robolectric's default.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        prefs = new CommonPreferences(app);
        service = Robolectric.buildService(AnyCallListenerService.class).create().get();
    }

    @After
    public void tearDown() {
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** Hands every service start the app made to the service, then runs what is due. */
    void deliver() {
        Intent intent;
        // Drains the queue until it returns null, so every start made by one broadcast is
        // delivered, in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            service.onStartCommand(intent, 0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void broadcast(Intent intent) {
        // Idling first runs work already posted before the broadcast. Idling afterwards runs the
        // receivers, whose service starts deliver() then hands over.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        deliver();
    }

    void phone(String state, String number) {
        // number is null for the states that carry no number, which is how most calls here send
        // OFFHOOK and IDLE.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    void wait(int ms) {
        // Moves the looper's clock forward by ms and runs the delayed tasks that fall due. For
        // example, wait(600) after OFFHOOK is what lets the notification switch to "Stop" in the
        // tests below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Notification foreground() {
        return shadowOf(service).getLastForegroundNotification();
    }

    static List<String> actions(Notification n) {
        List<String> titles = new ArrayList<>();
        // A notification without actions yields an empty list, so it compares equal to List.of().
        if (n.actions != null)
            for (Notification.Action a : n.actions) titles.add(a.title.toString());
        return titles;
    }

    /** Presses a notification button: its intent goes to the service. */
    void press(Notification n, String title) {
        // Every action whose title matches is fired, while a title with no match does nothing. The
        // saved intent goes straight to onStartCommand.
        for (Notification.Action a : n.actions)
            if (a.title.toString().equals(title))
                service.onStartCommand(shadowOf(a.actionIntent).getSavedIntent(), 0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The extras saved for the one finished recording, once the background save is done. */
    Map<String, String> saved(String type) throws InterruptedException {
        // Exactly one file whose name begins with the type ("phone", "mic" and so on) must be in
        // files/recordings. Otherwise the assertion fails.
        File[] files = new File(app.getFilesDir(), "recordings").listFiles((d, name) -> name.startsWith(type));
        assertEquals(1, files.length);
        Map<String, String> extras = null;
        // Up to 200 rounds of 10 ms (about 2 s) until the database returns non-empty extras for
        // that file's base name.
        for (int i = 0; i < 200 && (extras == null || extras.isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            extras = RecordingDatabase.getRecordingInfo(app, FileNameUtils.getBaseName(files[0].getPath())).getExtras();
        }
        // The extra 50 ms and idle give the rest of the background save time to finish before the
        // test reads preferences or deletes files.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return extras;
    }

    /** A fresh PremiumManager on this test's application. */
    PremiumManager premium() throws Exception {
        // Clears the singleton by reflection, so the manager is built on this test's application.
        Field instance = PremiumManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return PremiumManager.getInstance(app);
    }

    /**
     * An incoming call from ringing to idle is offered, recorded after the delay, saved with its
     * number and direction, queued for backup and cloud sync, followed by the just-recorded popup,
     * and ends with the service stopping itself.
     */
    @Test
    public void incomingCallIsRecordedSavedAndBackedUp() throws Exception {
        // The approval and the yearly purchase come before the call, so the user is premium while
        // it is recorded. The activity is null and the callback ignores its result.
        BillingClient.approveNextPurchase();
        premium().purchase(null, "premium_sub_12b_1y", new PremiumManager.PremiumCallback() {
            public void onSuccess() {
            }

            public void onError(String message) {
            }
        });
        // Overlay permission is granted, so the popup checked after the call can be shown.
        ShadowSettings.setCanDrawOverlays(true);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(List.of("Start", "Record on request"), actions(foreground()));

        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Recording begins only after a delay. Once 600 ms have passed, the first button has
        // turned from Start to Stop.
        wait(600);
        assertEquals(List.of("Stop", "Record on request"), actions(foreground()));

        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        Map<String, String> extras = saved("phone");
        assertEquals("5551234", extras.get("callee"));
        assertEquals("Incoming", extras.get("direction"));
        // The pending backup list names the new file, which starts with "phone-", and the sync
        // request time is stored as a positive value.
        assertTrue(prefs.getString("backupPending", "").contains("phone-"));
        assertTrue(prefs.getLong("cloudSyncRequested", 0) > 0);
        assertTrue(OverlayController.isJustRecordedPopupShown(app));
        // About two seconds after the last call ends, the service stops itself.
        wait(2100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * An outgoing call whose number is missing takes the first number a later OFFHOOK brings and
     * keeps it against any further number.
     */
    @Test
    public void outgoingCallTakesALaterNumberOnlyWhenMissing() throws Exception {
        // The outgoing-call broadcast comes first and no RINGING follows, which is why the saved
        // direction below is Outgoing.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, (String) null));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // With no number known yet, only Start is offered, without a callee button.
        assertEquals(List.of("Start"), actions(foreground()));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550001");
        wait(600);
        assertEquals(List.of("Stop", "Record on request"), actions(foreground()));
        // A different number on a later OFFHOOK does not replace 5550001, as the saved callee
        // shows.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5559999");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        Map<String, String> extras = saved("phone");
        assertEquals("5550001", extras.get("callee"));
        assertEquals("Outgoing", extras.get("direction"));
    }

    /**
     * Rings, answers, then waits 600 ms, so a call that starts by itself is already recording when
     * the buttons are checked.
     */
    void call(String number) {
        phone(TelephonyManager.EXTRA_STATE_RINGING, number);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        wait(600);
    }

    @Test
    public void autorecordRulesDecideWhetherACallStartsByItself() {
        // With autorecord off, a call is not started, and the callee button offers "Always
        // record".
        prefs.putBoolean("autorecord", false);
        call("5551111");
        assertEquals(List.of("Start", "Always record"), actions(foreground()));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        // Listing the callee in autorecordCallees starts the call even though autorecord is off.
        com.evrevia.acr.utils.Permissions.setCalleeInList(app, prefs, "autorecordCallees", "phone", "5552222", true);
        call("5552222");
        assertEquals(List.of("Stop", "Record on request"), actions(foreground()));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        prefs.putBoolean("autorecord", true);
        // With autorecord on, a callee in excludedCallees is not started.
        com.evrevia.acr.utils.Permissions.setCalleeInList(app, prefs, "excludedCallees", "phone", "5553333", true);
        call("5553333");
        assertEquals(List.of("Start", "Always record"), actions(foreground()));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        // With skipHeadsetCalls on and a wired headset on, the call is not started, although the
        // callee is not excluded. The notification text gives the reason.
        prefs.putBoolean("skipHeadsetCalls", true);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        call("5554444");
        assertEquals(List.of("Start", "Record on request"), actions(foreground()));
        assertTrue(foreground().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("A headset is on"));
    }

    /**
     * "Record on request" adds the callee to excludedCallees, shows a toast and switches the
     * button to "Always record", and pressing that removes the callee again.
     */
    @Test
    public void calleeButtonsMoveTheCalleeBetweenLists() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        press(foreground(), "Record on request");
        assertTrue(com.evrevia.acr.utils.Permissions.isCalleeInList(app, prefs, "excludedCallees", null, "phone", "5551234"));
        assertEquals("Calls with 5551234 will be recorded on request", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Start", "Always record"), actions(foreground()));

        press(foreground(), "Always record");
        assertFalse(com.evrevia.acr.utils.Permissions.isCalleeInList(app, prefs, "excludedCallees", null, "phone", "5551234"));
        assertEquals("Calls with 5551234 will be recorded automatically", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void micRecordToggles() throws Exception {
        // The first sendMicRecord starts a recording, so only Stop is shown. The second stops it
        // and saves a recording of type "mic", after which the service stops itself.
        AnyCallListenerService.sendMicRecord(app);
        deliver();
        assertEquals(List.of("Stop"), actions(foreground()));
        AnyCallListenerService.sendMicRecord(app);
        deliver();
        assertEquals("mic", saved("mic").get("type"));
        wait(2100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Start and Stop pressed during one call record and save only the span between them, then
     * return the buttons to Start. Cancelling with no recording running lets the service stop
     * itself.
     */
    @Test
    public void startStopAndCancelActOnTheCurrentRecording() throws Exception {
        prefs.putBoolean("autorecord", false);
        call("5551234");
        press(foreground(), "Start");
        assertEquals(List.of("Stop", "Always record"), actions(foreground()));
        press(foreground(), "Stop");
        assertEquals(List.of("Start", "Always record"), actions(foreground()));
        assertEquals("5551234", saved("phone").get("callee"));

        AnyCallListenerService.sendCancelRecording(app);
        deliver();
        wait(2100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    Intent external(String type, String value) {
        // The broadcast is explicit to this package and carries the recording type and the value
        // to attach.
        return new Intent("com.evrevia.acr.action_call_external_data").setPackage(app.getPackageName())
                .putExtra("call_type", type).putExtra("call_data_value", value);
    }

    /**
     * External data is attached to the type it names. Data for "phone" sent during a mic recording
     * waits in the externalData preference until a phone call rings, while data that arrives
     * during ringing also starts the recording.
     */
    @Test
    public void externalDataGoesToItsRecordingType() throws Exception {
        prefs.putBoolean("autorecord", false);
        AnyCallListenerService.sendMicRecord(app);
        deliver();
        broadcast(external("phone", "crm-42"));
        assertTrue(prefs.getString("externalData", "").contains("crm-42"));
        AnyCallListenerService.sendCancelRecording(app);
        deliver();

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // The next ringing call has taken the value out of the preference, and the saved phone
        // recording carries it as "external".
        assertFalse(prefs.getString("externalData", "").contains("crm-42"));
        press(foreground(), "Start");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("crm-42", saved("phone").get("external"));
        // The files are removed so that the next saved("phone") again finds exactly one.
        for (File f : new File(app.getFilesDir(), "recordings").listFiles()) assertTrue(f.delete());

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        broadcast(external("phone", "crm-43"));
        // Even with autorecord off, the external data that arrived while ringing leaves the call
        // recording, with Stop shown.
        assertEquals(List.of("Stop", "Always record"), actions(foreground()));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("crm-43", saved("phone").get("external"));
    }

    @Test
    public void recordingErrorShowsANotificationThatOkCancels() throws Exception {
        // A plain file now takes the "recordings" path, so recording fails and the error
        // notification with id 56766 is posted.
        assertTrue(new File(app.getFilesDir(), "recordings").createNewFile());
        call("5551234");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification error = shadowOf(manager).getNotification(56766);
        assertEquals(List.of("Contact us", "OK"), actions(error));
        // Broadcasting the OK action's saved intent removes that notification.
        broadcast(shadowOf(error.actions[1].actionIntent).getSavedIntent());
        assertNull(shadowOf(manager).getNotification(56766));
    }

    /**
     * A VoIP app's call screen, seen through an accessibility event, creates a recording whose
     * callee is read from the window's name node, unless that app is listed in servicesToSkip.
     */
    @Test
    public void voipCallScreenCreatesAnActivityRecording() throws Exception {
        // The activity is registered with the package manager, so the device reports it as
        // installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.voipcalling.VoipActivityV2"));
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo name = AccessibilityNodeInfo.obtain();
        name.setViewIdResourceName("com.whatsapp:id/name");
        name.setText("Alice");
        shadowOf(root).addChild(name);
        // The service reads the active window's root, whose child node with the name id carries
        // the callee text.
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.whatsapp");
        event.setClassName("com.whatsapp.voipcalling.VoipActivityV2");

        // While servicesToSkip names the app, the event is ignored, and no notification actions
        // appear.
        prefs.putString("servicesToSkip", "whatsapp");
        service.onAccessibilityEvent(event);
        assertEquals(List.of(), actions(foreground()));

        prefs.putString("servicesToSkip", "");
        service.onAccessibilityEvent(event);
        // After 1400 ms the call is offered with Start, and after 100 ms more it is recording.
        wait(1400);
        assertEquals(List.of("Start", "Record on request"), actions(foreground()));
        wait(100);
        assertEquals(List.of("Stop", "Record on request"), actions(foreground()));
        AnyCallListenerService.sendCancelRecording(app);
        deliver();
        // The saved recording's type prefix comes from the app, and its callee from the name node.
        assertEquals("Alice", saved("whatsapp").get("callee"));
    }

    @Test
    public void overlayModeShowsTheWidgetAndThePopupHides() {
        // In Overlay mode, a mic recording adds exactly one window view showing "Recording.", and
        // sendNeedHideJustRecordedPopup hides a popup shown beforehand.
        RecordingMode.Overlay.applyTo(prefs);
        ShadowSettings.setCanDrawOverlays(true);
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        AnyCallListenerService.sendMicRecord(app);
        deliver();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        assertEquals(1, views.size());
        assertEquals("Recording.", ((TextView) views.get(0)).getText().toString());

        new OverlayController(app).showJustRecordedPopup("/x/mic-1.m4a");
        AnyCallListenerService.sendNeedHideJustRecordedPopup(app);
        deliver();
        assertFalse(OverlayController.isJustRecordedPopupShown(app));
    }

    @Test
    public void syncInAppBillingReadsPurchasesAgain() throws Exception {
        PremiumManager premium = premium();
        // Idling first lets the manager finish its start-up before the purchase below is made.
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.approveNextPurchase();
        // The purchase goes through a separate BillingClient, so the manager does not see it until
        // sendSyncInAppBilling makes it read the purchases again.
        new BillingClient(app).launchBillingFlow(null, "premium_sub_12b_1y", (error, skus) -> {
        });
        assertFalse(premium.isPremium());
        AnyCallListenerService.sendSyncInAppBilling(app);
        deliver();
        assertTrue(premium.isPremium());
    }

    @Test
    public void migrateSettingsRunsItsStepsOnce() {
        // From settings version 300, hideWidgetIfAutorecord set to true turns on hideWidget and
        // gives Notification mode.
        prefs.putBoolean("hideWidgetIfAutorecord", true);
        AnyCallListenerService.migrateSettings(app, prefs, true, 300);
        assertTrue(prefs.getBoolean("hideWidget", false));
        assertEquals(RecordingMode.Notification, RecordingMode.fromPreferences(prefs));

        // From version 100, with hideWidget reset, hideWidget stays false and the mode becomes
        // Overlay.
        prefs.putBoolean("hideWidget", false);
        AnyCallListenerService.migrateSettings(app, prefs, true, 100);
        assertFalse(prefs.getBoolean("hideWidget", false));
        assertEquals(RecordingMode.Overlay, RecordingMode.fromPreferences(prefs));
    }

    @Test
    public void accessibilityServiceIsFoundInTheEnabledList() {
        ContentResolver resolver = app.getContentResolver();
        // Entries are separated by ':'. This app's entry is found even with its package in upper
        // case, but only while ACCESSIBILITY_ENABLED is 1, and not once the entry is gone from the
        // list.
        String list = "org.other/.Reader:COM.EVREVIA.ACR/com.evrevia.acr.service.AnyCallListenerService";
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, list);
        assertFalse(AnyCallListenerService.isAccessibilityServiceEnabled(app));
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(AnyCallListenerService.isAccessibilityServiceEnabled(app));
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "org.other/.Reader");
        assertFalse(AnyCallListenerService.isAccessibilityServiceEnabled(app));
    }
}
