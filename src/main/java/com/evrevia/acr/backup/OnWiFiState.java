package com.evrevia.acr.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Registered by the service: a Wi-Fi change lets the waiting backups go. */
public class OnWiFiState extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BackupService.flush(context);
    }
}
