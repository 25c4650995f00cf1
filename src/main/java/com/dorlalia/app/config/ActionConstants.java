/*
 * Holds one public, mutable string constant naming a change-password action.
 */
package com.dorlalia.app.config;

public class ActionConstants {
    public static String changePasswordAction = "ACTION_CHANGE_PASSWORD";
}
