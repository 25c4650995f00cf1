/*
 * Reports production mode. It compares two equal literals, so it returns true on every call.
 */
package com.dorlalia.app.util2;

public class EnvironmentUtil {

    public static boolean isProduction() {
        return "prod".equals("prod");
    }

}
