/*
 * Passes one broadcast action, com.evrevia.acr.action_call_external_data, to
 * AnyCallListenerService.sendCallExtraData along with the received context and intent. Broadcasts
 * with any other action are ignored.
 */
package com.evrevia.acr.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnCallExternalData extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.evrevia.acr.action_call_external_data".equals(intent.getAction()))
            AnyCallListenerService.sendCallExtraData(context, intent);
    }
}
