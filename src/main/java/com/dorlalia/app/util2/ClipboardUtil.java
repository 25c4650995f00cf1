/*
 * Puts the text on the system clipboard as a plain-text clip, replacing the current primary clip,
 * and then shows the activity's "code copied" message.
 */
package com.dorlalia.app.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseActivity;

public class ClipboardUtil {

    public static void copyToClipboard(BaseActivity activity, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);

        activity.showMessageRes(4, R.string.code_copied);
    }

}
