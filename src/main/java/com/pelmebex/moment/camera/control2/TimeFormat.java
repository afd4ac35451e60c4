/*
 * Formats a count of seconds as hh:mm:ss, padding each part to at least two digits.
 */
package com.pelmebex.moment.camera.control2;

public class TimeFormat {

    public static String formatDuration(int second) {
        // 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05"; hours are not capped, so
        // 360000 seconds gives "100:00:00".
        Integer hour = second / 3600;
        Integer minute =  (second % 3600) / 60;
        Integer sec = second %  60;
        String time = hour.toString();
        if (hour < 10)
            time = "0" + hour.toString();
        time = time + ":";
        if (minute < 10)
            time = time + "0" + minute.toString();
        else
            time = time + minute.toString();
        time = time + ":";
        if (sec < 10)
            time = time + "0" + sec.toString();
        else
            time = time + sec.toString();
        return time;
    }
}
