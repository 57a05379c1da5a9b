/*
 * Formats, parses and describes times, mostly in the Asia/Shanghai zone, around a shared notion of
 * now. Every now-based method goes through getCalendar, which asks selfJudge for the millis. Once
 * start(now) has stored a positive start time and a running TimeWatch, now becomes that start plus
 * the watch's passed time instead of the system clock. formatNiceTime and formatNiceTimeForDay
 * turn the distance between a time and that now into Chinese relative text such as minutes ago or
 * yesterday.
 */
package com.syrolor.util;

import com.syrolor.exec.TimeWatch;
import com.syrolor.util.ntpdate.NtpClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DatetimeUtils {
	public static String YYYYMMDD = "yyyy-MM-dd";
	public static String YYYYMMDD2 = "yyyyMMdd";
	public static String YYYYMMDDHHMM = "yyyy-MM-dd HH:mm";
	public static String YYYYMMDDHHMM2 = "yyyyMMddHHmm";
	public static String YYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
	public static String YYYYMMDDHHMMSS2 = "yyyyMMddHHmmss";
	public static String TIMEZONE_SH = "Asia/Shanghai";
	public static String HHmm = "HH:mm";
	
	/**
	 * Shared by every caller through selfJudge; both stay unset until start is called, and the
	 * system clock is used until then.
	 */
	private static long startTime;
	private static TimeWatch watch;

	/**
	 * 秒毫秒数
	 */
	public final static long SECOND_TIMEMILLIS = 1000;

	/**
	 * 分钟毫秒数
	 */
	public final static long MINUTE_TIMEMILLIS = SECOND_TIMEMILLIS * 60;

	/**
	 * 小时毫秒数
	 */
	public final static long HOUR_TIMEMILLIS = MINUTE_TIMEMILLIS * 60;

	/**
	 * 天毫秒数
	 */
	public final static long DAY_TIMEMILLIS = HOUR_TIMEMILLIS * 24;

	/**
	 * Formats now, taken from getNowDate and so from the start-anchored clock when set, with the
	 * given pattern in the Shanghai zone; a new SimpleDateFormat is built on each call.
	 */
	public static String getTime(String format) {
		DateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(TimeZone.getTimeZone(TIMEZONE_SH));
		return df.format(getNowDate());
	}
	
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentTime() {
		return getTime(YYYYMMDDHHMMSS);
	}
	
	public static String getCurrentDate() {
		return getTime(YYYYMMDD);
	}
	
	/**
	 * 获取日期对应的文本表示
	 * @param time
	 * @param format
	 * @return
	 */
	public static String getTime(long time, String format) {
		// Only negative values give 无; zero is still formatted, as the epoch, which in Shanghai is
		// 1970-01-01 08:00:00 with the default pattern.
		if (time < 0) {
			return "无";
		}
		DateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone(TIMEZONE_SH));
		return sdf.format(new Date(time));
	}
	
	/**
	 * 获取日期对应的文本表示
	 * @param time
	 * @return
	 */
	public static String getTime(long time) {
		return getTime(time, YYYYMMDDHHMMSS);
	}
	
	public static String getDate(long time) {
		return getTime(time, YYYYMMDD);
	}
	
	/**
	 * Month is the 0-based Calendar value, and lenient fields roll over, e.g. (2024, 0, 32) gives
	 * 2024-02-01; the time of day comes from now but the yyyy-MM-dd pattern drops it.
	 */
	public static String getDate(int year, int month, int day) {
		Calendar c = getCalendar();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		return getTime(c.getTimeInMillis(), YYYYMMDD);
	}
	
	/**
	 * 获取当前时间毫秒数
	 * @return
	 */
	public static long getTimeInMillis() {
		// Goes through getCalendar, so it honours the start-anchored clock; netCurrentTimeMillis
		// and formatNiceTime use it as now.
		Calendar c = getCalendar();
		return c.getTimeInMillis();
		
	}
	
	/**
	 * 获取日历时间
	 * @return
	 */
	public static Calendar getCalendar() {
		// The calendar is first built at system time and then overwritten with selfJudge's value,
		// so all callers share one source of now.
		Calendar instance = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_SH));
		long n = selfJudge(instance.getTimeInMillis());
		instance.setTimeInMillis(n);
		return instance;
	}
	
	public static int getCurrentYear() {
		Calendar now = getCalendar();
		return now.get(Calendar.YEAR);
	}
	
	/**
	 * Any failure, including a null or non-matching string, is swallowed and gives 0, which cannot
	 * be told apart from a real epoch result.
	 */
	public static long getTime(String time, String format) {
		try {
			DateFormat sdf = new SimpleDateFormat(format);
			sdf.setTimeZone(TimeZone.getTimeZone(TIMEZONE_SH));
			return sdf.parse(time).getTime();
		} catch (Exception e) {
		}
		return 0;
	}
	
	/**
	 * Mutates the given calendar in its own time zone, leaving it at midnight of the same day.
	 */
	public static void clearHH_mm_ss_ms(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Returns the time of getCalendar, so getTime(String) and its callers see the start-anchored
	 * clock.
	 */
	@Deprecated
	public static Date getNowDate() {
		return getCalendar().getTime();
	}
	
	/**
	 * Anchors now to the given millis; a value of 0 or less leaves selfJudge on the system clock
	 * even though a watch is started.
	 */
	public static void start(long now) {
		startTime = now;
		watch = new TimeWatch();
		watch.start();
	}

	/**
	 * 获取网络时间
	 * @return
	 */
	public static long netCurrentTimeMillis() {
		// Any failure of the network query is reported on standard output and replaced by the
		// local now from getTimeInMillis.
		try {
			return netCurrentTimeMillisExp();
		} catch (Exception e){
			System.out.println("获取网络时间出现异常.");
		}
		return getTimeInMillis();
	}

	/**
	 * Unlike netCurrentTimeMillis, lets the NtpClient exception reach the caller.
	 */
	public static long netCurrentTimeMillisExp() throws Exception {
		return NtpClient.getNetDateTime();
	}
	
	private static long selfJudge(long sysTimeMillis) {
		// Both conditions must hold; otherwise the system time passed in is returned unchanged.
		if (startTime > 0 && watch != null) {
			return startTime + watch.getPassedTime();
		}
		return sysTimeMillis;
	}

	public static String formatNiceTime(long date, boolean... isShortArgs) {
		// A maxDay of -1 turns off the day cap.
		return formatNiceTime(date, -1, isShortArgs);
	}
	
	public static String formatNiceTime(Date date, boolean... isShortArgs) {
		return formatNiceTime(date.getTime(), isShortArgs);
	}
	
	/**
	 * 美化时间
	 * @param date
	 * @return
	 */
	public static String formatNiceTime(long date, int maxDay, boolean... isShortArgs) {
		// Only the first flag is read; missing or empty flags mean long form. Example: a date
		// 90,061,000 ms in the past gives secs 90061, mins 1501, sec 1, min 1, hours 25, hour 1,
		// days 1, so the days branch yields 一天1小时 and the suffix makes it 一天1小时前.
		boolean isShort = isShortArgs != null && isShortArgs.length > 0 ? isShortArgs[0] : false;
		
		long now = getTimeInMillis();
		// The absolute distance is split into whole units; past and future are told apart only at
		// the end, by comparing date and now.
		long secs = Math.abs((now - date)/1000);
		long mins = secs/60;
		long sec = secs%60;
		int min = (int)mins%60;
		long hours = mins/60;
		int hour = (int)hours%24;
		int days = (int)hours/24;
		int day = days%365;
		int years = days/365;
		
		String res = "";
		// With a positive maxDay, anything over that many days or over a year is shown as exactly
		// maxDay days, while the hour part still comes from the real distance.
		if (maxDay > 0) {
			if (years > 0 || days > maxDay) {
				days = maxDay;
				years = 0;
			}
		}
		
		// Only the largest nonzero unit is named, plus one smaller unit in long form when that
		// unit is nonzero; a count of 1 is written as 一.
		if (years > 0) {
			res = (years == 1 ? "一" : years) + "年" + (isShort || day == 0 ? "" : day + "天");
		} else if (days > 0) {
			res = (days == 1 ? "一" : days) + "天" + (isShort || hour == 0 ? "" : hour + "小时");
		} else if (hours > 0) {
			res = (hours == 1 ? "一" : hours) + "小时" + (isShort || min == 0 ? "" : min + "分钟");
		} else if (mins > 0) {
			res = (mins == 1 ? "一" : mins) + "分钟";
		}
		
		// An empty result means the two times are under a minute apart: an exact match gives 刚刚, a
		// past time gives the seconds count, and a future time gives 马上 with no suffix.
		if (res.equals("")) {
			if (date == now) {
				res = "刚刚";
			} else {
				res = date < now ? sec + "秒前" : "马上";
			}
		} else {
			res += date > now ? "后" : "前";
		}
		return res;
	}
	
	/**
	 * 使用日来显示时间
	 * 四小时内使用美化时间，其余为：今天 21:09、昨天、明天，或美化时间
	 * @param date
	 * @return
	 */
	public static String formatNiceTimeForDay(long date, boolean... isShortArgs) {
		// Each calendar comes from its own getCalendar call; preDayCal and nextCal are shifted one
		// calendar day from now and serve only the yesterday and tomorrow checks.
		Calendar nowCal = getCalendar();
		Calendar cmpCal = getCalendar();
		cmpCal.setTimeInMillis(date);
		Calendar preDayCal = getCalendar();
		preDayCal.add(Calendar.DAY_OF_YEAR, -1);
		Calendar nextCal = getCalendar();
		nextCal.add(Calendar.DAY_OF_YEAR, 1);
		String res = "";
		// Within four hours (14,400,000 ms) either way, the relative text wins even over the
		// same-day check, e.g. three hours earlier gives 3小时前 rather than 今天 with a clock time.
		if (Math.abs(nowCal.getTimeInMillis() - cmpCal.getTimeInMillis()) < HOUR_TIMEMILLIS*4) {
			res = formatNiceTime(date, isShortArgs);
		} else if (isSameDay(nowCal, cmpCal)) {
			res = "今天 " + getTime(cmpCal.getTimeInMillis(), HHmm);
		} else if (isSameDay(preDayCal, cmpCal)) {
			res = "昨天";
		} else if (isSameDay(nextCal, cmpCal)) {
			res = "明天";
		} else {
			res = formatNiceTime(date, isShortArgs);
		}
		return res;
	}
	
	public static String formatNiceTimeForDay(Date date, boolean... isShortArgs) {
		return formatNiceTimeForDay(date.getTime(), isShortArgs);
	}
	
	/**
     * Checks if two calendars represent the same day ignoring time.
     * @param cal1  the first calendar, not altered, not null
     * @param cal2  the second calendar, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        // Compares era, year and day of year in each calendar's own zone, so calendars in
        // different zones can disagree about the same instant.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
    
    /**
     * 按日期来查看某个时间
     * @param date
     * @return
     */
    public static String formatTimeForDayUnit(long date) {
    	// Uses the same calendar-day checks as formatNiceTimeForDay without the four-hour rule;
    	// today gives 今天 with a trailing space.
    	Calendar nowCal = getCalendar();
		Calendar cmpCal = getCalendar();
		cmpCal.setTimeInMillis(date);
		Calendar preDayCal = getCalendar();
		preDayCal.add(Calendar.DAY_OF_YEAR, -1);
		Calendar nextCal = getCalendar();
		nextCal.add(Calendar.DAY_OF_YEAR, 1);
		String res = "";
		if (isSameDay(nowCal, cmpCal)) {
			res = "今天 ";
		} else if (isSameDay(preDayCal, cmpCal)) {
			res = "昨天";
		} else if (isSameDay(nextCal, cmpCal)) {
			res = "明天";
		} else {
			// Both calendars are cut to midnight so the day count is whole, e.g. a date three days
			// back gives 259,200,000 ms and 3天前; later dates get 后.
			clearHH_mm_ss_ms(nowCal);
			clearHH_mm_ss_ms(cmpCal);
			long bet = nowCal.getTimeInMillis() - cmpCal.getTimeInMillis(); 
			String tail = bet > 0 ? "前" : "后";
			bet = Math.abs(bet);
			return bet / DAY_TIMEMILLIS + "天" + tail;
		}
		return res;
    }
    
    /**
     * Index 0 is 日 through index 6 for 六; getWeekDayChar throws ArrayIndexOutOfBoundsException
     * outside 0 to 6.
     */
    private static char[] weekDayChars = new char[]{'日', '一', '二', '三', '四', '五', '六'};
    
    /**
     * 获取某天所在星期
     * @param idx
     * @return
     */
	public static char getWeekDayChar(int idx) {
		return weekDayChars[idx];
	}
	
	/**
	 * Uses the default time zone, not Shanghai, and the given date rather than getCalendar; the
	 * time of day is kept.
	 */
	public static Date getFirstDateOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}
	
	/**
	 * getActualMaximum picks the real month length, e.g. 29 for February 2024; the time of day is
	 * kept.
	 */
	public static Date getLastDateOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTime(date);
		int maxDayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, maxDayNum);
		return calendar.getTime();
	}
}
