/*
 * Builds a TextButtonCustom from a hand-made attribute set inside a themed plain activity. It then
 * checks that each attribute lands in its matching getter or child view, so a change in how the
 * view reads its attributes shows up as a mismatch here.
 */
package com.dorlalia.app.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.dorlalia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TextButtonCustom reads its attributes by fixed index, so the styleable order decides what it shows. */
@RunWith(RobolectricTestRunner.class)
public class TextButtonCustomTest {

    @Test
    public void attributesReachTheirViews() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setTheme(R.style.AppTheme);
        // Each attribute carries a distinct value, so a value read from the wrong index fails the
        // matching assertion instead of passing by chance.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.hint, "Weight")
                .addAttribute(R.attr.unit, "kg")
                .addAttribute(R.attr.rightMode, "unit")
                .addAttribute(R.attr.editAble, "false")
                .addAttribute(android.R.attr.text, "70")
                .build();
        TextButtonCustom field = new TextButtonCustom(activity, attrs);

        assertEquals("Weight", field.getHint().toString());
        assertEquals("kg", field.getUnit().toString());
        assertFalse(field.isEditAble());
        assertEquals("70", field.getText().toString());
        // With rightMode set to unit, both the right-hand frame and the unit text must be visible.
        assertEquals(View.VISIBLE, field.findViewById(R.id.frl_right).getVisibility());
        assertEquals(View.VISIBLE, field.findViewById(R.id.text_view_unit).getVisibility());
    }
}
