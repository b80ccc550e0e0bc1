/*
 * Runs the timed offer screen. It loads two products through PremiumManager, shows an offer price
 * next to a struck-through original price, and counts down to a deadline stored in
 * CommonPreferences under tutorialSubscriptionOfferExpiration. The deadline is written only when
 * the stored value is 0, so reopening the screen resumes the same countdown until something resets
 * it. Buying, declining, any error and the deadline passing all end in proceed, which opens the
 * next tutorial screen in mode 0 or finishes otherwise. The static helpers let other screens test
 * and reset the stored deadline.
 */
package com.evrevia.acr.ui.activities.tutorial;

import com.evrevia.acr.Analytics;
import com.evrevia.acr.Analytics.AnalyticsEvent;
import app.AppConfig;
import com.evrevia.acr.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.billing.PremiumManager;
import com.android.billingclient.api.SkuDetails;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.ui.components.TimeFormatter;

import com.evrevia.acr.navigation.Navigator;

/**
 * Shows a time-limited premium subscription offer.
 */
public class TutorialPremiumOffer extends TutorialBase {

    private PremiumManager premium;
    private CommonPreferences offerDatabase;
    private Handler handler;
    private TextView countdownText;

    /**
     * Makes the same next-or-finish choice as the main premium screen, driven by the mode from the
     * launch intent.
     */
    private void proceed() {
        if (getMode() == 0) { // Tutorial
            Navigator.showNext(TutorialPremiumOffer.this);
        } else { // Other modes
            finish();
        }
    }

    /**
     * Stricter than shouldShowOffer: a stored deadline of 0 counts as inactive, so this is true
     * only while a started countdown is still running.
     */
    public static boolean isOfferActive(Context context, CommonPreferences database) {
        final long expiration = database.getLong("tutorialSubscriptionOfferExpiration", 0);
        return !PremiumManager.getInstance(context).isPremium() &&
                AppConfig.getOffer(context) != null &&
                System.currentTimeMillis() < expiration;
    }

    public static void clearOfferExpiration(CommonPreferences database) {
        // 0 marks that no countdown has started, which makes shouldShowOffer pass its time check
        // and makes onCreate write a new deadline.
        final long expiration = 0;
        database.putLong("tutorialSubscriptionOfferExpiration", expiration);
    }

