/*
 * Keeps process-wide display and debug settings plus one shared Gson in static fields, and exposes
 * them through the single Companion instance. Companion.init fills the fields from a Context: the
 * debuggable flag, density and pixel width and height. It then calls AppBootstrap.Companion.setup
 * and ApiCache.ApiConfig.loadLocalApis, in that order, after those fields are stored. The other
 * Companion methods are standalone helpers: they check connectivity, start dial and store-listing
 * intents, read a raw resource into a string and lazily build the shared Gson.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import app.http.ApiCache;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Process-wide static state. Each field keeps its default (false, 0.0, density 1.0, null gson)
 * until init or a setter runs.
 */
public final class AppConfig {

    /**
     * Set by init from the application's FLAG_DEBUGGABLE bit; LogHelper's logger checks it through
     * companion.isDebug() before writing anything.
     */
    private static boolean debug;
    /**
     * Pixel width as reported by DisplayMetrics.widthPixels, widened from int to double by init.
     */
    private static double screenWidth;
    /**
     * Pixel height from DisplayMetrics.heightPixels, stored by init alongside the width.
     */
    private static double screenHeight;
    /**
     * Display scale factor copied from DisplayMetrics.density by init.
     */
    private static float density = 1.0f;
    /**
     * Created on demand by getOrCreateGson, so it stays null until that or setGson runs.
     */
    private static Gson gson;

    /**
     * Callers reach the helpers as AppConfig.companion.method(...); the private constructor keeps
     * this the only instance.
     */
    public static final Companion companion = new Companion();

    public static final double getScreenWidth() {
        return screenWidth;
    }

    public static final Gson getGson() {
        return gson;
    }

    public static final boolean isDebug() {
        return debug;
    }

    public static final void setDebug(boolean z) {
        debug = z;
    }

    public static final void setDensity(float f) {
        density = f;
    }

    public static final void setScreenHeight(double d) {
        screenHeight = d;
    }

    public static final void setScreenWidth(double d) {
        screenWidth = d;
    }

    /**
     * Replaces the shared instance. Passing null makes the next getOrCreateGson call build a
     * fresh one.
     */
    public static final void setGson(Gson gson) {
        AppConfig.gson = gson;
    }

    public static final class Companion {
        private Companion() {
        }

        public final boolean isDebug() {
            return AppConfig.isDebug();
        }

        public final double getScreenWidth() {
            return AppConfig.getScreenWidth();
        }

        // True when the active network is Wi-Fi or mobile.
        public final boolean isNetworkAvailable(Context ctx) {
            // A null context returns false before any system service is looked up.
            if (ctx == null) {
                return false;
            }
            // The string "connectivity" is the value of Context.CONNECTIVITY_SERVICE; the lookup
            // can yield null, which the next check handles.
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService("connectivity");
            NetworkInfo nwInfo = null;
            if (connectivityManager != null) {
                nwInfo = connectivityManager.getActiveNetworkInfo();
            }
            // No active network, or any other type such as Ethernet, gives false; for example, an
            // active TYPE_WIFI network gives true.
            return nwInfo != null && (nwInfo.getType() == ConnectivityManager.TYPE_WIFI || nwInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        }

        /**
         * Builds a Gson only while none is stored, so later calls return the same object until
         * setGson replaces it.
         */
        public final Gson getOrCreateGson() {
            if (AppConfig.getGson() == null) {
                AppConfig.setGson(new Gson());
            }
            return AppConfig.getGson();
        }

        public final void openAppStore(Context context) {
            // Passing null makes openStoreListing use this app's own package name.
            openStoreListing(context, null);
        }

        public final void dial(Context context, String phone) {
            try {
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
                // than placing the call; the number is appended as given, so null becomes
                // "tel:null".
                Intent callIntent = new Intent("android.intent.action.VIEW");
                StringBuilder uriBuilder = new StringBuilder();
                uriBuilder.append("tel:");
                uriBuilder.append(phone);
                callIntent.setData(Uri.parse(String.valueOf(uriBuilder)));
                context.startActivity(callIntent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        // Opens a Play Store link directly; otherwise treats the argument (or this app's package) as an id.
        public final void openStoreListing(Context context, String url) {
            String packageName = context.getPackageName();
            if (url == null || !url.startsWith("https://play.google.com/store/apps/details")) {
                if (url != null) {
                    packageName = url;
                }
                try {
                    // The market: scheme is tried first; if starting it throws, the web details
                    // page for the same id is opened instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (Exception e) {
                    // An exception from this fallback start is not caught and reaches the caller.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            } else {
                // A URL that already carries the Play details prefix is opened exactly as passed,
                // with its own query string.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }

        public final void init(Context context) {
            // The debuggable bit is tested with a mask, so the other application flags do not
            // affect the result.
            AppConfig.setDebug((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            AppConfig.setDensity(context.getResources().getDisplayMetrics().density);
            AppConfig.setScreenWidth((double) context.getResources().getDisplayMetrics().widthPixels);
            AppConfig.setScreenHeight((double) context.getResources().getDisplayMetrics().heightPixels);

            // The bootstrap and local API loading run only after the fields above are set.
            AppBootstrap.Companion.setup(context);
            ApiCache.ApiConfig.loadLocalApis(context);
        }

        // Reads a whole raw resource as one string; returns null if it cannot be read.
        public final String readRawResource(Context context, int resourceId) {
            String s = null;
            try {
                InputStream is = context.getResources().openRawResource(resourceId);
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole stream as a single token.
                Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
                // An empty resource has no token, so s stays null.
                if (scanner.hasNext()) {
                    s = scanner.next();
                }
                is.close();
            } catch (Throwable th) {
            }
            // Any Throwable, including a missing resource id, is swallowed, and null is returned.
            return s;
        }
    }
}
