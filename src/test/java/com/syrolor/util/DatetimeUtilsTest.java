/*
 * Exercises DatetimeUtils against a clock that start(NOW) sets before each test and start(0)
 * resets afterwards, so every result based on "now" is fixed. Tests cover formatting and parsing,
 * relative phrases in seconds to years, phrases by calendar day, month bounds, weekday characters,
 * same-day checks and the network time lookup, whose server host is read from a system property.
 */
package com.syrolor.util;

import static org.junit.jupiter.api.Assertions.*;

import com.syrolor.util.ntpdate.NtpClient;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DatetimeUtils：格式化与解析、美化时间、按日显示、月首末日、网络时间
 */
public class DatetimeUtilsTest {

	private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	/** 上海时间 2024-03-15 12:00:00 */
	private static final long NOW = DatetimeUtils.getTime("2024-03-15 12:00:00", DatetimeUtils.YYYYMMDDHHMMSS);

	@BeforeEach
	void freezeClock() {
		// The clock then advances from NOW in whole seconds only, as
		// startMovesTheClockInWholeSeconds shows.
		DatetimeUtils.start(NOW);
	}

	@AfterEach
	void releaseClock() {
		DatetimeUtils.start(0);
	}

	@Test
	void formatsAndParsesInShanghaiTime() {
		// 1710475200000 ms is 04:00 UTC, so parsing and formatting work in UTC+8.
		assertEquals(1710475200000L, NOW);
		assertEquals("2024-03-15 12:00:00", DatetimeUtils.getCurrentTime());
		assertEquals("2024-03-15", DatetimeUtils.getCurrentDate());
		assertEquals(NOW, DatetimeUtils.getTimeInMillis());
		assertEquals(2024, DatetimeUtils.getCurrentYear());
		assertEquals("20240315", DatetimeUtils.getTime(DatetimeUtils.YYYYMMDD2));
		assertEquals("2024-03-15 12:00:00", DatetimeUtils.getTime(NOW));
		assertEquals("2024-03-15", DatetimeUtils.getDate(NOW));
		// A negative time formats as the placeholder 无 rather than a date.
		assertEquals("无", DatetimeUtils.getTime(-1, DatetimeUtils.HHmm));
		// The month is zero-based: 1 means February, and 2024 has a 29th.
		assertEquals("2024-02-29", DatetimeUtils.getDate(2024, 1, 29));
		// Unparseable text yields 0 instead of an exception.
		assertEquals(0, DatetimeUtils.getTime("not a date", DatetimeUtils.YYYYMMDD));
		// Date-only text parses to midnight, 12 hours before NOW.
		assertEquals(NOW - 12 * HOUR, DatetimeUtils.getTime("20240315", DatetimeUtils.YYYYMMDD2));
	}

	@Test
	void formatNiceTimeBranches() {
		// 90061 s is 1 day 1 h 1 min 1 s; the phrase keeps the two largest units and spells a
		// single day as 一天.
		assertEquals("一天1小时前", DatetimeUtils.formatNiceTime(NOW - 90061 * SECOND));
		// With true only the largest unit remains.
		assertEquals("一天前", DatetimeUtils.formatNiceTime(NOW - 90061 * SECOND, true));
		// 400 days reads as a 365-day year plus 35 days.
		assertEquals("一年35天前", DatetimeUtils.formatNiceTime(new Date(NOW - 400 * DAY)));
		// With 3 as the limit, both 10 and 400 days back come out as 3天前.
		assertEquals("3天前", DatetimeUtils.formatNiceTime(NOW - 10 * DAY, 3));
		assertEquals("3天前", DatetimeUtils.formatNiceTime(NOW - 400 * DAY, 3));
		assertEquals("2小时5分钟后", DatetimeUtils.formatNiceTime(NOW + 2 * HOUR + 5 * MINUTE));
		// 61 s drops the leftover second and reads 一分钟前.
		assertEquals("一分钟前", DatetimeUtils.formatNiceTime(NOW - 61 * SECOND));
		// Under a minute, the past shows seconds, zero gives 刚刚 and the future gives 马上.
		assertEquals("30秒前", DatetimeUtils.formatNiceTime(NOW - 30 * SECOND));
		assertEquals("刚刚", DatetimeUtils.formatNiceTime(NOW));
		assertEquals("马上", DatetimeUtils.formatNiceTime(NOW + 30 * SECOND));
	}

