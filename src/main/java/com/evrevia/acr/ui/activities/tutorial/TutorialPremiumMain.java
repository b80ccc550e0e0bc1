/*
 * Shows the premium screen of the tutorial, picking a screen implementation from the app config
 * and handing it a host object that reaches back into this activity. Every exit goes through
 * completeStep, which opens the next tutorial screen in mode 0 or finishes otherwise, then may
 * open the premium offer. The activity registers itself as the PremiumManager callback in onCreate
 * and clears it in onDestroy. It also passes an activation token from the launch intent to
 * PremiumManager.
 */
package com.evrevia.acr.ui.activities.tutorial;

import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.AppConfig;
import app.billing.PremiumManager;
import app.billing.SubscriptionManager;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.navigation.Navigator;
import screens.TutorialScreen;
import screens.TutorialScreenOndemand;
import screens.TutorialScreenStandard;
import screens.TutorialScreenType2;
import screens.TutorialScreenType3;
import utils.ConfigHelper;

public class TutorialPremiumMain extends TutorialBase implements SubscriptionManager.SubscriptionListener {

    private TutorialScreen screen;
    private CommonPreferences database;

    /**
     * Mode 0 means the tutorial flow, so the next tutorial screen opens; any other mode finishes
     * this activity, and the offer check runs after either branch.
     */
    private void completeStep() {
        if (getMode() == 0) {
            Navigator.showNext(this);
        } else {
            finish();
        }
        showOfferIfNeeded();
    }

    private void showOfferIfNeeded() {
        if (!isOfferEnabled()) {
            return;
        }

        // The stored deadline is reset to 0 first, so the time check inside shouldShowOffer always
        // passes here. The offer therefore opens whenever the user is not premium and an offer
        // config exists, and the offer screen starts a fresh countdown.
        TutorialPremiumOffer.clearOfferExpiration(database);

        if (!TutorialPremiumOffer.shouldShowOffer(this,database)) {
            return;
        }
        // Forwards the current mode so the offer screen makes the same next-or-finish choice; the
        // offer flag is not forwarded, so it is false there.
        TutorialBase.startWithClass(this, getMode(), TutorialPremiumOffer.class);
    }

    private void handleActivationLink(Intent intent) {
        if (intent == null) {
            return;
        }

        final Uri intentData = intent.getData();

        if (intentData == null) {
            return;
        }

        final String scheme = intentData.getScheme();
        if (scheme == null) {
            return;
        }
        final String host = intentData.getHost();
        if (host == null) {
            return;
        }

        // Only a URI with scheme talkeracr, host activation and a non-empty userToken query
        // parameter reaches PremiumManager.activate; anything else is ignored.
        if (scheme.equalsIgnoreCase("talkeracr")) {
            if (host.equalsIgnoreCase("activation")) {

                final String token = intentData.getQueryParameter("userToken");
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                PremiumManager.getInstance(this).activate(token);
                return;
            }
        }
    }

    public static boolean isNotPremium(Context context) {
        return !PremiumManager.getInstance(context).isPremium();
    }

    @Override
    public void onResult(boolean success, String message) {
        if (message != null) {
            TutorialBase.showErrorDialog(this, message, null);
        } else if (success) {
            TutorialBase.showInfoDialog(this, new Runnable() {
                @Override
                public void run() {
                    completeStep();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the offer may still be opened in place of this screen.
        super.onBackPressed();
        showOfferIfNeeded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new CommonPreferences(this);

        // With no config entry, or when its name and version resolve to index -1, the step
        // completes at once and no content view is set.
        final AppConfig.ConfigEntry config = AppConfig.getEntry(this);
        if (config == null) {
            completeStep();
            return;
        }

        final int configIndex = ConfigHelper.resolveIndex(config.name, config.version);
        if (configIndex == -1) {
            completeStep();
            return;
        }

        TutorialScreen.TutorialScreenHost host = new PremiumMainHost(this);

        // "type1a" selects the on-demand screen, while "default" and any unrecognized type fall
        // back to the standard screen.
        switch (config.type) {
            case "type1a":
                screen = new TutorialScreenOndemand(this, host);
                break;
            case "type2":
                screen = new TutorialScreenType2(this, host);
                break;
            case "type3":
                screen = new TutorialScreenType3(this, host);
                break;
            case "default":
            default:
                screen = new TutorialScreenStandard(this, host);
                break;
        }

        setContentView(screen.getView());
        // bind runs after setContentView, so the screen's view is already the activity content
        // when the config is applied.
        screen.bind(config);

        // Init PremiumManager
        PremiumManager premium = PremiumManager.getInstance(this);
        // Registering here and clearing in onDestroy routes PremiumManager results to this
        // instance's onResult only while it exists.
        premium.setCallback(this);

        // Check activation link
        handleActivationLink(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PremiumManager.getInstance(this).setCallback(null);
    }

    /**
     * Adapter that lets a TutorialScreen reach this activity's mode, views, preferences and
     * premium manager; showInfo and showError both end in completeStep once their dialog closes.
     */
    private class PremiumMainHost implements TutorialScreen.TutorialScreenHost {
        private final TutorialPremiumMain activity;

        PremiumMainHost(TutorialPremiumMain activity) {
            this.activity = activity;
        }

        @Override
        public String getModeName() {
            return activity.getModeName();
        }

        @Override
        public View findViewById(int resId) {
            return activity.findViewById(resId);
        }

        @Override
        public void showInfo() {
            TutorialBase.showInfoDialog(activity, new Runnable() {
                @Override
                public void run() {
                    completeStep();
                }
            });
        }

        @Override
        public void complete() {
            completeStep();
        }

        @Override
        public void showError(String message) {
            // A null or empty message shows no dialog and skips the callback, so the step does not
            // complete on that path.
            TutorialBase.showErrorDialog(activity, message, new Runnable() {
                @Override
                public void run() {
                    completeStep();
                }
            });
        }

        @Override
        public int getMode() {
            return activity.getMode();
        }

        @Override
        public CommonPreferences getDatabase() {
            // Reads the outer activity's field, which onCreate sets before any host is created.
            return database;
        }

        @Override
        public PremiumManager getPremiumManager() {
            return PremiumManager.getInstance(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent, ComponentCaller caller) {
        super.onNewIntent(intent, caller);
    }
}
