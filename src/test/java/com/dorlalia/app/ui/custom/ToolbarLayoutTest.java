/*
 * Builds a ToolbarLayout with an empty attribute set and checks that both its icons get a tint
 * whose colour differs between the default and the pressed state.
 */
package com.dorlalia.app.ui.custom;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.widget.ImageView;

import com.dorlalia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The toolbar tints its icons from a colour state list, which takes the first state that matches. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarLayoutTest {

    @Test
    public void pressedIconsChangeTheirTint() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setTheme(R.style.AppTheme);
        ToolbarLayout toolbar = new ToolbarLayout(activity, Robolectric.buildAttributeSet().build());
        for (ImageView icon : new ImageView[]{toolbar.getLeftButtonImageView(), toolbar.getRightButtonImageView()}) {
            ColorStateList tint = icon.getImageTintList();
            // The fallback 0 is what an icon gets when no entry of its list matches, so an icon
            // with no entry for either state also fails this check.
            assertNotEquals(tint.getColorForState(new int[0], 0),
                    tint.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        }
    }
}
