package com.renbenix.util;

import java.util.Calendar;

public class TimeUtil {

	/** Minute of the local day (0..1439) of a time in milliseconds. */
	public static int getMuniteForDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}
}
