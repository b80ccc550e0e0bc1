/*
 * Checks how MaxHeightScrollView limits its measured height. Each test builds the view from an
 * attribute set, adds a child with a 1000px minimum height, measures the view with an exact 300 by
 * 800 spec, and compares the measured height with the expected cap.
 */
package com.evrevia.acr.ui.components;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.evrevia.acr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaxHeightScrollViewTest {
    /**
     * The child's 1000px and the parent's exact 800px are both above either cap, so the measured
     * height can only come from the cap: 50 in one test, 200 in the other.
     */
    private int measuredHeight(AttributeSet attrs) {
        MaxHeightScrollView view = new MaxHeightScrollView(RuntimeEnvironment.getApplication(), attrs);
        View content = new View(RuntimeEnvironment.getApplication());
        content.setMinimumHeight(1000);
        view.addView(content);
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        return view.getMeasuredHeight();
    }

    @Test
    public void capsTheHeightAtMaxHeight() {
        assertEquals(50, measuredHeight(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxHeight, "50px").build()));
    }

    @Test
    public void capsAt200PixelsWhenTheAttributeIsUnset() {
        // With no maxHeight attribute the expected 200 is the view's fallback cap.
        assertEquals(200, measuredHeight(Robolectric.buildAttributeSet().build()));
    }
}
