package com.dorlalia.amenity;

import android.content.Context;

import java.util.Locale;

/**
 * Resolves the icon of an amenity from its code by name at runtime, like CategoryResources does
 * for categories: code "WIFI" looks for the drawable "ic_amenity_wifi". An amenity without its own
 * drawable gets "ic_amenity_default".
 */
public class AmenityTextBuilder {

    private final String iconPrefix = "ic_amenity_";
    private final String defaultIconName = "ic_amenity_default";

    private int iconResId;

    public AmenityTextBuilder(Context context, String amenityCode) {
        try {
            if (amenityCode != null) {
                this.iconResId = findDrawable(context, iconPrefix + amenityCode.toLowerCase(Locale.ROOT));
            }
            if (this.iconResId == 0) {
                this.iconResId = findDrawable(context, defaultIconName);
            }
        } catch (Exception ignored) {}
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in this package.
     */
    private int findDrawable(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    /** The icon's drawable id, or 0 when none resolves. */
    public int build() {
        return iconResId;
    }

    /** Same as {@link #build()}. */
    public int getIconRes() {
        return iconResId;
    }
}
