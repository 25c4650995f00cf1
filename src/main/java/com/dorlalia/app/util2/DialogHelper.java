/*
 * Builds and places list dialogs. createListDialogWithLayout inflates a layout that holds a title
 * view and a RecyclerView, wires in the caller's adapter, layout manager and optional decoration,
 * and returns a dialog that is not yet shown. positionDialogBelow then moves such a dialog under
 * an anchor view, correcting the vertical offset with getStatusBarHeight, and shows it at the
 * anchor's width.
 */
package com.dorlalia.app.util2;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlalia.app.R;

public class DialogHelper {

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name. If that dimension is
        // absent, the id is 0 and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static AlertDialog createListDialogWithLayout(Context context, int layoutRes, RecyclerView.Adapter adapter, String title, RecyclerView.LayoutManager layoutManager, RecyclerView.ItemDecoration itemDecoration) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            // The transparent window background lets the inflated layout draw its own background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(layoutRes, null);

            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
            StringUtils.setText(tvTitle, title);

            // The layout must contain R.id.recycler_view. Any exception while building the dialog
            // falls to the catch, which returns a blank dialog instead.
            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            if(itemDecoration != null)
                recyclerView.addItemDecoration(itemDecoration);

            dialog.setView(dialogView);

            return dialog;

        } catch (Exception e) {
            e.printStackTrace();
            return new AlertDialog.Builder(context).create();
        }
    }

    public static AlertDialog createListDialog(Context context, RecyclerView.Adapter adapter, String title, RecyclerView.LayoutManager layoutManager, RecyclerView.ItemDecoration itemDecoration) {
        return createListDialogWithLayout(context, R.layout.dialog_custom_list_layout, adapter, title, layoutManager, itemDecoration);
    }

    public static void positionDialogBelow(Context context, AlertDialog dialog, View anchorView) {
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        // START|TOP gravity makes x and y offsets from the top-left corner rather than from the
        // centre.
        wlp.gravity = Gravity.START | Gravity.TOP;
        int[] viewLocation = new int[2];
        anchorView.getLocationInWindow(viewLocation);
        wlp.x = viewLocation[0];
        // For example, an anchor at window y 300 with height 100, a 72 px status bar and an 8 px
        // margin gives y = 300 + 100 - 72 + 8 = 336.
        wlp.y = viewLocation[1] + anchorView.getHeight() - getStatusBarHeight(context)
                + context.getResources().getDimensionPixelSize(R.dimen.margin_with_view_small);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogFloatStyle;
        dialog.show();
        // After show, the current attributes are copied, including the gravity and offsets set
        // above. Only width and height change: the width matches the anchor and the height wraps
        // the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = anchorView.getWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

}
