// Stand-in for androidx.core.content.ContextCompat (AndroidX Core): getColor(context, id) gives a colour.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
