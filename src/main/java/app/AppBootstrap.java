package app;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

/**
 * Process-wide start-up state that AppConfig.companion.init sets up. It gives screens the colours
 * of their theme.
 */
public final class AppBootstrap {

    public static final Companion Companion = new Companion();

    /**
     * Null until Companion.setup has run once.
     */
    public static AppBootstrap instance;

    private AppBootstrap() {
    }

    /**
     * The activity theme's colorPrimary; 0 when the theme does not define it.
     */
    public final int getThemeColor(Activity activity) {
        return resolveColor(activity, android.support.v7.appcompat.R.attr.colorPrimary);
    }

    /**
     * The activity theme's navigation bar colour; 0 when the theme does not define it.
     */
    public final int getNavColor(Activity activity) {
        return resolveColor(activity, android.R.attr.navigationBarColor);
    }

    private static int resolveColor(Activity activity, int attr) {
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the shared instance on the first call; later calls keep it.
         */
        public final void setup(Context context) {
            if (instance == null) {
                instance = new AppBootstrap();
            }
        }
    }
}
