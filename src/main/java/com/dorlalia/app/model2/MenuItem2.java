/*
 * Plain holder for one menu row: its icon resource, its label text and the listener run when it is
 * clicked.
 */
package com.dorlalia.app.model2;

import android.view.View;

public class MenuItem2 {

    public String label;
    public int iconRes;
    public View.OnClickListener clickListener;

    public MenuItem2(int iconRes, String label, View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.label = label;
        this.clickListener = clickListener;
    }

}
