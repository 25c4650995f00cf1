/*
 * Converts millisecond spans into whole units and builds readable day, hour and minute strings
 * from a duration; formatDuration relies on convertTime measuring from the epoch to get separate
 * unit totals.
 */
package com.dorlalia.app.util2;

import android.content.Context;

import com.dorlalia.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
    private static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyyy");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Converts till minus since, in milliseconds, to the requested unit; TimeUnit truncates toward
     * zero, so 90 minutes in HOURS gives 1, and a till before since gives a negative count.
     */
    public static long convertTime(long since, long till, TimeUnit timeUnit){
        switch(timeUnit) {
            case DAYS: return TimeUnit.MILLISECONDS.toDays(till-since);
            case HOURS: return TimeUnit.MILLISECONDS.toHours(till-since);
            case MINUTES: return TimeUnit.MILLISECONDS.toMinutes(till-since);
            case SECONDS: return TimeUnit.MILLISECONDS.toSeconds(till-since);
            case MILLISECONDS: return TimeUnit.MILLISECONDS.toMillis(till-since);
            case MICROSECONDS: return TimeUnit.MILLISECONDS.toMicros(till-since);
            case NANOSECONDS: return TimeUnit.MILLISECONDS.toNanos(till-since);
        }

        return TimeUnit.MILLISECONDS.toMillis(till-since);
    }

    public static long convertTime(Date since, Date till, TimeUnit timeUnit){
        return convertTime(since.getTime(), till.getTime(), timeUnit);
    }

    /**
     * Shows hours and minutes of an epoch-millisecond time on a 24-hour clock in the default time
     * zone.
     */
    public static String formatTime(long time)
    {
        return timeFormat.format(time);
    }

    public static String formatDuration(Context contex, long durationMillis)
    {
        String durationText = "";

        // Each call measures from the epoch, so these are total days, hours and minutes; for
        // 90061000 ms they are 1, 25 and 1501.
        long durationDays = convertTime(new Date(0), new Date(durationMillis), TimeUnit.DAYS);
        long durationHours = convertTime(new Date(0), new Date(durationMillis), TimeUnit.HOURS);
        long durationMinutes = convertTime(new Date(0), new Date(durationMillis), TimeUnit.MINUTES);

        // Subtracting the larger units leaves remainders: 25 - 24 = 1 hour and 1501 - 1440 - 60 =
        // 1 minute; the leftover second is dropped.
        durationHours -= durationDays*24;
        durationMinutes -= durationDays*24*60 + durationHours*60;

        // Zero units are omitted, so under one minute yields an empty string, and text without
        // days starts with a space.
        if (durationDays > 0){
            if (durationDays > 1){
                durationText += durationDays + contex.getResources().getString(R.string.days);
            } else {
                durationText += durationDays + contex.getResources().getString(R.string.day);
            }
        }

        if (durationHours > 0){
            if (durationHours > 1){
                durationText += " " + durationHours + contex.getResources().getString(R.string.hours);
            } else {
                durationText += " " + durationHours + contex.getResources().getString(R.string.hour);
            }
        }

        if (durationMinutes > 0){
            if (durationMinutes > 1){
                durationText += " " + durationMinutes + contex.getResources().getString(R.string.minutes);
            } else {
                durationText += " " + durationMinutes + contex.getResources().getString(R.string.minute);
            }
        }

        return durationText;
    }

}
