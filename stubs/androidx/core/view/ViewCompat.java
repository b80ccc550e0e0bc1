package androidx.core.view;

import android.view.View;

/**
 * Stands in for androidx.core's ViewCompat (only what the app calls), on the framework's View.
 */
public class ViewCompat {

    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
