package com.evrevia.acr.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class IntentSender {
    public interface IntentExtrasWriter {
        void write(Intent intent);
    }

    /** Starts the service with the written extras; from Android 8 as a foreground service. */
    public static void send(Context context, IntentExtrasWriter writer, Class<?> service) {
        Intent intent = new Intent(context, service);
        writer.write(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }
}
