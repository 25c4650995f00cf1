/*
 * Shared pattern strings for formatting dates and times, built from letters such as dd, MMM, yyyy
 * and HH. The fields are not final, so any code can reassign them. DATE_TIME holds a line break,
 * so it prints the date and time on two lines.
 */
package com.dorlalia.app.util2;

public class DatePatterns {

    public static String DATE_SHORT = "dd MMM yyyy";
    public static String DATE_SLASH = "dd/MM/yyyy";
    public static String DATE_ISO = "yyyy-MM-dd";
    public static String MONTH_YEAR = "MMMM yyyy";
    public static String TIME = "HH:mm";

    public static String DATE_LONG_WEEKDAY = "EEEE dd MMMM yyyy";
    public static String DATE_TIME = "dd MMM yyyy\nHH:mm";
    public static String TIME_WEEKDAY_DATE = "HH:mm - EEEE (dd/MM)";

    public static String WEEKDAY_DAY_MONTH = "EEEE, dd/MM";
    public static String DAY_MONTH = "dd/MM";
    public static String DATE_TIME_ISO_ZONE = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

}
