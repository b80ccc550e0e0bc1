/*
 * Inflates a layout and, on bind, wires the host's action and close buttons to the premium
 * manager. Prices are queried for the screen's skus and written into up to three price views, and
 * only then is the action button enabled. Pressing it completes at once for a premium user;
 * otherwise it buys the first sku, then completes or shows info depending on the host's mode.
 * Errors from the query or the purchase go to host.showError. Subclasses pick the layout and the
 * skus.
 */
package screens;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.AppConfig;
import app.billing.PremiumManager;
import com.android.billingclient.api.SkuDetails;
import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;

/**
 * A premium screen that TutorialPremiumMain shows: it lists the prices of its products, buys the
 * first one and reports back to its host.
 */
public abstract class TutorialScreen {

    public interface TutorialScreenHost {
        String getModeName();

        View findViewById(int resId);

        void showInfo();

        void complete();

        void showError(String message);

        int getMode();

        CommonPreferences getDatabase();

        PremiumManager getPremiumManager();
    }

    /**
     * The i-th product returned goes to the i-th id here, so only the first three products get a
     * shown price.
     */
    private static final int[] PRICE_IDS = {R.id.price, R.id.price_second, R.id.price_third};

    protected final Activity activity;
    protected final TutorialScreenHost host;
    private final View view;
    private final String[] skus;

    protected TutorialScreen(Activity activity, TutorialScreenHost host, int layoutId, String... skus) {
        this.activity = activity;
        this.host = host;
        this.skus = skus;
        // Inflated without a parent, so the host attaches getView() itself.
        view = LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public View getView() {
        return view;
    }

    public void bind(AppConfig.ConfigEntry config) {
        final PremiumManager premium = host.getPremiumManager();
        // The buttons come from the host's layout, not from this screen's view.
        final View actionButton = host.findViewById(R.id.action_button);
        // Stays disabled until the prices arrive; if the query fails, it is never enabled.
        actionButton.setEnabled(false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (premium.isPremium()) {
                    host.complete();
                    return;
                }
                premium.purchase(activity, skus[0], new PremiumManager.PremiumCallback() {
                    @Override
                    public void onSuccess() {
                        // Mode 0 ends the tutorial after a purchase; any other mode shows the info
                        // screen instead.
                        if (host.getMode() == 0) {
                            host.complete();
                        } else {
                            host.showInfo();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        host.showError(message);
                    }
                });
            }
        });
        host.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.complete();
            }
        });
        premium.querySkuDetails(activity, skus, new PremiumManager.SkuDetailsCallback() {
            @Override
            public void onSkuDetails(SkuDetails[] details) {
                for (int i = 0; i < details.length && i < PRICE_IDS.length; i++) {
                    ((TextView) host.findViewById(PRICE_IDS[i])).setText(details[i].d());
                }
                actionButton.setEnabled(true);
            }

            @Override
            public void onError(String message) {
                host.showError(message);
            }
        });
    }
}
