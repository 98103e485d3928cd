package com.renbenix.plugin.substitute.helper;

import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.yyzzt.R;

/**
 * Shows a timer's repeat days. The stored form lists day numbers, 1 Monday to 7 Sunday, each
 * followed by a comma ("5,2,"); the names come out in week order.
 */
public class WeekFormatter {

    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /** "1,3," gives "周一、周三"; no day ("" or ",") gives the no-repeat text. */
    public static String format(String weeks) {
        StringBuilder days = new StringBuilder();
        if (weeks != null) {
            String list = "," + weeks + ",";
            for (int day = 1; day <= 7; day++) {
                if (list.contains("," + day + ",")) {
                    if (days.length() > 0)
                        days.append("、");
                    days.append(DAY_NAMES[day - 1]);
                }
            }
        }
        return days.length() == 0 ? StringResolver.getString(R.string.no_repeat) : days.toString();
    }

    public static String formatWeeks(String weeks) {
        return format(weeks);
    }
}
