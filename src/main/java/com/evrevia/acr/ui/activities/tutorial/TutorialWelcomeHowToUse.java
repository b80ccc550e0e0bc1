/*
 * Shows the how-to-use screen; its continue button hands over to the next tutorial screen through
 * Navigator, and nothing is stored.
 */
package com.evrevia.acr.ui.activities.tutorial;

import com.evrevia.acr.R;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evrevia.acr.ui.activities.BaseActivity;
import com.evrevia.acr.navigation.Navigator;

/**
 * Explains how to use the app, then passes control to the next tutorial screen.
 */
public class TutorialWelcomeHowToUse extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howToUseLayout);

        final View continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.showNext(TutorialWelcomeHowToUse.this);
            }
        });

        final TextView link = findViewById(R.id.linkText);
        // Lets the TextView handle touches on link spans, so links embedded in the text are
        // clickable.
        link.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
