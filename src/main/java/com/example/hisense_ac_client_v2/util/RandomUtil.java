package com.example.hisense_ac_client_v2.util;

import java.util.Calendar;

/**
 * Time helpers for the preset timer.
 */
public class RandomUtil {
	/**
	 * Minutes from now until the clock time (hour and minute) of the given moment; a time already
	 * past today means the same time tomorrow.
	 */
	public static int timeCha(long time) {
		Calendar now = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(time);
		// Example: now 22:30, target 06:15 gives 375 - 1350 = -975, plus 1440 = 465 minutes. The
		// date and seconds of time are ignored.
		int cha = target.get(Calendar.HOUR_OF_DAY) * 60 + target.get(Calendar.MINUTE)
				- now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE);
		// The same minute as now gives 0, not a full day.
		if (cha < 0) {
			cha += 24 * 60;
		}
		return cha;
	}
}
