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

import net.time4j.j0_2;
import net.time4j.n_2;
import net.time4j.w_2;

import yb.v_2;

import navigation.ActivityNavigator;
import analytics.AnalyticsTracker;
import billing.BillingManager;

public class TutorialPremiumMultiple extends TutorialBaseActivity {

    /**
     * Ids queried for the three option slots. The default selection and the deal id must be among
     * them.
     */
    public static final String[] premiumSkus = {
            "premium_sub_2b_1w",
            "premium_sub_12b_1y",
            "premium_sub_7b_6m"
    };

    private BillingManager billing;
    /**
     * Default selection; it must match an id returned in list, or no option starts selected until
     * the user taps one.
     */
    private String selectedSku = "premium_sub_12b_1y";
    private List<PlanOption> options = new ArrayList<>();

    /**
     * One plan slot with two copies of the same labels, a normal view and a selected view.
     * Selection only swaps which copy is visible.
     */
    private static class PlanOption {

        private final SkuDetails details;
        private final View normalView;
        private final View selectedView;
        private final OptionClickListener listener;

        public interface OptionClickListener {
            void onOptionClicked(PlanOption option);
        }

        PlanOption(final View planOptionView, SkuDetails details, boolean deal, boolean checked, OptionClickListener listener) {
            this.normalView = planOptionView.findViewById(R.id.normal);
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
                n_2<w_2> period = n_2.v(value);
                j0_2 formatter = j0_2.e(Locale.getDefault());
                return formatter.h(period, v_2.WIDE);
            } catch (Exception e) {
                // An unparseable period falls back to the raw string rather than failing the
                // binding.
                return value;
            }
        }

        private void onSelected() {
            listener.onOptionClicked(this);
        }

        private void bindLabels(View optionView, boolean deal, SkuDetails details) {

            Context context = optionView.getContext();

            TextView topLabel = optionView.findViewById(R.id.top_label);

            if (deal) {
                topLabel.setText(R.string.text_premium_option_deal);
            } else {
                topLabel.setText(formatPeriod(details.i()));
            }

            String trial = details.a();

            TextView centerLabel = optionView.findViewById(R.id.center_label);

            // With no trial, the price gets the larger font and the charge line is hidden. With a
            // trial, the center shows trial text and the bottom line spells out the later charge.
            if (TextUtils.isEmpty(trial)) {
                centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_14_fixed));
                centerLabel.setText(details.e());
            } else {
                centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_12_fixed));
                centerLabel.setText(R.string.text_premium_option_trial);
            }

            TextView bottomLabel = optionView.findViewById(R.id.bottom_label);

            if (TextUtils.isEmpty(trial)) {
                bottomLabel.setVisibility(View.GONE);
            } else {
                bottomLabel.setVisibility(View.VISIBLE);
                bottomLabel.setText(context.getString(R.string.text_premium_option_charge,
                        formatPeriod(details.a()),
                        details.e(),
                        formatPeriod(details.i())));
            }
        }

        String getSkuId() {
            return this.details.h();
        }

        void setSelectedState(boolean isSelected) {
            // INVISIBLE rather than GONE keeps both views' layout space, so toggling selection
            // doesn't shift the layout.
            this.normalView.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
            this.selectedView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void finishFlow() {
        // With nothing pending, go to the main screen. Otherwise only this screen is finished.
        if (getPendingCount() == 0) {
            ActivityNavigator.navigateToMain(this);
        } else {
            finish();
        }
    }

    /**
     * Shown only to users who are not premium yet.
     */
    public static boolean shouldShow(Context context) {
        return !BillingManager.getInstance(context).isPremium();
    }

    private String getSelectedSkuLabel() {
        return BillingManager.getSkuLabel(selectedSku);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_premium_multiple);

        this.billing = BillingManager.getInstance(this);

        final TutorialPremiumMultiple activity = this;

        final View actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged on every tap, before the purchase result is known.
                AnalyticsTracker.logEvent(AnalyticsTracker.AnalyticsEvent.MultiSubApproved, getTrigger(), getSelectedSkuLabel());
                // Already premium: skip the purchase but still log it as purchased.
                if (billing.isPremium()) {
                    finishFlow();
                    AnalyticsTracker.logEvent(AnalyticsTracker.AnalyticsEvent.MultiSubPurchased, getTrigger(), getSelectedSkuLabel());
                } else {
                    billing.purchase(activity, selectedSku, new BillingManager.PurchaseListener() {
                        @Override
                        public void onSuccess() {
                            AnalyticsTracker.logEvent(AnalyticsTracker.AnalyticsEvent.MultiSubPurchased, getTrigger(), getSelectedSkuLabel());
                            // The success dialog is shown only when more screens follow. With
                            // nothing pending, the flow goes straight to the main screen.
                            if (getPendingCount() == 0) {
                                finishFlow();
                            } else {
                                showSuccess(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        finishFlow();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String message) {
                            showError(activity, message, new Runnable() {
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
                AnalyticsTracker.logEvent(AnalyticsTracker.AnalyticsEvent.MultiSubDeclined, getTrigger(), null);
                finishFlow();
            }
        });

        TextView disclaimer = findViewById(R.id.disclaimer);
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        final ProgressBar progressBar = findViewById(R.id.roller);
        progressBar.setVisibility(View.VISIBLE);

        final View[] optionViews = new View[]{
                findViewById(R.id.option_left),
                findViewById(R.id.option_center),
                findViewById(R.id.option_right)
        };
        // Hidden while SKUs load; each is shown again as it gets bound in onLoaded.
        for (View optionView : optionViews) {
            optionView.setVisibility(View.INVISIBLE);
        }

        // Stays disabled until options load. On a load error it is never enabled, and the error
        // dialog's callback ends the flow.
        actionButton.setEnabled(false);

        this.billing.querySkus(this, premiumSkus, new BillingManager.SkuListener() {
            @Override
            public void onLoaded(@NonNull SkuDetails[] list) {

                actionButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);

                int selectedIndex = 0;
                for (View optionView : optionViews) {
                    optionView.setVisibility(View.VISIBLE);
                    // Options are filled by position, so list must hold at least three entries,
                    // and the order of list decides which slot shows which plan. selectedIndex
                    // only counts positions; it is not the selected option.
                    SkuDetails details = list[selectedIndex++];
                    options.add(new PlanOption(optionView,
                            details,
                            "premium_sub_12b_1y".equalsIgnoreCase(details.h()),
                            selectedSku.equalsIgnoreCase(details.h()),
                            new PlanOption.OptionClickListener() {
                                @Override
                                public void onOptionClicked(PlanOption newOption) {
                                    // Ids are compared ignoring case. With distinct ids, exactly
                                    // one option ends up in its selected state.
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
                TutorialBaseActivity.showError(activity, message, new Runnable() {
                    @Override
                    public void run() {
                        finishFlow();
                    }
                });
            }
        });
        AnalyticsTracker.logEvent(AnalyticsTracker.AnalyticsEvent.MultiSubShown, getTrigger(), null);
    }
}
