/*
 * Builds a TutorialScreen from the type-2 layout and two subscription product ids, handing the
 * activity and host on to the base constructor.
 */
package screens;

import android.app.Activity;

import com.evrevia.acr.R;

public class TutorialScreenType2 extends TutorialScreen {

    public TutorialScreenType2(Activity activity, TutorialScreenHost host) {
        super(activity, host, R.layout.tutorial_screen_type2, "premium_sub_12b_1y", "premium_sub_2b_1w");
    }
}
