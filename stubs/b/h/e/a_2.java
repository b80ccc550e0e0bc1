// Stand-in for the shrunk AndroidX ContextCompat (b.h.e.a): d(context, id) gives a colour.
package b.h.e;

import android.content.Context;

public class a_2 {
    public static int d(Context context, int id) {
        return context.getColor(id);
    }
}
