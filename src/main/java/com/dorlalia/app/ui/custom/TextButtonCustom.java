/*
 * Compound input row that inflates a layout holding an EditText and a TextView for the same text,
 * plus a right-hand frame that shows either a unit label or an icon. XML attributes fill the
 * fields. The private update methods push each field into the child views, and each public setter
 * changes one field and reruns the matching update. The editable flag decides which of the two
 * text views is visible and which one getText reads. setInputTypes turns the icon into a
 * press-and-hold switch between two input types on the EditText.
 */
package com.dorlalia.app.ui.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppResources;
import com.dorlalia.app.R;
import com.dorlalia.app.util2.StringUtils;

public class TextButtonCustom extends ConstraintLayout {

    /**
     * Holds the last text set from code or XML. Typing in the EditText does not update it, and
     * updateTexts writes it back over the EditText.
     */
    private CharSequence text;
    private ColorStateList textColor;

    private CharSequence hint;
    private ColorStateList hintColor;

    private CharSequence unit;
    private ColorStateList unitColor;

    private Drawable iconDrawable;
    private ImageView imageView;

    private boolean editAble;
    private EditText editText;
    private TextView textView;
    private TextView unitView;

    // 0: nothing on the right, 1: unit text, 2: icon
    private int rightMode;

    private FrameLayout rightFrame;

    /**
     * The resting input type; toggledInputType is applied only while the icon is held and stays 0
     * until setInputTypes sets it.
     */
    private int inputType;
    private int toggledInputType;

    public TextButtonCustom(Context context) {
        super(context);
        this.initAttributes(context, null);
    }

