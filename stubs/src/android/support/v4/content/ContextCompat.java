/*
 * Stand-in for android.support.v4.content.ContextCompat (Android Support Library, not served):
 * the framework Context has both calls since API 21/23.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    private ContextCompat() {
    }

    /**
     * Needs API 23, unlike the library, which falls back on older systems.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
