/*
 * Tests ExtDate, a Calendar-like type built from text. Seven layouts are recognised without a
 * pattern, one more through an explicit pattern, and unrecognised or empty text leaves the current
 * time. Day start and end, delegated calendar operations and the output of main are also checked.
 */
package com.syrolor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * ExtDate：七种字符串格式、日起止、日历调用、main
 */
public class ExtDateTest {

	/**
	 * month is Calendar's zero-based value, so 8 means September.
	 */
	private static void assertDate(ExtDate d, int year, int month, int date, int hour, int minute, int second) {
		assertEquals(year, d.getYear());
		assertEquals(month, d.getMonth());
		assertEquals(date, d.getDate());
		assertEquals(hour, d.getHour());
		assertEquals(minute, d.getMinute());
		assertEquals(second, d.getSecond());
	}

	@Test
	void parsesTheSevenStringForms() {
		assertDate(new ExtDate("20140913085507"), 2014, 8, 13, 8, 55, 7);
		assertDate(new ExtDate("2014-09-13 08:55:07"), 2014, 8, 13, 8, 55, 7);
		assertDate(new ExtDate("2014-09-13 08:55"), 2014, 8, 13, 8, 55, 0);
		assertDate(new ExtDate("2014-09-13"), 2014, 8, 13, 0, 0, 0);
		assertDate(new ExtDate("20140913"), 2014, 8, 13, 0, 0, 0);
		// The slash and dash forms accept unpadded fields.
		assertDate(new ExtDate("2014/9/3 8:5:7"), 2014, 8, 3, 8, 5, 7);
		assertDate(new ExtDate("2014-9-3 8:5:7"), 2014, 8, 3, 8, 5, 7);
		assertDate(new ExtDate("13.09.2014", "dd.MM.yyyy"), 2014, 8, 13, 0, 0, 0);
		// 认不出的格式和空串保留当前时间
		long now = System.currentTimeMillis();
		assertEquals(now, new ExtDate("13.09.2014").getTimeInMillis(), 5000);
		assertEquals(now, new ExtDate("").getTimeInMillis(), 5000);
	}

	@Test
	void dayStartAndEnd() {
		ExtDate d = new ExtDate("2014-09-13 08:55:07");
		assertDate(d.getDayStart(), 2014, 8, 13, 0, 0, 0);
		// The day end is the next midnight, not 23:59:59, and neither call changes d.
		assertDate(d.getDayEnd(), 2014, 8, 14, 0, 0, 0);
		assertDate(d, 2014, 8, 13, 8, 55, 7);
		assertEquals(0, d.getDayStart().get(Calendar.MILLISECOND));
	}

	@Test
	void calendarCalls() {
		// Built from a Date copy; September 30 plus one day gives October 1.
		ExtDate d = new ExtDate(new ExtDate("2014-09-30").getTime());
		d.add(Calendar.DATE, 1);
		assertDate(d, 2014, 9, 1, 0, 0, 0);
		assertEquals(31, d.getActualMaximum(Calendar.DAY_OF_MONTH));
		d.set(2015, 0, 2, 3, 4, 5);
		assertDate(d, 2015, 0, 2, 3, 4, 5);
		// roll changes only the month, wrapping January to December without changing the year.
		d.roll(Calendar.MONTH, -1);
		assertDate(d, 2015, 11, 2, 3, 4, 5);
		Calendar c = (Calendar) d.clone();
		assertEquals(0, d.compareTo(c));
		c.add(Calendar.SECOND, 1);
		assertTrue(d.before(c));
		assertFalse(d.after(c));
		ExtDate same = new ExtDate(d.getTimeInMillis());
		assertEquals(d, d);
		// Equality holds for an ExtDate built from the same millisecond value.
		assertEquals(d, same);
		same.add(Calendar.SECOND, 1);
		assertTrue(same.after(d));
		assertTrue(d.before(same));
		d.setTimeInMillis(0);
		assertEquals(0, d.getTimeInMillis());
	}

	@Test
	void mainPrintsTheParsedDate() throws Exception {
		String printed = StdoutCapture.capture(() -> ExtDate.main(new String[0]));
		// main parses 2014/9/13 8:55:07 and prints that Date.
		assertEquals(new ExtDate("2014/9/13 8:55:07").getTime().toString(), printed.trim());
	}
}
