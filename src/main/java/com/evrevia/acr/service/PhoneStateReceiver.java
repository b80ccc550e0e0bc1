package com.evrevia.acr.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Turns the phone's call broadcasts into service events. Ringing from idle (or after a
 * NEW_OUTGOING_CALL that never went off-hook) is an incoming call, off-hook from idle (or after
 * NEW_OUTGOING_CALL) an outgoing one; a number that comes with a
 * later state is an update.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    /** The last call state seen in this process. */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    /** Set by NEW_OUTGOING_CALL, which comes before the phone goes off-hook. */
    private static final String DIALING = "DIALING";

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            AnyCallListenerService.sendPhoneOutgoing(context, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            lastState = DIALING;
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (state == null) return;
        String last = lastState;
        lastState = state;
        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            AnyCallListenerService.sendPhoneIdle(context);
            return;
        }
        if (last.equals(TelephonyManager.EXTRA_STATE_IDLE) || (last.equals(DIALING) && state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                AnyCallListenerService.sendPhoneIncoming(context, number);
            else
                AnyCallListenerService.sendPhoneOutgoing(context, number);
        } else if (!TextUtils.isEmpty(number)) {
            AnyCallListenerService.sendPhoneNumberUpdate(context, number);
        }
        if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && !last.equals(state))
            AnyCallListenerService.sendPhoneCallBegin(context);
    }
}