    public TextButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    public TextButtonCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Inflation and all view lookups happen only when attrs is non-null. An instance built
        // with the one-argument constructor has null child views, so setters that touch them
        // throw.
        if (attrs != null) {
            LayoutInflater.from(context).inflate(R.layout.text_button_custom_layout, this);

            // The indices passed to the getters are positions in the
            // AppResources.Styleable.TextButtonCustom array, so they must follow that array's
            // order.
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.TextButtonCustom, 0, 0);
            try {
                this.text = a.getText(2);
                this.textColor = a.getColorStateList(0);

                this.hint = a.getText(3);
                this.hintColor = a.getColorStateList(1);

                this.unit = a.getText(8);
                this.unitColor = a.getColorStateList(9);

                this.iconDrawable = a.getDrawable(6);
                // Defaults: editable is true, rightMode is 0 (nothing on the right), and inputType
                // is plain text.
                this.editAble = a.getBoolean(5, true);
                this.rightMode = a.getInt(7, 0);
                this.inputType = a.getInt(4, InputType.TYPE_CLASS_TEXT);

                // inflate attached the layout to this view, so findViewById on this finds the
                // children; the null checks keep views already found.
                if (editText == null) {
                    editText = findViewById(R.id.edit_text);
                }

                if (textView == null) {
                    textView = findViewById(R.id.text_view);
                }

                if (unitView == null) {
                    unitView = findViewById(R.id.text_view_unit);
                }

                if (imageView == null) {
                    imageView = findViewById(R.id.image_view);
                }

                // The views must be found before these calls. updateIcon runs after
                // updateRightVisibility, so in the end the image shows whenever a drawable is set
                // and hides when none is, whatever rightMode chose for it.
                this.updateEditVisibility();
                this.updateTexts();
                this.setupInputType(inputType);
                this.updateTextColors();
                this.updateUnitText();
                this.updateUnitColor();
                this.updateRightVisibility();
                this.updateIcon();

            } finally {
                // Runs in finally so the TypedArray is returned even if a getter or an update
                // method throws.
                a.recycle();
            }
        }
    }

    //region Properties

    public boolean isEditAble() {
        return editAble;
    }

    public EditText getEditText() {
        return editText;
    }

    public CharSequence getHint() {
        return hint;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public CharSequence getText() {
        // Reads whichever view is visible: the live EditText content when editable, otherwise the
        // TextView.
        if (this.isEditAble())
            return editText.getText();
        else
            return textView.getText();
    }

    public CharSequence getUnit() {
        return unit;
    }

    public void setEditAble(boolean editAble) {
        // Only swaps which view is visible; both already hold the same text because updateTexts
        // writes to both.
        this.editAble = editAble;

        this.updateEditVisibility();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Half opacity marks the disabled state. ViewGroup.setEnabled does not pass the flag on to
        // the child views.
        this.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void setHint(int resId) {
        this.setHint(getResources().getText(resId));
    }

    public void setHint(CharSequence hint) {
        // Calls updateTexts, which also rewrites the text, so anything typed since the last
        // setText is replaced by the stored text.
        this.hint = hint;
        this.updateTexts();
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        // Skips the update when imageView is null, that is, when the view was built without
        // attributes; the stored drawable is still kept.
        if (imageView != null)
            this.updateIcon();
    }

    public void setIconOnClickListener(OnClickListener listener) {
        this.imageView.setOnClickListener(listener);
    }

    public void setIconResource(int resId) {
        this.setIconDrawable(getResources().getDrawable(resId));
    }

    public void setSelection(int index) {
        // Has effect only in editable mode, where the EditText holds the cursor.
        if (isEditAble())
            editText.setSelection(index);
    }


    public void setText(int resId) {
        this.setText(getResources().getText(resId));
    }

    public void setText(CharSequence text) {
        this.text = text;
        this.updateTexts();
    }

    public void setUnit(int resId) {
        this.setUnit(getResources().getText(resId));
    }

    public void setUnit(CharSequence unit) {
        this.unit = unit;
        this.updateUnitText();
    }

    public void setupInputType(int inputType) {
        this.inputType = inputType;
        editText.setInputType(inputType);
    }

    public void setInputTypes(int inputType, int toggledInputType) {
        this.setupInputType(inputType);
        this.toggledInputType = toggledInputType;

        // Replaces any earlier touch listener on the icon. When the handler switches the type it
        // returns true, which keeps the icon's own click handling from receiving that event.
        this.imageView.setOnTouchListener((view, motionEvent) -> this.onIconTouch(view, motionEvent));
    }

    //endregion

    //region Private Methods

    private boolean onIconTouch(View view, MotionEvent motionEvent) {
        return toggleInputType(motionEvent);
    }

    // Switches to the toggled input type while the icon is pressed and back on release
    private boolean toggleInputType(MotionEvent motionEvent) {
        // Example: with a password text type as the base and a visible-password type as the
        // toggled one, pressing shows the text, and releasing or cancelling hides it again. A
        // press while already toggled returns false and changes nothing. setInputType can move the
        // cursor, so the selection is put back at the end.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (editText.getInputType() == this.inputType) {
                editText.setInputType(this.toggledInputType);
                this.setSelection(editText.getText().length());
                return true;
            } else
                return false;

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (editText.getInputType() == this.toggledInputType) {
                editText.setInputType(this.inputType);
                this.setSelection(editText.getText().length());
                return true;
            } else
                return false;

        } else {
            return false;
        }
    }

    private void updateEditVisibility() {
        if (this.isEditAble()) {
            // GONE rather than INVISIBLE, so the hidden view takes no space and the visible one
            // fills the row.
            textView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        }
    }

    private void updateTexts() {
        // Writes the same hint and text into both views, so switching editAble never shows stale
        // content.
        editText.setHint(StringUtils.safeText(hint));
        editText.setText(StringUtils.safeText(text));

        textView.setHint(StringUtils.safeText(hint));
        textView.setText(StringUtils.safeText(text));
    }

    private void updateTextColors() {
        if (this.textColor != null) {
            editText.setTextColor(textColor);
            textView.setTextColor(textColor);
        }

        if (this.hintColor != null) {
            editText.setHintTextColor(hintColor);
            textView.setHintTextColor(hintColor);
        }
    }

    private void updateRightVisibility() {
        // Looked up lazily on the first call and reused afterwards.
        if (rightFrame == null) {
            rightFrame = findViewById(R.id.frl_right);
        }

        // rightMode values other than 0, 1 and 2 leave all three views as they were.
        switch (this.rightMode) {
            case 0:
                rightFrame.setVisibility(View.GONE);
                break;

            case 1:
                rightFrame.setVisibility(View.VISIBLE);
                unitView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                break;

            case 2:
                rightFrame.setVisibility(View.VISIBLE);
                unitView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateIcon() {
        // Visibility follows only whether a drawable is set, so a null drawable hides the icon
        // even in rightMode 2.
        imageView.setVisibility(iconDrawable == null ? View.GONE : View.VISIBLE);

        imageView.setImageDrawable(iconDrawable);
    }

    private void updateUnitText() {
        // Unit colour is applied separately by updateUnitColor and is left unchanged when no
        // colour was given.
        unitView.setText(StringUtils.safeText(unit));
    }

    private void updateUnitColor() {
        if (unitColor != null) {
            unitView.setTextColor(unitColor);
        }
    }

    //endregion
}
