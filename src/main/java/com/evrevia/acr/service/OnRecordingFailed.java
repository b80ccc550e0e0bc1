/*
 * Handles both actions of the recording-error notification in one receiver. Each action cancels
 * the notification whose id the intent carries, with 0 if none is given. The contact-us action
 * also opens a mail composer with the failed file's name in the subject.
 */
package com.evrevia.acr.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrevia.acr.R;

/** The recording-error notification's actions: OK dismisses it, Contact us also opens a mail. */
public class OnRecordingFailed extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("notification_id", 0));
        if ("com.evrevia.acr.contact_us".equals(intent.getAction())) {
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.contact_us_email)));
            mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.text_error_audiorecord) + ": " + intent.getStringExtra("recording_file_name"));
            // NEW_TASK is needed because a receiver's context is not an activity.
            mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // startActivity throws ActivityNotFoundException, a RuntimeException, when no app
            // handles mailto. Catching it keeps the receiver from crashing.
            try {
                context.startActivity(mail);
            } catch (RuntimeException ignored) {
            }
        }
    }
}
