/*
 * On some devices, prompts the user to enable Wi-Fi calling by opening the manufacturer's call
 * settings screen, and records in CommonPreferences that the prompt was handled. onStart checks
 * the prompt condition each time and moves on when it is false, which also covers returning from
 * the settings screen after pressing continue.
 */
package com.evrevia.acr.ui.activities.tutorial;

import app.AppConfig;
import com.evrevia.acr.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.evrevia.acr.database.CommonPreferences;

import com.evrevia.acr.ui.activities.BaseActivity;
import com.evrevia.acr.navigation.Navigator;
import utils.DeviceUtils;

public class TutorialWiFiCalling extends BaseActivity {

    private static final ComponentName samsungCallSettings = new ComponentName("com.samsung.android.app.telephonyui",
            "com.samsung.android.app.telephonyui.callsettings.ui.preference.CallSettingsActivity");
    private CommonPreferences database;

    /**
     * Applies only on Android 10 or newer from one manufacturer. When the app config has no call
     * settings, the prompt is marked done for good and skipped; otherwise it shows while the
     * settings screen exists and the prompt is not yet done.
     */
    public static boolean shouldShowWifiCallingPrompt(Context context, CommonPreferences database) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (!AppConfig.hasCallSettings(context)) {
                database.putBoolean("tutorialWiFiCallingDone", true);
                return false;
            }
            return DeviceUtils.isComponentAvailable(context, samsungCallSettings) && !database.getBoolean("tutorialWiFiCallingDone", false);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifiCallingLayout);
        database = new CommonPreferences(this);
        final Activity activity = this;

        final View continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked done before launching, so when the user comes back onStart finds the
                // prompt handled and moves on.
                database.putBoolean("tutorialWiFiCallingDone", true);
                try {
                    final Intent intent = new Intent();
                    intent.setComponent(samsungCallSettings);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // If the settings screen cannot be launched, the flow moves on right away.
                    Navigator.showNext(activity);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!shouldShowWifiCallingPrompt(this, database)) {
            Navigator.showNext(this);
        }
    }
}
