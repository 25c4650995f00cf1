/*
 * Resolves the Android resource IDs (name string, primary color, plain, circle, disabled-circle
 * and two button drawables) that make up a category's look, and hands them out through getters.
 * One constructor picks circle drawables from fixed IDs in ResourceIds by group number and type.
 * The other builds resource names from a category ID and resolves them at runtime through
 * Resources.getIdentifier, retrying with a default category when key resources are not found. Any
 * ID that is never resolved stays 0.
 */
package com.dorlalia.category;

import android.content.Context;

/**
 * Each instance is filled once in a constructor and never changed afterwards, so the getters
 * always return what that constructor produced.
 */
public class CategoryResources {

    /**
     * Both the string and the color names start with "cate_"; for category "a" the string is
     * "cate_a" and the color is "cate_a_primary_color".
     */
    private final String categoryNamePrefix = "cate_";
    private final String categoryStringPrefix = "cate_";
    private final String primaryColorSuffix = "_primary_color";
    /**
     * Drawable names are iconPrefix, then the category ID, then an optional suffix, for example
     * "ic_cate_a", "ic_cate_a_circle" or "ic_cate_a_button_vi".
     */
    private final String iconPrefix = "ic_cate_";
    private final String circleSuffix = "_circle";
    private final String circleDisableSuffix = "_circle_disable";
    private final String buttonEnSuffix = "_button_en";
    private final String buttonViSuffix = "_button_vi";

    /**
     * Resource IDs, not resolved values; 0 means "not found" or "not set by the constructor used".
     */
    private int primaryColorResId;
    private int iconResId;
    private int circleIconResId;
    private int circleDisableIconResId;
    private int buttonEnResId;
    private int buttonViResId;
    private int nameResId;

    /**
     * Sets only the two circle IDs; every other field keeps its default 0, so getPrimaryColor and
     * both button getters return 0 for objects built this way.
     */
    public CategoryResources(Context context, int group, int type) {
        // Groups 2 to 5 have their own drawables; any other group number, including 0, 1 or a
        // negative one, takes the group 6 drawables.
        switch (group) {
            case 2:
                // Only type 1 selects the plain circle; any other type value selects the wejoy
                // variant. The disabled circle is the same for both types.
                this.circleIconResId = type == 1 ? ResourceIds.DrawableIds.ic_group_2_circle : ResourceIds.DrawableIds.ic_group_2_circle_wejoy;
                this.circleDisableIconResId = ResourceIds.DrawableIds.ic_group_2_circle_disable;
                break;
            case 3:
                this.circleIconResId = type == 1 ? ResourceIds.DrawableIds.ic_group_3_circle : ResourceIds.DrawableIds.ic_group_3_circle_wejoy;
                this.circleDisableIconResId = ResourceIds.DrawableIds.ic_group_3_circle_disable;
                break;
            case 4:
                this.circleIconResId = type == 1 ? ResourceIds.DrawableIds.ic_group_4_circle : ResourceIds.DrawableIds.ic_group_4_circle_wejoy;
                this.circleDisableIconResId = ResourceIds.DrawableIds.ic_group_4_circle_disable;
                break;
            case 5:
                this.circleIconResId = type == 1 ? ResourceIds.DrawableIds.ic_group_5_circle : ResourceIds.DrawableIds.ic_group_5_circle_wejoy;
                this.circleDisableIconResId = ResourceIds.DrawableIds.ic_group_5_circle_disable;
                break;
            default:
                this.circleIconResId = type == 1 ? ResourceIds.DrawableIds.ic_group_6_circle : ResourceIds.DrawableIds.ic_group_6_circle_wejoy;
                this.circleDisableIconResId = ResourceIds.DrawableIds.ic_group_6_circle_disable;
                break;
        }
    }

    /**
     * Lowercases the ID before every lookup, since the names are built by plain concatenation and
     * resource names are matched exactly. A null ID throws inside the try and leaves every field
     * 0. An exception part way through leaves the fields assigned so far set and the rest 0.
     */
    public CategoryResources(Context context, String categoryId) {
        try {
            categoryId = categoryId.toLowerCase();
            // getIdentifier returns 0 rather than throwing when no resource has that name, so a
            // lookup that fails here just leaves 0 in the field.
            this.nameResId = findString(context, categoryStringPrefix + categoryId);
            this.primaryColorResId = findColor(context, categoryNamePrefix + categoryId + primaryColorSuffix);
            this.iconResId = findDrawable(context, iconPrefix + categoryId);
            this.circleIconResId = findDrawable(context, iconPrefix + categoryId + circleSuffix);
            this.circleDisableIconResId = findDrawable(context, iconPrefix + categoryId + circleDisableSuffix);
            this.buttonEnResId = findDrawable(context, iconPrefix + categoryId + buttonEnSuffix);
            this.buttonViResId = findDrawable(context, iconPrefix + categoryId + buttonViSuffix);
            // Only a missing primary color or a missing circle icon triggers the fallback; a
            // missing name, plain icon or button alone is kept as 0.
            if (this.primaryColorResId == 0 || this.circleIconResId == 0) {
                // fall back to a default category's resources
                if (categoryId.toLowerCase().startsWith("b")) {
                    // Any ID starting with "b" falls back to b08. For example, "B12" becomes
                    // "b12", "ic_cate_b12_circle" resolves to 0, and every field is looked up
                    // again as "..._b08...".
                    categoryId = "b08";
                } else {
                    // Every other ID falls back to "x". If the fallback names are not found
                    // either, the fields end up 0 with no further retry.
                    categoryId = "x";
                }
                // All seven IDs are looked up again, so none of the original category's results
                // survive the fallback, even those that had been found.
                this.nameResId = findString(context, categoryStringPrefix + categoryId);
                this.primaryColorResId = findColor(context, categoryNamePrefix + categoryId + primaryColorSuffix);
                this.iconResId = findDrawable(context, iconPrefix + categoryId);
                this.circleIconResId = findDrawable(context, iconPrefix + categoryId + circleSuffix);
                this.circleDisableIconResId = findDrawable(context, iconPrefix + categoryId + circleDisableSuffix);
                this.buttonEnResId = findDrawable(context, iconPrefix + categoryId + buttonEnSuffix);
                this.buttonViResId = findDrawable(context, iconPrefix + categoryId + buttonViSuffix);
            }
        } catch (Exception ignored) {}
    }

    /**
     * The three lookup helpers differ only in the resource type passed to getIdentifier, and they
     * always search the app's own package.
     */
    private int findDrawable(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    private int findString(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    private int findColor(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }

    /**
     * Returns a color resource ID, not an ARGB value, so callers must resolve it through the app's
     * resources.
     */
    public int getPrimaryColor() {
        return primaryColorResId;
    }

    /**
     * Returns 0 when no circle drawable was found or set.
     */
    public int getCircleIcon() {
        return circleIconResId;
    }

    public int getCircleDisableIcon() {
        return circleDisableIconResId;
    }

    /**
     * Set only by the category-ID constructor; the group constructor leaves both button IDs at 0.
     */
    public int getButtonViIcon() {
        return buttonViResId;
    }

    public int getButtonEnIcon() {
        return buttonEnResId;
    }

}
