/*
 * Shows a screen of three subscription plans, lets the user pick one and buys it. onCreate hides
 * the plan slots and disables the action button, then asks PremiumManager for the details of
 * premiumSkus. Its callback builds one PlanOption per slot and enables the button again. Each
 * PlanOption draws a normal and a selected copy of its labels and reports clicks back to the
 * activity. The activity holds selectedSku and the options list as shared state. The action and
 * close buttons and the error paths all end in finishFlow, which moves on in the tutorial or
 * closes the screen.
 */
package com.evrevia.acr.ui.activities.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;
import com.evrevia.acr.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.time4j.Duration;
import net.time4j.IsoUnit;
import net.time4j.PrettyTime;
import net.time4j.format.TextWidth;

import com.evrevia.acr.navigation.Navigator;
import com.evrevia.acr.Analytics;
import app.billing.PremiumManager;

public class TutorialPremiumMultiple extends TutorialBase {

    /**
     * Requested together in onCreate. The second entry is also the default selectedSku and the id
     * that is flagged as the deal when binding.
     */
    public static final String[] premiumSkus = {
            "premium_sub_2b_1w",
            "premium_sub_12b_1y",
            "premium_sub_7b_6m"
    };

    private PremiumManager billing;
    /**
     * Starts on the deal plan, so that plan is preselected once the options bind. It is changed by
     * option clicks and read by the purchase call and the analytics labels, even if no click
     * happened.
     */
    private String selectedSku = "premium_sub_12b_1y";
    /**
     * Gets one entry per slot bound in onSkuDetails; the click listener walks it to update which
     * plan looks selected.
     */
    private List<PlanOption> options = new ArrayList<>();

    /**
     * Wraps one plan slot, which holds two overlapping copies of the same labels, normal and
     * selected; swapping their visibility shows which plan is chosen.
     */
    private static class PlanOption {

        private final SkuDetails details;
        private final View normalView;
        private final View selectedView;
        private final OptionClickListener listener;

        public interface OptionClickListener {
            void onOptionClicked(PlanOption option);
        }

