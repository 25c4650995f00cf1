/*
 * Builds a StateListDrawable from optional drawables for the selected, pressed, enabled and
 * disabled states, set through chained setters and then combined by build.
 */
package com.dorlalia.app.util2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawableBuilder {

    private static final int stateSelected[] = new int[] { android.R.attr.state_selected };
    private static final int statePressed[] = new int[] { android.R.attr.state_pressed };
    private static final int stateEnabled[] = new int[] { android.R.attr.state_enabled };
    /**
     * A negative attribute id matches when that state is absent, so this entry applies to views
     * that are not enabled.
     */
    private static final int stateDisabled[] = new int[] { - android.R.attr.state_enabled };

    private Drawable enabledDrawable;
    private Drawable selectedDrawable;
    private Drawable pressedDrawable;
    private Drawable disabledDrawable;

    /**
     * StateListDrawable picks the first matching entry, so adding order sets priority: selected
     * beats pressed, and pressed beats enabled. Null drawables are skipped.
     */
    public StateListDrawable build() {
        StateListDrawable drawable = new StateListDrawable();
        if (selectedDrawable != null) drawable.addState(stateSelected, selectedDrawable);
        if (pressedDrawable != null) drawable.addState(statePressed, pressedDrawable);
        if (enabledDrawable != null) drawable.addState(stateEnabled, enabledDrawable);
        if (disabledDrawable != null) drawable.addState(stateDisabled, disabledDrawable);
        return drawable;
    }

    public StateDrawableBuilder setEnabledDrawable(Drawable d)
    {
        enabledDrawable = d;
        return this;
    }

    public StateDrawableBuilder setPressedDrawable(Drawable d)
    {
        pressedDrawable = d;
        return this;
    }
}
