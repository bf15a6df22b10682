/*
 * Converts density-independent pixels to whole screen pixels by truncation: 32.5 dp at density 1.5
 * gives 48.75, returned as 48.
 */
package softline.mobile.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimensionUtils {

    public static int dpToPx(Context context, Float dp) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
