/*
 * Builds clock times the way the picker does and checks that RandomUtil.timeCha gives the minutes
 * until that time, counting to the next day when the time has already passed today.
 */
package com.example.hisense_ac_client_v2.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The preset timer's minutes (RandomUtil.timeCha), from a clock time picked as UserDefine picks it:
 * today's calendar with hour and minute set.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetTimeTest {

	/**
	 * Keeps only the hour and minute of now plus the offset, on today's date with seconds zeroed.
	 * Any day change is dropped: at 23:50, picked(30) gives today's 00:20, a time already past.
	 */
	private static long picked(int minutesFromNow) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, minutesFromNow);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
		today.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTimeInMillis();
	}

	private static int minuteOfDay() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	@Test
	public void timeAlreadyPastTodayCountsAcrossMidnight() {
		int later, earlier;
		int minute;
		// Repeated until the minute of day is the same before and after the calls, so a minute
		// boundary crossed in between cannot shift the expected 30 and 1430 (24*60 - 10).
		do {
			minute = minuteOfDay();
			later = RandomUtil.timeCha(picked(30));
			earlier = RandomUtil.timeCha(picked(-10));
		} while (minute != minuteOfDay());
		assertEquals(30, later);
		assertEquals(24 * 60 - 10, earlier);
	}
}
