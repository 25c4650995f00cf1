package com.dorlalia.app.util2;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionUtils {

    private static float getDensity(Context context) {
        // This divides the logical density dpi by 160. For example, densityDpi 320 gives 2.0, so 10 dp
        // becomes 20 px.
        return context.getResources().getDisplayMetrics().densityDpi
                / (float) DisplayMetrics.DENSITY_DEFAULT;
    }
    public static int dpToPx(Context context, int dp)
    {
        return  Math.round(dp * getDensity(context));
    }

}
