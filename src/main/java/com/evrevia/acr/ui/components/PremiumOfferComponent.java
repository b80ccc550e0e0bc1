/*
 * Shows a dismissable offer banner. createView inflates the offer layout into a new FrameLayout
 * and wires two buttons: dismiss sets a static flag and notifies the listener, and get-offer
 * starts the offer tutorial. It then starts a once-per-second poll of shouldShow. When shouldShow
 * turns false, the poll stops and the listener gets onComponentDismissed.
 */
package com.evrevia.acr.ui.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.ui.activities.tutorial.TutorialBase;
import com.evrevia.acr.ui.activities.tutorial.TutorialPremiumOffer;

public class PremiumOfferComponent extends UiComponent
{
    private final Activity activity;
    private final CommonPreferences purchaseStore;
    private final Handler handler;
    private final Runnable dismissAction;
    /**
     * Static, so a user dismissal lasts for the whole process and hides the offer in every
     * instance.
     */
    private static boolean dismissedByUser;

    public PremiumOfferComponent(Activity activity, ComponentListener listener)
    {
        super(listener);
        this.activity = activity;
        purchaseStore = new CommonPreferences(activity);
        handler = new Handler();
        dismissAction = new Runnable()
        {
            @Override
            public void run()
            {
                getListener().onComponentDismissed(PremiumOfferComponent.this);
            }
        };
    }

    /**
     * Posts itself again every 1000 ms while shouldShow holds; the first false result notifies the
     * listener and stops rescheduling.
     */
    private void scheduleCheck()
    {
        if (!shouldShow()) {
            dismissAction.run();
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleCheck();
            }
        }, 1000);
    }

    @Override
    public View createView()
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout offerContainer = new FrameLayout(activity);
        // Inflating with a root attaches the layout to offerContainer and returns that root, so
        // the lookups below search inside the container.
        View view = inflater.inflate(R.layout.premium_offer, offerContainer);
        View dismiss = view.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissedByUser = true;
                dismissAction.run();
            }
        });

        View getOffer = view.findViewById(R.id.get_offer);
        getOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialBase.startWithClass(activity, 1, TutorialPremiumOffer.class);
            }
        });

        // If shouldShow is already false, the listener is notified while createView is still
        // running.
        scheduleCheck();

        return offerContainer;
    }

    @Override
    public boolean shouldShow()
    {
        return !dismissedByUser && TutorialPremiumOffer.isOfferActive(activity, purchaseStore);
    }
}
