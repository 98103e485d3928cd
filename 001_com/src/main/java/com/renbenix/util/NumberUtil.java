package com.renbenix.util;

public class NumberUtil {

	/** 0 is false, anything else true. */
	public static boolean numberToBoolean(int number) {
		return number != 0;
	}
}
