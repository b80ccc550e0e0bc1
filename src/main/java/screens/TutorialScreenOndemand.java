package screens;

import android.app.Activity;

import com.evrevia.acr.R;

public class TutorialScreenOndemand extends TutorialScreen {

    public TutorialScreenOndemand(Activity activity, TutorialScreenHost host) {
        super(activity, host, R.layout.tutorial_screen_ondemand, "premium_sub_2b_1w");
    }
}
