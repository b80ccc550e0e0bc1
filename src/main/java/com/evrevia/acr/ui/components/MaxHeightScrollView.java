/*
 * A ScrollView that caps its own height at a pixel limit read from its XML attributes; the
 * constructor loads the limit, and each measure pass uses it in place of the height constraint
 * given by the parent.
 */
package com.evrevia.acr.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.evrevia.acr.R;

public class MaxHeightScrollView extends ScrollView {
    /**
     * Height cap in pixels; it stays 0 when the view is built without attributes.
     */
    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // Uses 200 pixels when the maxHeight attribute is not set in the layout.
            maxHeight = array.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 200);
            array.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view may be at most maxHeight tall
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST);
        // The parent's height spec is dropped, so the result is at most maxHeight even when the
        // parent would allow more or demands an exact height.
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
