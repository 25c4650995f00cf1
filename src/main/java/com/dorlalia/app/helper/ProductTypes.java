/*
 * Lists the product types, each with a display name, a numeric type id and a logo, and picks which
 * of them are offered according to the app language.
 */
package com.dorlalia.app.helper;

import com.dorlalia.app.R;

import java.util.Arrays;
import java.util.List;

public class ProductTypes {

    /**
     * Default list, which includes TUTORIAL; HOME and LOGIN appear in no list here.
     */
    public static List<ProductType> TYPES = Arrays.asList(
            ProductType.DORLALIA,
            ProductType.WEJOY,
            ProductType.TUTORIAL
    );

    /**
     * Returns a new two-element list without TUTORIAL when the language code is exactly "en". Any
     * other code, or an exception such as a null code making equals throw, returns the shared
     * TYPES list.
     */
    public static List<ProductType> getTypes() {
        try {
            String locale = LanguageHelper.getLanguageCode();
            if (locale.equals("en")) {
                return Arrays.asList(
                        ProductType.DORLALIA,
                        ProductType.WEJOY
                );
            }
        } catch (Exception ignored) {
        }
        return TYPES;
    }

    /**
     * Same id as DORLALIA.
     */
    public static int DEFAULT_TYPE_ID = 1;

    public enum ProductType {
        DORLALIA("DorlaLia", 1, R.drawable.logo_dorlalia),
        WEJOY("WeJoy", 2, R.drawable.logo_wejoy),
        /**
         * TUTORIAL, HOME and LOGIN have negative ids, unlike DORLALIA (1) and WEJOY (2).
         */
        TUTORIAL("Tutorial", -1, R.drawable.ic_tutorial),
        HOME("Home", -2, R.drawable.ic_product_home),
        LOGIN("Login", -3, R.drawable.ic_product_login);


        private String name;
        private int typeId;

        public int getIconRes() {
            return iconRes;
        }

        private int iconRes;

        ProductType(String name, int typeId, int iconRes) {
            this.name = name;
            this.typeId = typeId;
            this.iconRes = iconRes;
        }

        public String getName() {
            return name;
        }

        public int getTypeId() {
            return typeId;
        }
    }
}
