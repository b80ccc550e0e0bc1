package com.evrevia.acr.service.recordings;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.service.CallInfo;

/** A phone call; its number comes from the phone-state broadcasts or the dialer's screen. */
public class PhoneRecording extends CallRecording {
    public PhoneRecording(CallInfo callInfo, Context context) {
        super(context, callInfo);
    }

    @Override
    public String getType() {
        return "phone";
    }

    public void updateCallee(String number) {
        setCallee(number);
    }

    /**
     * A text on the call screen that is a phone number once its separators are taken out; the
     * call timer ("00:12") is none.
     */
    @Override
    String readCallee(AccessibilityNodeInfo node) {
        CharSequence text = node.getText();
        if (text == null || text.toString().contains(":")) return null;
        String number = PhoneNumberUtils.stripSeparators(text.toString());
        return number.length() > 2 && PhoneNumberUtils.isGlobalPhoneNumber(number) ? number : null;
    }

    /**
     * With "qForceInCommMode" set, Android 10 and later record the call in in-communication audio
     * mode, which start() sets; this puts the normal mode back and is harmless to repeat.
     */
    public static void turnOffQForceInCommMode(Context context, CommonPreferences prefs) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (prefs.getBoolean("qForceInCommMode", false) && manager.getMode() == AudioManager.MODE_IN_COMMUNICATION)
            manager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public boolean start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getCommonPreferences().getBoolean("qForceInCommMode", false))
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
        return super.start();
    }
}
