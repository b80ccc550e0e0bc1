/*
 * Runs the base premium flow on the on-demand layout with a single sku. It adds a
 * PremiumOfferComponent to the offer container only when the component says it should show, and
 * listens to the component so that dismissing the offer hides the whole container.
 */
package screens;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrevia.acr.R;
import com.evrevia.acr.ui.components.PremiumOfferComponent;
import com.evrevia.acr.ui.components.UiComponent;

/**
 * The premium screen opened on demand; while a time-limited offer runs, it shows the offer's
 * banner above the product.
 */
public class TutorialScreenOndemand extends TutorialScreen implements UiComponent.ComponentListener {

    public TutorialScreenOndemand(Activity activity, TutorialScreenHost host) {
        super(activity, host, R.layout.tutorial_screen_ondemand, "premium_sub_2b_1w");
        UiComponent offer = new PremiumOfferComponent(activity, this);
        if (offer.shouldShow()) {
            ViewGroup container = getView().findViewById(R.id.offer_container);
            container.addView(offer.createView());
            container.setVisibility(View.VISIBLE);
            // Called only after the offer's view is in the container and the container is visible.
            offer.onDisplayed();
        }
    }

    /**
     * Nothing to do: the container was made visible when the offer was added.
     */
    @Override
    public void onComponentShown(UiComponent component) {
    }

    @Override
    public void onComponentDismissed(UiComponent component) {
        getView().findViewById(R.id.offer_container).setVisibility(View.GONE);
    }
}
