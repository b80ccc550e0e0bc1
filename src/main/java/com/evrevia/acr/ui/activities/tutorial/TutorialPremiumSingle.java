/*
 * Single-offer subscription screen for the product premium_sub_2b_1w. onCreate shows a spinner and
 * disables the action button while PremiumManager queries the product details, then fills the
 * offer labels from the first result. The action button buys through PremiumManager unless the
 * user is already premium, and the close link declines. The button, the close link and the error
 * paths all end in goToNextScreen, and each step is logged through Analytics with the mode name
 * from TutorialBase.
 */
package com.evrevia.acr.ui.activities.tutorial;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.evrevia.acr.Analytics;
import com.evrevia.acr.R;
import app.billing.PremiumManager;
import com.evrevia.acr.navigation.Navigator;

import java.util.Locale;

import net.time4j.Duration;
import net.time4j.IsoUnit;
import net.time4j.PrettyTime;
import net.time4j.format.TextWidth;

public class TutorialPremiumSingle extends TutorialBase {

    private PremiumManager billingManager;

    /**
     * In mode 0 the tutorial continues through Navigator; in any other mode this activity simply
     * finishes.
     */
    private void goToNextScreen() {
        if (getMode() == 0) {
            Navigator.showNext(this);
        } else {
            finish();
        }
    }

    /**
     * Converts an ISO-8601 period code into localized text with Time4J; for example, P1W becomes 1
     * week in English. If parsing or printing throws, the code is returned unchanged.
     */
    private String formatTrialPeriod(String period_code)
    {
        try {
            Duration<IsoUnit> period = Duration.parsePeriod(period_code);
            return PrettyTime.of(Locale.getDefault()).print(period, TextWidth.WIDE);
        } catch (Exception exc)
        {

        }
        return period_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_premium_single);
        billingManager = PremiumManager.getInstance(this);
        final TutorialPremiumSingle activity = this;
        final View actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sku is the analytics name PremiumManager gives for the product id, and every
                // event logged by this click reuses it.
                final String sku = PremiumManager.getAnalyticsName("premium_sub_2b_1w");
                Analytics.logEvent(Analytics.AnalyticsEvent.SingleSubApproved, getModeName(), sku);
                // A user who is already premium is not sent through purchase again; the screen is
                // left and the purchased event is still logged.
                if (billingManager.isPremium()) {
                    goToNextScreen();
                    Analytics.logEvent(Analytics.AnalyticsEvent.SingleSubPurchased, getModeName(), sku);
                } else {
                    billingManager.purchase(activity, "premium_sub_2b_1w", new PremiumManager.PremiumCallback() {
                        @Override
                        public void onError(String errorMessage) {
                            // A failed purchase still leaves the screen once the error dialog has
                            // run its callback, so the user is not kept here.
                            TutorialBase.showErrorDialog(activity, errorMessage, new Runnable() {
                                @Override
                                public void run() {
                                    goToNextScreen();
                                }
                            });
                        }
                        @Override
                        public void onSuccess() {
                            Analytics.logEvent(Analytics.AnalyticsEvent.SingleSubPurchased, getModeName(), sku);
                            // Mode 0 continues at once; other modes first show TutorialBase's info
                            // dialog and continue after it.
                            if (getMode() == 0) {
                                goToNextScreen();
                            } else {
                                showInfoDialog(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        goToNextScreen();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });



        TextView close = findViewById(R.id.close);
        // ORs the underline flag into the existing paint flags so the close text is underlined.
        close.setPaintFlags(close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(Analytics.AnalyticsEvent.SingleSubDeclined, getModeName(), null);
                goToNextScreen();
            }
        });

        ((TextView)findViewById(R.id.disclaimer)).setMovementMethod(LinkMovementMethod.getInstance());

        final ProgressBar bar = findViewById(R.id.roller);
        // Until details arrive, the spinner shows, the offer is invisible and the button is
        // disabled, so nothing can be bought before the offer text is shown.
        bar.setVisibility(View.VISIBLE);

        final View subscriptionView = findViewById(R.id.subscription);
        subscriptionView.setVisibility(View.INVISIBLE);

        actionButton.setEnabled(false);

        // Only one product id is requested, so only the first entry of the result is read.
        billingManager.querySkuDetails(this, new String[] { "premium_sub_2b_1w" }, new PremiumManager.SkuDetailsCallback() {
            @Override
            public void onSkuDetails(SkuDetails[] skuDetailsList) {
                // Without details there is no price to show, so the screen is left and the button
                // stays disabled.
                if (skuDetailsList.length == 0) {
                    goToNextScreen();
                    return;
                }
                // Details have arrived: buying is enabled and the spinner gives way to the offer.
                actionButton.setEnabled(true);
                bar.setVisibility(View.INVISIBLE);
                subscriptionView.setVisibility(View.VISIBLE);
                SkuDetails details = skuDetailsList[0];

                // The value from a() is treated as a trial period code; TextUtils.isEmpty counts
                // both null and empty as no trial.
                String trial = details.a();
                TextView top_label = subscriptionView.findViewById(R.id.top_label);
                TextView bottom_label = subscriptionView.findViewById(R.id.bottom_label);

                boolean hasTrial = !TextUtils.isEmpty(trial);
                if (!hasTrial) {
                    top_label.setVisibility(View.GONE);
                } else {
                    // The top label gets the trial period formatted by formatTrialPeriod, or the
                    // raw code if it cannot be parsed.
                    top_label.setText(activity.getString(R.string.text_premium_single_trial_0, formatTrialPeriod(trial)));
                }

                // Both label variants receive details.d() and the formatted details.i(); the
                // resource chosen by hasTrial decides the wording.
                bottom_label.setText(activity.getString(hasTrial ? R.string.text_premium_single_trial_1 : R.string.text_premium_single_notrial, details.d(), formatTrialPeriod(details.i())));
            }

            @Override
            public void onError(String errorMessage) {
                // A failed query shows the error and then leaves the screen, as an empty result
                // does.
                TutorialBase.showErrorDialog(activity, errorMessage, new Runnable() {
                    @Override
                    public void run() {
                        goToNextScreen();
                    }
                });
            }
        });

        // Logged once per onCreate, before any details arrive.
        Analytics.logEvent(Analytics.AnalyticsEvent.SingleSubShown, getModeName(), null);
    }
}
