package com.dorlalia.app.util2;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionUtils {

    private static float getDensity(Context context) {
        // This divides physical horizontal dpi by 160. For example, xdpi 320 gives 2.0, so 10 dp
        // becomes 20 px.
        return context.getResources().getDisplayMetrics().xdpi
                / DisplayMetrics.DENSITY_DEFAULT;
    }
    public static int dpToPx(Context context, int dp)
    {
        return  (int)(Math.round(dp * getDensity(context)));
    }

}
