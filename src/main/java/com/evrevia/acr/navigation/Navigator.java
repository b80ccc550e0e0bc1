package com.evrevia.acr.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.ui.activities.tutorial.TutorialMigrateToScopedStorage;
import com.evrevia.acr.ui.activities.tutorial.TutorialPermissions;
import com.evrevia.acr.ui.activities.tutorial.TutorialPhoneAccessibility;
import com.evrevia.acr.ui.activities.tutorial.TutorialReady;
import com.evrevia.acr.ui.activities.tutorial.TutorialVoIPAccessibility;
import com.evrevia.acr.ui.activities.tutorial.TutorialWelcomeHowToUse;
import com.evrevia.acr.ui.activities.tutorial.TutorialWiFiCalling;

import java.util.Arrays;
import java.util.List;

/**
 * The tutorial's steps in order. Each step is shown only while its condition holds; a step may
 * have several screens (the first is the one started).
 */
public class Navigator {

    interface Condition {
        boolean holds(Context context, CommonPreferences prefs);
    }

    static class Step {
        final Condition condition;
        final List<Class<? extends Activity>> screens;

        @SafeVarargs
        Step(Condition condition, Class<? extends Activity>... screens) {
            this.condition = condition;
            this.screens = Arrays.asList(screens);
        }
    }

    static final Step[] STEPS = {
            new Step((c, p) -> true, TutorialWelcomeHowToUse.class),
            new Step((c, p) -> TutorialPermissions.hasRequiredDenied(c), TutorialPermissions.class),
            new Step(TutorialPhoneAccessibility::shouldShowTutorial, TutorialPhoneAccessibility.class),
            new Step(TutorialVoIPAccessibility::shouldShowVoIPTutorial, TutorialVoIPAccessibility.class),
            new Step(TutorialWiFiCalling::shouldShowWifiCallingPrompt, TutorialWiFiCalling.class),
            new Step(TutorialMigrateToScopedStorage::shouldShowMigration, TutorialMigrateToScopedStorage.class),
            new Step((c, p) -> true, TutorialReady.class),
    };

    private static Step next(Activity activity) {
        int i = 0;
        while (i < STEPS.length && !STEPS[i].screens.contains(activity.getClass())) i++;
        CommonPreferences prefs = new CommonPreferences(activity);
        for (i++; i < STEPS.length; i++) {
            if (STEPS[i].condition.holds(activity, prefs)) return STEPS[i];
        }
        return null;
    }

    /** Starts the next step that should show and finishes the caller. */
    public static void showNext(Activity activity) {
        Step step = next(activity);
        if (step != null) activity.startActivity(new Intent(activity, step.screens.get(0)));
        activity.finish();
    }

    public static boolean hasNext(Activity activity) {
        return next(activity) != null;
    }
}
