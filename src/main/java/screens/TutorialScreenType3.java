/*
 * Builds a TutorialScreen from the type-3 layout and three subscription product ids, passed to the
 * base constructor in the order listed.
 */
package screens;

import android.app.Activity;

import com.evrevia.acr.R;

public class TutorialScreenType3 extends TutorialScreen {

    public TutorialScreenType3(Activity activity, TutorialScreenHost host) {
        super(activity, host, R.layout.tutorial_screen_type3, "premium_sub_2b_1w", "premium_sub_7b_6m", "premium_sub_12b_1y");
    }
}
