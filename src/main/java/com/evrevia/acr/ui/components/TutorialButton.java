package com.evrevia.acr.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The tutorial's outlined option: a tappable text, not a Button. */
public class TutorialButton extends TextView {
    public TutorialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
