/*
 * Turns a millisecond count into a clock-style string with Locale.ROOT digits.
 */
package com.ixlerel.dev1035109.app1346282;

import java.util.Locale;

/**
 * Formats a track position: "m:ss", or "h:mm:ss" from an hour on.
 */
public class TimeFormatter {

    public static String format(int millis) {
        // Negative input becomes zero and leftover milliseconds are dropped: 3723500 gives 3723 s,
        // which is 1 h, 2 min and 3 s, printed as 1:02:03.
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        return hours > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.ROOT, "%d:%02d", minutes, seconds % 60);
    }
}