	@Test
	void formatByDay() {
		// Three hours back still gives hours, five hours back (07:00) gives 今天 with the clock
		// time, 20 hours either way gives 昨天 or 明天, and whole days give N天前.
		assertEquals("3小时前", DatetimeUtils.formatNiceTimeForDay(NOW - 3 * HOUR));
		assertEquals("今天 07:00", DatetimeUtils.formatNiceTimeForDay(new Date(NOW - 5 * HOUR)));
		assertEquals("昨天", DatetimeUtils.formatNiceTimeForDay(NOW - 20 * HOUR));
		assertEquals("明天", DatetimeUtils.formatNiceTimeForDay(NOW + 20 * HOUR));
		assertEquals("3天前", DatetimeUtils.formatNiceTimeForDay(NOW - 3 * DAY));

		// This method compares calendar days: 11 hours back is 01:00 today, giving 今天 with a
		// trailing space; 13 hours back is 23:00 the day before, giving 昨天.
		assertEquals("今天 ", DatetimeUtils.formatTimeForDayUnit(NOW - 11 * HOUR));
		assertEquals("昨天", DatetimeUtils.formatTimeForDayUnit(NOW - 13 * HOUR));
		assertEquals("明天", DatetimeUtils.formatTimeForDayUnit(NOW + DAY));
		// Three days back plus 11 hours is 01:00 on the 12th, three calendar days earlier.
		assertEquals("3天前", DatetimeUtils.formatTimeForDayUnit(NOW - 3 * DAY + 11 * HOUR));
		assertEquals("5天后", DatetimeUtils.formatTimeForDayUnit(NOW + 5 * DAY));
	}

	@Test
	void startMovesTheClockInWholeSeconds() throws Exception {
		Thread.sleep(1200);
		// After 1.2 s the clock has moved one whole second, not 1200 ms.
		assertEquals(NOW + SECOND, DatetimeUtils.getTimeInMillis());
	}

	@Test
	void monthBoundsWeekDaysAndSameDay() {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.FEBRUARY, 10, 8, 30);
		Calendar first = Calendar.getInstance();
		first.setTime(DatetimeUtils.getFirstDateOfMonth(c.getTime()));
		assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.FEBRUARY, first.get(Calendar.MONTH));
		Calendar last = Calendar.getInstance();
		last.setTime(DatetimeUtils.getLastDateOfMonth(c.getTime()));
		// February 2024 ends on the 29th, and the time of day (08:30) is kept.
		assertEquals(29, last.get(Calendar.DAY_OF_MONTH));
		assertEquals(8, last.get(Calendar.HOUR_OF_DAY));

		// Index 0 is Sunday (日) and 6 is Saturday (六).
		assertEquals('日', DatetimeUtils.getWeekDayChar(0));
		assertEquals('六', DatetimeUtils.getWeekDayChar(6));

		Calendar later = (Calendar) c.clone();
		later.add(Calendar.HOUR_OF_DAY, 10);
		// 08:30 plus 10 h is 18:30 on the same day; another 10 h reaches 04:30 on the next day.
		assertTrue(DatetimeUtils.isSameDay(c, later));
		later.add(Calendar.HOUR_OF_DAY, 10);
		assertFalse(DatetimeUtils.isSameDay(c, later));
		// A null calendar is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> DatetimeUtils.isSameDay(c, null));
	}

	@Test
	void networkTimeFromTheLocalServerAndFallback() throws Exception {
		DatetimeUtils.start(0);
		// Saves the host property so that finally can put it back.
		String host = System.getProperty(NtpClient.HOST_PROPERTY);
		try {
			System.setProperty(NtpClient.HOST_PROPERTY, "127.0.0.1");
			assertEquals(System.currentTimeMillis(), DatetimeUtils.netCurrentTimeMillisExp(), 5000);

			System.setProperty(NtpClient.HOST_PROPERTY, "127.0.0.2");
			assertThrows(Exception.class, DatetimeUtils::netCurrentTimeMillisExp);
			// 回退到本地时钟（这里是 start 设定的时钟，等待超时时走了几秒）
			DatetimeUtils.start(NOW);
			// Unlike the Exp variant, netCurrentTimeMillis does not throw here.
			assertEquals(NOW, DatetimeUtils.netCurrentTimeMillis(), 10 * SECOND);
		} finally {
			// Clears or restores the property so later tests see its earlier value.
			if (host == null) {
				System.clearProperty(NtpClient.HOST_PROPERTY);
			} else {
				System.setProperty(NtpClient.HOST_PROPERTY, host);
			}
		}
	}
}
