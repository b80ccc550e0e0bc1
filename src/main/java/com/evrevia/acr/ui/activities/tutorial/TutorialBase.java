/*
 * Shared base for the tutorial and premium screens. It builds the intents that open them and
 * offers two dialog helpers whose callbacks still run when the dialog cannot be shown. In onCreate
 * it runs a process-wide initializer once and reads the launch mode and offer flag from the
 * intent. Subclasses read those values through getMode, getModeName and isOfferEnabled, which hold
 * their defaults (mode 0, no offer) until super.onCreate has run.
 */
package com.evrevia.acr.ui.activities.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.evrevia.acr.R;
import com.evrevia.acr.ui.activities.BaseActivity;
import app.billing.PremiumManager;
import startup.AppInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TutorialBase extends BaseActivity {

    /**
     * Static, so it is shared by every instance of every subclass; the first onCreate flips it to
     * true and later ones skip initialization.
     */
    private static AtomicBoolean sdkInitialized = new AtomicBoolean(false);
    /**
     * Launch mode; 0 is the plain tutorial flow, and subclasses branch on it to choose between
     * moving to the next screen and finishing.
     */
    private int mode = 0;
    private boolean offerFlag = false;

    /**
     * Builds the same "mode" and "offer" extras as startInternal but returns the intent instead of
     * starting it, and always targets TutorialPremiumMain.
     */
    public static Intent createPremiumMainIntent(Context context, int mode, boolean offer) {
        final Intent intent = new Intent(context, TutorialPremiumMain.class);
        intent.putExtra("mode", mode);
        intent.putExtra("offer", offer);
        return intent;
    }

    public static void start(Activity caller, int mode) {
        startWithClass(caller, mode, null);
    }

    public static void startWithClass(Activity caller, int mode, Class targetClass) {
        startInternal(caller, mode, targetClass, false);
    }

    private static void startInternal(Activity caller, int mode, Class targetClass, boolean offer) {
        // A null target falls back to TutorialPremiumMain, which is how start and startWithOffer
        // reach it.
        final Intent intent = new Intent(caller, targetClass != null ? targetClass : TutorialPremiumMain.class);
        intent.putExtra("mode", mode);
        intent.putExtra("offer", offer);
        caller.startActivity(intent);
    }

    public static void startWithOffer(Activity caller, int mode, boolean offer) {
        startInternal(caller, mode, null, offer);
    }

    public static void showErrorDialog(Context context, String message, final Runnable onOkClicked) {
        // The callback is not run on this path, so callers that continue their flow from
        // onOkClicked stay where they are when the message is null or empty.
        if (message == null || message.isEmpty()) {
            return; // skip empty errors
        }
        try {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onOkClicked != null) {
                                onOkClicked.run();
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        } catch(Exception e) {
            // If building or showing the dialog throws, the callback runs at once so the caller's
            // flow still advances.
            if (onOkClicked != null) {
                onOkClicked.run();
            }
        }
    }

    /**
     * onClose runs on any dismissal, since the OK button has no listener of its own and simply
     * dismisses the dialog; as with showErrorDialog, it also runs at once if showing fails.
     */
    public static void showInfoDialog(Context context, final Runnable onClose) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.infoMessage)
                    .setPositiveButton(R.string.okButton, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (onClose != null) onClose.run();
                        }
                    })
                    .show();
        } catch(Exception e) {
            if (onClose != null) {
                onClose.run();
            }
        }
    }

    protected String getModeName() {
        // Maps the numeric mode to a label; e.g. mode 3, set for deep links in onCreate, gives
        // "deeplink", and any value outside 0 to 4 gives "unknown".
        switch(getMode()) {
            case 0: return "tutorial";
            case 1: return "ondemand";
            case 2: return "promo";
            case 3: return "deeplink";
            case 4: return "push";
        }
        return "unknown";
    }

    protected boolean isOfferEnabled() {
        return offerFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One-time initialization
        synchronized (TutorialBase.class) {
            // getAndSet returns the old value, so only the call that flips it from false to true
            // runs the initializer; the class lock keeps that check and the initializer together.
            if (!sdkInitialized.getAndSet(true)) {
                Context context = getApplicationContext();
                // Falls back to the activity itself if no application context is available.
                if (context == null) {
                    context = this;
                }
                AppInitializer.initialize(context, false);
            }
        }

        final Intent intent = getIntent();
        if (intent != null) {
            final String intentData = intent.getDataString();
            // A data URI with either of these prefixes overrides any "mode" extra and forces
            // deep-link mode 3; otherwise the extra is used, defaulting to 0.
            if (intentData != null && (intentData.startsWith("https://deeplinks.example/") || intentData.startsWith("talkeracr://premiumpromo"))) {
                mode = 3;
            } else {
                mode = intent.getIntExtra("mode", 0);
            }
            // Read for deep links too, defaulting to false.
            offerFlag = intent.getBooleanExtra("offer", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so PremiumManager.resume is called each time
        // any subclass comes back to the foreground.
        PremiumManager.getInstance(this).resume();
    }

    protected int getMode() {
        return mode;
    }
}
