/*
 * Helpers for colouring views. They read a colour from the current theme, tint drawables, and
 * paint TextView text with a diagonal gradient.
 */
package com.dorlalia.app.util2;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.TextView;

import com.dorlalia.app.R;

public class ColorUtil {

    public static int resolveThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so an attribute that points to a colour resource
        // yields the final colour value in data.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static void tintDrawableWithResource(Context co, Drawable d2, int colorRes) {
        if(d2 != null) {
            try {
                // SRC_IN keeps the drawable's alpha shape and replaces its colours with the given
                // one. Any failure, such as an unknown resource id, is printed and the drawable is
                // left as it was.
                d2.setColorFilter(ContextCompat.getColor(co, colorRes), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void tintDrawableWithColor(Drawable d2, int color) {
        if(d2 != null) {
            try {
                d2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void applyBrandGradient(TextView tv) {
        if (tv != null) {
            // With no positions given, the five colours are spread evenly. The highlight fills the
            // first quarter, blends into the primary colour up to the middle, and the primary
            // colour fills the rest.
            int[] colors = {
                    tv.getContext().getResources().getColor(R.color.colorHighlightDorlaLia),
                    tv.getContext().getResources().getColor(R.color.colorHighlightDorlaLia),
                    tv.getContext().getResources().getColor(R.color.colorPrimaryDorlaLia),
                    tv.getContext().getResources().getColor(R.color.colorPrimaryDorlaLia),
                    tv.getContext().getResources().getColor(R.color.colorPrimaryDorlaLia)

            };
            applyGradient(tv, colors);
        }
    }

    public static void applyGradient(TextView tv, int[] colors) {
        if (tv != null) {
            // The gradient spans the width of the current text, so it must be applied after the
            // text is set; changing the text later keeps the old span. CLAMP repeats the edge
            // colours beyond the span.
            float width = tv.getPaint().measureText(tv.getText().toString());
            Shader textShader = new LinearGradient(0, 0, width, tv.getTextSize(),
                    colors, null, Shader.TileMode.CLAMP);
            tv.getPaint().setShader(textShader);
        }

    }

}