        /**
         * Both copies are bound with the same details, so a selection change alters only which
         * copy is seen, not the text.
         */
        PlanOption(final View planOptionView, SkuDetails details, boolean deal, boolean checked, OptionClickListener listener) {
            this.normalView = planOptionView.findViewById(R.id.normal);
            // Only the normal copy gets a click listener; the selected copy shows for the plan
            // that is already chosen.
            this.normalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelected();
                }
            });

            this.selectedView = planOptionView.findViewById(R.id.selected);
            this.listener = listener;
            this.details = details;

            bindLabels(normalView, deal, details);
            bindLabels(selectedView, deal, details);
            setSelectedState(checked);
        }

        // Formats a billing period string for display; returns the input unchanged if it cannot be parsed.
        private String formatPeriod(String value) {
            try {
                // parsePeriod reads ISO-8601 period text such as P1W, and PrettyTime prints it in
                // the device locale at wide width, e.g. "1 week" in English.
                Duration<IsoUnit> period = Duration.parsePeriod(value);
                PrettyTime formatter = PrettyTime.of(Locale.getDefault());
                return formatter.print(period, TextWidth.WIDE);
            } catch (Exception e) {
                return value;
            }
        }

        private void onSelected() {
            // Hands the choice to the activity, which owns the selection state of all options.
            listener.onOptionClicked(this);
        }

        private void bindLabels(View optionView, boolean deal, SkuDetails details) {

            Context context = optionView.getContext();

            TextView topLabel = optionView.findViewById(R.id.top_label);

            // The deal plan shows a fixed deal text on top in place of its formatted period from
            // details.i().
            if (deal) {
                topLabel.setText(R.string.text_premium_option_deal);
            } else {
                topLabel.setText(formatPeriod(details.i()));
            }

            String trial = details.a();

            TextView centerLabel = optionView.findViewById(R.id.center_label);

            // An empty or null details.a() means no trial: the center shows details.d() at the
            // larger size and the bottom label is removed. Otherwise the center shows the trial
            // text at the smaller size and the bottom label explains the later charge.
            if (TextUtils.isEmpty(trial)) {
                // getDimension already returns pixels, so the unit must be PX or the size would be
                // scaled a second time.
                centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_14_fixed));
                centerLabel.setText(details.d());
            } else {
                centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_12_fixed));
                centerLabel.setText(R.string.text_premium_option_trial);
            }

            TextView bottomLabel = optionView.findViewById(R.id.bottom_label);

            if (TextUtils.isEmpty(trial)) {
                // GONE rather than INVISIBLE, so the missing label leaves no empty space.
                bottomLabel.setVisibility(View.GONE);
            } else {
                bottomLabel.setVisibility(View.VISIBLE);
                // The charge text gets three arguments in this order: formatted details.a(),
                // details.d(), then formatted details.i().
                bottomLabel.setText(context.getString(R.string.text_premium_option_charge,
                        formatPeriod(details.a()),
                        details.d(),
                        formatPeriod(details.i())));
            }
        }

        /**
         * Compared case-insensitively against selectedSku and against the deal id.
         */
        String getSkuId() {
            return this.details.h();
        }

        void setSelectedState(boolean isSelected) {
            // The two copies always get opposite visibility; INVISIBLE keeps each copy's space, so
            // the slot does not resize when selection changes.
            this.normalView.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
            this.selectedView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void finishFlow() {
        // In the tutorial (mode 0), go to the next step. Otherwise only this screen is finished.
        if (getMode() == 0) {
            Navigator.showNext(this);
        } else {
            finish();
        }
    }

    public static boolean shouldShow(Context context) {
        // The screen is skipped once premium is active.
        return !PremiumManager.getInstance(context).isPremium();
    }

    private String getSelectedSkuLabel() {
        // Reads selectedSku at call time, so each event names the plan chosen at that moment.
        return PremiumManager.getAnalyticsName(selectedSku);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_premium_multiple);

        this.billing = PremiumManager.getInstance(this);

        // Kept for the anonymous callbacks, where this would refer to the callback object.
        final TutorialPremiumMultiple activity = this;

        final View actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(Analytics.AnalyticsEvent.MultiSubApproved, getModeName(), getSelectedSkuLabel());
                // With premium already active, no purchase starts, and the tap is logged as
                // purchased at once.
                if (billing.isPremium()) {
                    finishFlow();
                    Analytics.logEvent(Analytics.AnalyticsEvent.MultiSubPurchased, getModeName(), getSelectedSkuLabel());
                } else {
                    billing.purchase(activity, selectedSku, new PremiumManager.PremiumCallback() {
                        @Override
                        public void onSuccess() {
                            Analytics.logEvent(Analytics.AnalyticsEvent.MultiSubPurchased, getModeName(), getSelectedSkuLabel());
                            // The success dialog is shown only outside the tutorial. In the
                            // tutorial, the flow goes straight to the next step.
                            if (getMode() == 0) {
                                finishFlow();
                            } else {
                                showInfoDialog(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        finishFlow();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String message) {
                            // A failed purchase shows the message and hands finishFlow to the
                            // dialog as its Runnable.
                            showErrorDialog(activity, message, new Runnable() {
                                @Override
                                public void run() {
                                    finishFlow();
                                }
                            });
                        }
                    });
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No plan label is sent, since nothing was bought.
                Analytics.logEvent(Analytics.AnalyticsEvent.MultiSubDeclined, getModeName(), null);
                finishFlow();
            }
        });

        TextView disclaimer = findViewById(R.id.disclaimer);
        // Lets links in the disclaimer text respond to taps.
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        final ProgressBar progressBar = findViewById(R.id.roller);
        progressBar.setVisibility(View.VISIBLE);

        final View[] optionViews = new View[]{
                findViewById(R.id.option_left),
                findViewById(R.id.option_center),
                findViewById(R.id.option_right)
        };
        // Hidden while SKUs load; each is shown again as it gets bound in onSkuDetails.
        for (View optionView : optionViews) {
            optionView.setVisibility(View.INVISIBLE);
        }

        // Kept disabled until the plan details arrive, so no purchase starts while the slots are
        // hidden.
        actionButton.setEnabled(false);

        this.billing.querySkuDetails(this, premiumSkus, new PremiumManager.SkuDetailsCallback() {
            @Override
            public void onSkuDetails(@NonNull SkuDetails[] list) {

                // Enabled only on success; on error the button stays disabled and the progress bar
                // stays visible.
                actionButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);

                int optionIndex = 0;
                for (View optionView : optionViews) {
                    optionView.setVisibility(View.VISIBLE);
                    // Options are filled by position, so list must hold at least three entries,
                    // and the order of list decides which slot shows which plan.
                    SkuDetails details = list[optionIndex++];
                    // Example: if list[1] carries premium_sub_12b_1y, the center slot is both the
                    // deal and the preselected plan, because selectedSku starts with that id.
                    options.add(new PlanOption(optionView,
                            details,
                            "premium_sub_12b_1y".equalsIgnoreCase(details.h()),
                            selectedSku.equalsIgnoreCase(details.h()),
                            new PlanOption.OptionClickListener() {
                                @Override
                                public void onOptionClicked(PlanOption newOption) {
                                    // The new id is stored first, then every option is refreshed
                                    // against it, so the old choice turns normal and the clicked
                                    // one turns selected.
                                    selectedSku = newOption.getSkuId();
                                    for (PlanOption option : options) {
                                        option.setSelectedState(option.getSkuId().equalsIgnoreCase(selectedSku));
                                    }
                                }
                            }));
                }
            }
            @Override
            public void onError(String message) {
                // If the plans cannot be loaded, the error dialog gets finishFlow as its Runnable.
                TutorialBase.showErrorDialog(activity, message, new Runnable() {
                    @Override
                    public void run() {
                        finishFlow();
                    }
                });
            }
        });
        // Logged right after the query starts, before any plan details have arrived.
        Analytics.logEvent(Analytics.AnalyticsEvent.MultiSubShown, getModeName(), null);
    }
}
