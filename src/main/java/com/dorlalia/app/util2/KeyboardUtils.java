package com.dorlalia.app.util2;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * The manager is fetched from the first activity passed in and then reused for all later
     * calls.
     */
    private static InputMethodManager inputMethodManager;

    public static void hideKeyboard(Activity activity) {

        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            }

            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();

            //If no view currently has focus, use the window token of the root view
            if (view != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard up when the user opened it explicitly.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught. Other exceptions reach the caller.
            e.printStackTrace();
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            }
            // SHOW_IMPLICIT is an implicit request, and the view needs focus for the keyboard to
            // appear.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
