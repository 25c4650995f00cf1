package com.dorlalia.app.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalia.app.R;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of the next days, from today on, one of them selected. Each day shows its month
 * above the day number and its day name below; a listener can give other labels. Tapping a day
 * asks the listener, and the day becomes selected when it agrees (or when there is no listener).
 */
public class DateTimeLineCustom extends HorizontalScrollView {

    /**
     * Days shown, today included.
     */
    private static final int DAY_COUNT = 14;

    /**
     * Labels and selection of the strip. A label method that returns null keeps the default label.
     */
    public interface DateItemListener {
        /**
         * Text under the day number; the default is the short day name ("Mon").
         */
        String formatDay(TextView itemView, DateTime date);

        /**
         * Text above the day number; the default is the short month name ("Jun").
         */
        String formatMonth(TextView itemView, DateTime date);

        /**
         * A day was tapped. Returns true to select it.
         */
        boolean onDateSelected(DateTime date, int position);
    }

    /**
     * The same listener with the labels named by their place: the top one (month) and the bottom
     * one (day name).
     */
    public interface OnItemListener extends DateItemListener {
        String getTopLabel(TextView labelView, DateTime day);

        String getBottomLabel(TextView labelView, DateTime day);

        @Override
        default String formatDay(TextView itemView, DateTime date) {
            return getBottomLabel(itemView, date);
        }

        @Override
        default String formatMonth(TextView itemView, DateTime date) {
            return getTopLabel(itemView, date);
        }
    }

    private final List<DateTime> days = new ArrayList<>();
    private LinearLayout container;
    private DateTime selectedDay;
    private DateItemListener listener;

    public DateTimeLineCustom(Context context) {
        super(context);
        init(context);
    }

    public DateTimeLineCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateTimeLineCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);

        DateTime today = new DateTime().withTimeAtStartOfDay();
        selectedDay = today;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < DAY_COUNT; i++) {
            final int position = i;
            days.add(today.plusDays(i));
            View item = inflater.inflate(R.layout.item_date_time_line, container, false);
            item.setOnClickListener(v -> onItemClick(position));
            container.addView(item);
        }
        bindItems();
    }

    /**
     * The selected day, at the start of that day.
     */
    public DateTime getItemSelected() {
        return selectedDay;
    }

    /**
     * Selects the day of date (its time is dropped) and scrolls it into view. The listener is not
     * told.
     */
    public void setItemSelected(DateTime date) {
        selectedDay = date == null ? null : date.withTimeAtStartOfDay();
        bindItems();
        int index = days.indexOf(selectedDay);
        if (index >= 0) {
            View item = container.getChildAt(index);
            post(() -> smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0));
        }
    }

    /**
     * Null stops the callbacks and leaves the labels as they are.
     */
    public void setOnItemListener(DateItemListener listener) {
        this.listener = listener;
        if (listener != null) {
            bindItems();
        }
    }

    private void onItemClick(int position) {
        DateTime day = days.get(position);
        if (listener == null || listener.onDateSelected(day, position)) {
            selectedDay = day;
            bindItems();
        }
    }

    private void bindItems() {
        int primary = ContextCompat.getColor(getContext(), R.color.colorPrimaryDorlaLia);
        for (int i = 0; i < days.size(); i++) {
            DateTime day = days.get(i);
            View item = container.getChildAt(i);
            TextView monthView = item.findViewById(R.id.tv_date_month);
            TextView numberView = item.findViewById(R.id.tv_date_number);
            TextView dayView = item.findViewById(R.id.tv_date_day);

            String month = listener == null ? null : listener.formatMonth(monthView, day);
            String dayName = listener == null ? null : listener.formatDay(dayView, day);
            monthView.setText(month != null ? month : day.monthOfYear().getAsShortText());
            numberView.setText(String.valueOf(day.getDayOfMonth()));
            dayView.setText(dayName != null ? dayName : day.dayOfWeek().getAsShortText());

            // The selected day is drawn in white on the app colour.
            boolean selected = day.equals(selectedDay);
            item.setSelected(selected);
            item.setBackgroundColor(selected ? primary : Color.TRANSPARENT);
            monthView.setTextColor(selected ? Color.WHITE : Color.GRAY);
            numberView.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
            dayView.setTextColor(selected ? Color.WHITE : Color.GRAY);
        }
    }
}
