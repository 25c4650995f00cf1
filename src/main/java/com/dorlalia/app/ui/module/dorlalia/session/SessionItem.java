package com.dorlalia.app.ui.module.dorlalia.session;

/**
 * One icon-and-title cell of the session, amenity and category grids. A resource id of 0 means
 * "none": the adapters then leave the icon or its tint as inflated.
 */
public class SessionItem {
    private final String id;
    private final String title;
    private final int iconRes;
    private final int colorRes;

    /**
     * @param id       the code the cell stands for (category, amenity, level...)
     * @param title    the text shown under the icon
     * @param iconRes  drawable of the icon, or 0
     * @param colorRes colour tinting the icon's background, or 0
     */
    public SessionItem(String id, String title, int iconRes, int colorRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
