/*
 * Checks that daysBetween counts calendar midnights in a zone with daylight saving, carries a sign
 * and leaves its arguments unchanged. Also checks secondsBetween on milliseconds and the integer
 * list helpers.
 */
package com.lanbetor.pocketrailroad;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class MyUtilsTest {
	private static Calendar at(int year, int month, int day, int hour, int minute) {
		// clear() zeroes seconds and milliseconds, so equal arguments build equal calendars.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
		cal.clear();
		cal.set(year, month, day, hour, minute);
		return cal;
	}

	private static void days(long expected, Calendar start, Calendar end) {
		// The copies taken first prove afterwards that daysBetween moved neither calendar.
		Calendar startCopy = (Calendar) start.clone(), endCopy = (Calendar) end.clone();
		assertEquals(expected, MyUtils.daysBetween(start, end));
		assertEquals(-expected, MyUtils.daysBetween(end, start));
		assertEquals(startCopy, start);
		assertEquals(endCopy, end);
	}

	@Test
	public void daysBetweenCountsCalendarDays() {
		// Twenty minutes across midnight still count as one day.
		days(1, at(2024, Calendar.JANUARY, 31, 23, 50), at(2024, Calendar.FEBRUARY, 1, 0, 10));
		days(1, at(2023, Calendar.DECEMBER, 31, 23, 59), at(2024, Calendar.JANUARY, 1, 0, 1));
		days(0, at(2024, Calendar.MARCH, 5, 0, 0), at(2024, Calendar.MARCH, 5, 23, 59));
		// These two spans cross the zone's spring clock change: a 23-hour day counts as one, and
		// 23 h 50 min touching two midnights counts as two.
		days(1, at(2024, Calendar.MARCH, 31, 0, 0), at(2024, Calendar.APRIL, 1, 0, 0));
		days(2, at(2024, Calendar.MARCH, 30, 23, 30), at(2024, Calendar.APRIL, 1, 0, 20));
		// Noon to midnight across a leap year gives 366.
		days(366, at(2024, Calendar.JANUARY, 1, 12, 0), at(2025, Calendar.JANUARY, 1, 0, 0));
	}

	@Test
	public void secondsAreSignedAndListsParse() {
		// Milliseconds in, whole seconds out: 61,000 ms apart gives 61.
		assertEquals(61, MyUtils.secondsBetween(1_000, 62_000));
		assertEquals(-61, MyUtils.secondsBetween(62_000, 1_000));
		assertArrayEquals(new int[] {0, 1, 2, 13}, MyUtils.StringtoInt("0,1,2,13"));
		assertArrayEquals(new int[] {5}, MyUtils.StringtoInt("5"));
		assertTrue(MyUtils.arrayContains(new int[] {0, 1, 13}, 13));
		assertFalse(MyUtils.arrayContains(new int[] {0, 1, 13}, 3));
		assertFalse(MyUtils.arrayContains(new int[0], 0));
	}
}