    private void setTransparentStatusBar(final Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * True for a non-premium user with an offer config when the countdown has not started (0) or
     * has not yet ended; e.g. a deadline one second in the past gives false.
     */
    public static boolean shouldShowOffer(Context context, CommonPreferences database) {
        final long expiration = database.getLong("tutorialSubscriptionOfferExpiration", 0);
        return !PremiumManager.getInstance(context).isPremium() &&
                AppConfig.getOffer(context) != null &&
                (0 == expiration || System.currentTimeMillis() < expiration);
    }

    /**
     * Re-posts itself every 1000 ms, so the text updates about once a second until the remaining
     * time goes negative and the screen proceeds; onDestroy removes the pending post.
     */
    private void startCountdown() {
        final long now = System.currentTimeMillis();
        // Example: a deadline 90 000 ms ahead gives timeLeft 90 000, which is formatted and shown,
        // then about 89 000 on the next tick.
        final long timeLeft = offerDatabase.getLong("tutorialSubscriptionOfferExpiration", 0) - now;
        if (timeLeft < 0) {
            proceed();
            return;
        }
        countdownText.setText(TimeFormatter.format((int) timeLeft));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        }, 1000);
    }

    String getAnalyticsName() {
        return "offer";
    }

    public void applyWindowStyle(final Window window) {
        setTransparentStatusBar(window);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offerLayout);
        applyWindowStyle(getWindow());

        final View rootView = findViewById(R.id.rootView);

        // Handle Window Insets (Edge-to-Edge)
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Padding is zeroed on each insets pass, and the insets are returned unconsumed.
            v.setPadding(0, 0, 0, 0);
            return insets;
        });

        premium = PremiumManager.getInstance(this);
        offerDatabase = new CommonPreferences(this);
        handler = new Handler();

        final TutorialPremiumOffer activity = this;

        final AppConfig.OfferConfig config = AppConfig.getOffer(this);
        // Without an offer config there is nothing to show, so the screen leaves at once.
        if (config == null) {
            proceed();
            return;
        }

        countdownText = findViewById(R.id.countdownText);

        final View priceContainer = findViewById(R.id.priceContainer);
        // The prices stay hidden, and the continue button stays disabled, until product details
        // arrive.
        priceContainer.setVisibility(View.GONE);

        final TextView originalPrice = findViewById(R.id.originalPrice);
        // Adds strike-through to the existing paint flags rather than replacing them.
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        final TextView offerPrice = findViewById(R.id.offerPrice);

        final View continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(AnalyticsEvent.OfferSubApproved, getAnalyticsName(), getModeName(), config.skuFirst);
                // A user who is already premium skips the purchase and is still logged as having
                // purchased.
                if (premium.isPremium()) {
                    proceed();
                    Analytics.logEvent(AnalyticsEvent.OfferSubPurchased, getAnalyticsName(), getModeName(), config.skuFirst);
                } else {
                    premium.purchase(activity, config.skuFirst, new PremiumManager.PremiumCallback() {
                        @Override
                        public void onError(final String message) {
                            TutorialBase.showErrorDialog(activity, message, new Runnable() {
                                @Override
                                public void run() {
                                    proceed();
                                }
                            });
                        }

                        @Override
                        public void onSuccess() {
                            Analytics.logEvent(AnalyticsEvent.OfferSubPurchased, getAnalyticsName(), getModeName(), config.skuFirst);
                            // In the tutorial the flow just moves on; in other modes the info
                            // dialog is shown first and proceed runs when it closes.
                            if (getMode() == 0) {
                                proceed();
                            } else {
                                TutorialBase.showInfoDialog(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        proceed();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        final View declineButton = findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(AnalyticsEvent.OfferSubDeclined, getAnalyticsName(), getModeName(), config.skuFirst);
                proceed();
            }
        });

        final TextView link = findViewById(R.id.linkText);
        link.setMovementMethod(LinkMovementMethod.getInstance());

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setEnabled(false);

        premium.querySkuDetails(this, new String[]{config.skuFirst, config.skuSecond}, new PremiumManager.SkuDetailsCallback(){
            @Override
            public void onSkuDetails(SkuDetails[] details) {
                // Details that arrive after the screen is gone would restart its countdown.
                if (isDestroyed()) {
                    return;
                }
                // Both products are needed for the two prices, so with fewer than two the screen
                // leaves.
                if (details.length < 2) {
                    proceed();
                    return;
                }
                final SkuDetails sd1 = details[0];
                final SkuDetails sd2 = details[1];

                if (sd1.c() == 0 || sd1.c() == sd1.e()) { // The first product's two amounts must be set and differ
                    proceed();
                    return;
                }
                originalPrice.setText(sd2.d());
                offerPrice.setText(sd1.b());
                continueButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);

                // The deadline is written only once; e.g. durationSeconds 3600 stored at time T
                // gives T + 3 600 000 ms, and later openings reuse it.
                if (offerDatabase.getLong("tutorialSubscriptionOfferExpiration", 0) == 0) {
                    offerDatabase.putLong("tutorialSubscriptionOfferExpiration", System.currentTimeMillis() + (config.durationSeconds * 1000L));
                }
                startCountdown();
            }
            @Override
            public void onError(String message) {
                TutorialBase.showErrorDialog(activity, message, new Runnable() {
                    @Override
                    public void run() {
                        proceed();
                    }
                });
            }
        });
        // Logged as soon as loading starts, before any prices arrive.
        Analytics.logEvent(AnalyticsEvent.OfferSubShown, getAnalyticsName(), getModeName(), config.skuFirst);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown tick so it does not keep re-posting after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }
}
