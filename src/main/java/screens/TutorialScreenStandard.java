/*
 * The base premium screen on the standard layout, selling a single sku with no offer.
 */
package screens;

import android.app.Activity;

import com.evrevia.acr.R;

public class TutorialScreenStandard extends TutorialScreen {

    public TutorialScreenStandard(Activity activity, TutorialScreenHost host) {
        super(activity, host, R.layout.tutorial_screen_standard, "premium_sub_2b_1w");
    }
}
