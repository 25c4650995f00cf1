package com.dorlalia.app.util2;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.login.StyledTextBuilder;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Text helpers for views. The CharSequence helpers turn null into "" so a view never shows "null".
 */
public class StringUtils {

    /**
     * An optional "+", then 8 to 15 digits; spaces are ignored.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\+?\\d{8,15}");

    public static CharSequence safeText(CharSequence text) {
        return text == null ? "" : text;
    }

    public static CharSequence emptyIfNull(CharSequence text) {
        return safeText(text);
    }

    public static CharSequence nullToEmpty(CharSequence text) {
        return safeText(text);
    }

    public static CharSequence orEmpty(CharSequence text) {
        return safeText(text);
    }

    public static CharSequence toText(CharSequence text) {
        return safeText(text);
    }

    public static CharSequence format(CharSequence text) {
        return safeText(text);
    }

    public static CharSequence formatText(CharSequence text) {
        return safeText(text);
    }

    public static CharSequence clean(CharSequence text) {
        return safeText(text);
    }

    public static CharSequence normalize(CharSequence text) {
        return safeText(text);
    }

    /**
     * Search form of a text: lower case, with accents and marks dropped ("Đà Nẵng" gives
     * "da nang"). Each character maps to one character, so positions in the result match
     * positions in the input. Null gives "".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 'đ' || c == 'Đ') {
                c = 'd';
            } else {
                c = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
            }
            builder.append(Character.toLowerCase(c));
        }
        return builder.toString();
    }

    /**
     * Does nothing for a null view; a null text clears it.
     */
    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(safeText(text));
        }
    }

    /**
     * Shows the text, or hides the view when the text is empty or null.
     */
    public static void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public static void bindText(TextView textView, String text) {
        setTextOrHide(textView, text);
    }

    /**
     * Shows count on the badge; a count of 0 or less hides it.
     */
    public static void setBadgeCount(TextView badge, int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * True when the field holds no text.
     */
    public static boolean isEmptyInput(Activity activity, EditText input) {
        return TextUtils.isEmpty(input.getText());
    }

    public static boolean isEmptyInput(Activity activity, TextButtonCustom input) {
        return TextUtils.isEmpty(input.getText());
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_NUMBER.matcher(text.replace(" ", "")).matches();
    }

    /**
     * Writes a phone number with the country code in front of it, e.g. "0912 345 678" with
     * "+84" gives "+84912345678". A number that already starts with "+" is only stripped of
     * spaces.
     */
    public static String toInternationalFormat(String phone, String countryCode) {
        String number = phone.replace(" ", "");
        if (number.startsWith("+")) {
            return number;
        }
        if (number.startsWith("0")) {
            number = number.substring(1);
        }
        return countryCode + number;
    }

    public static String normalizePhone(String phone, String countryCode) {
        return toInternationalFormat(phone, countryCode);
    }

    /**
     * The text with span over [start, end). The TextView needs a LinkMovementMethod for taps to
     * reach the span.
     */
    public static SpannableString makeClickable(String text, int start, int end, ClickableSpan span) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Appends the Pago coin icon, as tall as the view's text. An activated view shows it in
     * pago_color, any other view in its current text colour.
     */
    public static StyledTextBuilder appendPagoIcon(StyledTextBuilder builder, TextView textView, boolean activated) {
        Drawable icon = ContextCompat.getDrawable(textView.getContext(), R.drawable.ic_pago).mutate();
        int size = Math.round(textView.getTextSize());
        icon.setBounds(0, 0, size, size);
        int color = activated
                ? ContextCompat.getColor(textView.getContext(), R.color.pago_color)
                : textView.getCurrentTextColor();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return builder.append(" ", new ImageSpan(icon, ImageSpan.ALIGN_BASELINE));
    }

    public static StyledTextBuilder applyActivatedStyle(StyledTextBuilder builder, TextView textView, boolean activated) {
        return appendPagoIcon(builder, textView, activated);
    }

    public static StyledTextBuilder applyStyle(StyledTextBuilder builder, TextView textView, boolean activated) {
        return appendPagoIcon(builder, textView, activated);
    }

    public static StyledTextBuilder applyTo(StyledTextBuilder builder, TextView textView, boolean activated) {
        return appendPagoIcon(builder, textView, activated);
    }

    /**
     * Code fields: letters become capitals and spaces are dropped as they are typed.
     */
    public static void applyInputFilters(EditText editText) {
        InputFilter noSpaces = (source, start, end, dest, dstart, dend) -> {
            String text = source.subSequence(start, end).toString();
            return text.contains(" ") ? text.replace(" ", "") : null;
        };
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), noSpaces});
    }

    public static void applyInputFilter(EditText editText) {
        applyInputFilters(editText);
    }

    public static void configureEditText(EditText editText) {
        applyInputFilters(editText);
    }
}
