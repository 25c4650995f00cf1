/*
 * Formats numbers as text with fixed separators, whatever the device locale. Distances appear in
 * metres or kilometres with a decimal comma, floats with one decimal and a dot, and counts grouped
 * by dots.
 */
package com.dorlalia.app.util2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatter {

    public static String formatDistance(double distance) {

        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator(',');

            // The input is treated as metres and rounded to the nearest whole metre first. For
            // example, 999.6 rounds to 1000, so it is shown as "1 km".
            long dLong = Math.round(distance); //round to int
            long kilo = dLong / 1000;
            if (kilo > 0) {
                // hundreds of metres, printed as kilometres with one decimal for the tenths
                DecimalFormat mmf = new DecimalFormat("0.0", symbols);
                // Integer division by 100 truncates to whole hundreds before scaling. So 1549
                // gives 15, then 1.5 and "1,5", and 12345 gives "12,3".
                String result = mmf.format((dLong / 100) / 10.0);
                // Whole kilometres drop the decimal: 2049 gives "2,0", which is trimmed to "2 km".
                if (result.endsWith(",0")) {
                    result = result.substring(0, result.length() - 2);
                }
                return result + " km";
            }

            DecimalFormat mmf = new DecimalFormat("###,###,###,###,###,###,###,###,###,###", symbols);
            // Distances below 1000 m never reach a grouping position, e.g. 456.4 gives "456 m".
            String result = mmf.format(dLong);
            return result + " m";
        } catch (Exception e) {
            // If formatting throws, the rounded metres are returned as a bare number with no unit.
            return String.valueOf(Math.round(distance));
        }
    }

    public static String formatDecimal(float number) {
        // Always uses a dot and one decimal, e.g. 3.14159f gives "3.1".
        return String.format(Locale.ENGLISH, "%.1f", number);
    }

    public static String formatCount(long count) {
        return NumberFormatter.formatCountWithSuffix(count, "");
    }

    public static String formatCountWithSuffix(long count, String suffix) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setDecimalSeparator(',');
        // Dots group the thousands, e.g. 1234567 with suffix "x" gives "1.234.567x". The decimal
        // separator never appears because the pattern has no fraction.
        symbols.setGroupingSeparator('.');

        DecimalFormat mmf = new DecimalFormat("###,###,###,###,###,###,###,###,###,###", symbols);
        return mmf.format(count) + suffix;
    }

}
