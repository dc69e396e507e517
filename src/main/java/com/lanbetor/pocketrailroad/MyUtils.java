/*
 * Holds small static helpers for day and second differences and for integer lists stored as
 * comma-joined text.
 */
package com.lanbetor.pocketrailroad;

import java.util.Calendar;

public class MyUtils {

	/**
	 * Signed count of calendar days from start to end; the time of day is ignored and neither
	 * argument is changed.
	 */
	public static long daysBetween(Calendar start, Calendar end) {
		return epochDay(end) - epochDay(start);
	}

	private static long epochDay(Calendar cal) {
		// Calendar months start at 0, hence the + 1. The fields are read in the calendar's own
		// time zone, so 23:59 on one day and 00:01 on the next count as one day apart.
		return java.time.LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).toEpochDay();
	}

	/**
	 * Signed seconds from startMillis to endMillis; negative when the clock was set back.
	 */
	public static long secondsBetween(long startMillis, long endMillis) {
		// Integer division truncates toward zero: 1999 ms gives 1, and -1999 ms gives -1.
		return (endMillis - startMillis) / 1000;
	}

	/**
	 * Parses a comma-joined list such as "0,1,2".
	 */
	public static int[] StringtoInt(String csv) {
		// Any part that is not a plain integer, including one with spaces, makes parseInt throw
		// NumberFormatException.
		final String[] parts = csv.split(",");
		final int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) values[i] = Integer.parseInt(parts[i]);
		return values;
	}

	public static boolean arrayContains(int[] array, int value) {
		// A linear scan that returns false for an empty array.
		for (int v : array) if (v == value) return true;
		return false;
	}
}
