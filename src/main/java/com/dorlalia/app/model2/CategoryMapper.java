/*
 * Maps a category string or a brand number to a logo drawable and a display name. The setters
 * return this so calls chain, e.g. new CategoryMapper(ctx).setCategory("beauty").getLogoRes().
 */
package com.dorlalia.app.model2;

import android.content.Context;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;

public class CategoryMapper {

    private String name;
    private int logoRes;

    /**
     * The context is not kept. A new mapper has a null name and a zero logo until a known brand is
     * set.
     */
    public CategoryMapper(Context context) {}

    public int getLogoRes() {
        return logoRes;
    }

    public CategoryMapper setBrand(int brand) {

        ProductTypes.ProductType type;
        switch (brand) {
            case 1:
                logoRes = R.drawable.logo_dorlalia;
                type = ProductTypes.ProductType.DORLALIA;
                break;

            case 2:
                logoRes = R.drawable.logo_wejoy;
                type = ProductTypes.ProductType.WEJOY;
                break;

            // Unknown brands leave name and logoRes as they were, so an earlier successful mapping
            // stays in place.
            default:
                return this;
        }
        name = type.getName();
        return this;
    }

    public CategoryMapper setCategory(String category) {

        // "pago" and "fitness" both map to brand 1 and "beauty" maps to brand 2. A null category
        // throws NullPointerException from this string switch.
        switch (category) {
            case "pago":
            case "fitness":
                return setBrand(1);
            case "beauty":
                return setBrand(2);
            default:
                return this;
        }
    }

    public String getName() {
        return name;
    }

}
