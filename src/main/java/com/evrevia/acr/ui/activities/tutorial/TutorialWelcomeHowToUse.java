package com.evrevia.acr.ui.activities.tutorial;

import app.Ids;
import app.Layouts;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import navigation.ScreenNavigator;

/**
 * Explains how to use the app, then passes control to the next tutorial screen.
 */
public class TutorialWelcomeHowToUse extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.howToUseLayout);

        final View continueButton = (View) findViewById(Ids.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openNext(TutorialWelcomeHowToUse.this);
            }
        });

        // LinkMovementMethod makes links inside this text respond to taps. Without it the links
        // would be displayed but do nothing when tapped.
        final TextView link = (TextView) findViewById(Ids.linkText);
        link.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
