/*
 * Wraps one mutable Calendar in the default time zone and builds it from a Date, a millis value or
 * a string. When no pattern is given, the string constructor picks a SimpleDateFormat pattern from
 * the string's shape. clearTime, getDayStart and getDayEnd derive day boundaries. Most other
 * methods forward straight to the Calendar, while after, before and equals first unwrap an ExtDate
 * argument through calendarOf.
 */
package com.syrolor.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ExtDate {
	
	/**
	 * The only state; add, set, clear, roll and clearTime change it in place, so an ExtDate is not
	 * a fixed value.
	 */
	private Calendar selfCalendar;
	
	public static String TIMEZONE_SH = "Asia/Shanghai";
	
	public ExtDate(Date date) {
		this(date.getTime());
	}
	
	/**
	 * Uses the default time zone and locale, so the field getters depend on the JVM settings.
	 */
	public ExtDate(long currentMillsecond) {
		selfCalendar = Calendar.getInstance();
		selfCalendar.setTimeInMillis(currentMillsecond);
	}
	
	/**
	 * Passes a null pattern so the form is detected from the string.
	 */
	public ExtDate(String date) {
		this(date, null);
	}
	
	/**
	 * 解析日期，可能的格式如以下
	 * "yyyyMMddHHmmss"
	 * ,"yyyy-MM-dd HH:mm:ss"
	 * ,"yyyy-MM-dd HH:mm"
	 * ,"yyyy-MM-dd" ,"yyyyMMdd"
	 * "yyyy-M-d H:m:s" "yyyy/M/d H:m:s"
	 * @param date
	 * @param pattern
	 */
	public ExtDate(String date, String pattern) {
		// If the form is not recognised or parsing fails, the calendar keeps the current time
		// from getInstance.
		selfCalendar = Calendar.getInstance();
		// Detection runs only without an explicit pattern and for a non-empty string. The regexes
		// are tried in order, fixed-width forms first, then the one- or two-digit slash and dash
		// forms; for example 2014/9/13 8:55:07 falls through to the slash rule and gets yyyy/M/d
		// H:m:s.
		if (date != null && date.length() != 0 && pattern == null) {
			if (Pattern.matches("\\d{4}\\d{2}\\d{2}\\d{2}\\d{2}\\d{2}", date)) {
				pattern = "yyyyMMddHHmmss";
			} else if (Pattern.matches("\\d{4}\\-\\d{2}\\-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}", date)) {
				pattern = "yyyy-MM-dd HH:mm:ss";
			} else if (Pattern.matches("\\d{4}\\-\\d{2}\\-\\d{2}\\s\\d{2}:\\d{2}", date)) {
				pattern = "yyyy-MM-dd HH:mm";
			} else if (Pattern.matches("\\d{4}\\-\\d{2}\\-\\d{2}", date)) {
				pattern = "yyyy-MM-dd";
			} else if (Pattern.matches("\\d{4}\\d{2}\\d{2}", date)) {
				pattern = "yyyyMMdd";
			} else if (Pattern.matches("\\d{4}/\\d{1,2}/\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2}", date)) {
				pattern = "yyyy/M/d H:m:s";
			} else if (Pattern.matches("\\d{4}\\-\\d{1,2}\\-\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2}", date)) {
				pattern = "yyyy-M-d H:m:s";
			}
		}
		// A null date with no pattern also stops here.
		if (pattern == null) {
			return;
		}
		// An explicit pattern skips detection and is used as given; the parse runs in the default
		// time zone.
		DateFormat dateFormat = new SimpleDateFormat(pattern);
		try {
			selfCalendar.setTime(dateFormat.parse(date));
		} catch (ParseException e) {
		}
	}
	
	/**
	 * 清除时分秒
	 * @return
	 */
	public ExtDate clearTime() {
		selfCalendar.set(Calendar.HOUR_OF_DAY, 0);
		selfCalendar.set(Calendar.MINUTE, 0);
		selfCalendar.set(Calendar.SECOND, 0);
		selfCalendar.set(Calendar.MILLISECOND, 0);
		return this;
	}
	
	/**
	 * Works on a new ExtDate built from the same millis, so this object is untouched.
	 */
	public ExtDate getDayStart() {
		ExtDate extDate = new ExtDate(selfCalendar.getTimeInMillis());
		return extDate.clearTime();
	}
	
	public ExtDate getDayEnd() {
		// Adds IConstant.DAY (86,400,000 ms) before clearing, so 2014-09-13 08:55 gives 2014-09-14
		// 00:00, the start of the next day rather than the last moment of this one.
		ExtDate extDate = new ExtDate(selfCalendar.getTimeInMillis() + IConstant.DAY);
		return extDate.clearTime();
	}
	
	public Date getTime(){
		return selfCalendar.getTime();
	}
	public int getYear(){
		return selfCalendar.get(Calendar.YEAR);
	}
	/**
	 * Calendar months are 0-based, so September returns 8.
	 */
	public int getMonth(){
		return selfCalendar.get(Calendar.MONTH);
	}
	public int getDate(){
		return selfCalendar.get(Calendar.DATE);
	}
	public int getHour(){
		return selfCalendar.get(Calendar.HOUR_OF_DAY);
	}
	public int getMinute(){
		return selfCalendar.get(Calendar.MINUTE);
	}
	public int getSecond(){
		return selfCalendar.get(Calendar.SECOND);
	}
	
	public void add(int field, int amount) {
		selfCalendar.add(field, amount);
	}

	/**
	 * Calendar.after and before return false for anything that is not a Calendar, so passing a
	 * Date gives false; an ExtDate is unwrapped first.
	 */
	public boolean after(Object when) {
		return selfCalendar.after(calendarOf(when));
	}

	public boolean before(Object when) {
		return selfCalendar.before(calendarOf(when));
	}

	/**
	 * 另一个 ExtDate 换成它包装的 Calendar，其他对象原样返回
	 */
	private static Object calendarOf(Object obj) {
		return obj instanceof ExtDate ? ((ExtDate) obj).selfCalendar : obj;
	}

	public final void clear() {
		selfCalendar.clear();
	}

	public final void clear(int field) {
		selfCalendar.clear(field);
	}

	/**
	 * Returns a copy of the Calendar, not an ExtDate.
	 */
	public Object clone() {
		return selfCalendar.clone();
	}

	/**
	 * Accepts only a Calendar; to compare with an ExtDate the caller must pass its Calendar.
	 */
	public int compareTo(Calendar anotherCalendar) {
		return selfCalendar.compareTo(anotherCalendar);
	}

	/**
	 * The comparison is delegated to the wrapped Calendar, against another ExtDate's Calendar.
	 */
	public boolean equals(Object obj) {
		return selfCalendar.equals(calendarOf(obj));
	}

	public int get(int field) {
		return selfCalendar.get(field);
	}

	public int getActualMaximum(int field) {
		return selfCalendar.getActualMaximum(field);
	}

	public int getActualMinimum(int field) {
		return selfCalendar.getActualMinimum(field);
	}

	public int getFirstDayOfWeek() {
		return selfCalendar.getFirstDayOfWeek();
	}

	public int getGreatestMinimum(int field) {
		return selfCalendar.getGreatestMinimum(field);
	}

	public int getLeastMaximum(int field) {
		return selfCalendar.getLeastMaximum(field);
	}

	public int getMaximum(int field) {
		return selfCalendar.getMaximum(field);
	}

	public int getMinimalDaysInFirstWeek() {
		return selfCalendar.getMinimalDaysInFirstWeek();
	}

	public int getMinimum(int field) {
		return selfCalendar.getMinimum(field);
	}

	public long getTimeInMillis() {
		return selfCalendar.getTimeInMillis();
	}

	public TimeZone getTimeZone() {
		return selfCalendar.getTimeZone();
	}

	/**
	 * Delegates like equals, so ExtDates that compare equal share a hash code.
	 */
	public int hashCode() {
		return selfCalendar.hashCode();
	}

	public boolean isLenient() {
		return selfCalendar.isLenient();
	}

	public final boolean isSet(int field) {
		return selfCalendar.isSet(field);
	}

	public void roll(int field, boolean up) {
		selfCalendar.roll(field, up);
	}

	public void roll(int field, int amount) {
		selfCalendar.roll(field, amount);
	}

	/**
	 * Month is 0-based, and fields not named here, such as milliseconds, keep their values.
	 */
	public final void set(int year, int month, int date, int hourOfDay,
			int minute, int second) {
		selfCalendar.set(year, month, date, hourOfDay, minute, second);
	}

	public final void set(int year, int month, int date, int hourOfDay,
			int minute) {
		selfCalendar.set(year, month, date, hourOfDay, minute);
	}

	public final void set(int year, int month, int date) {
		selfCalendar.set(year, month, date);
	}

	public void set(int field, int value) {
		selfCalendar.set(field, value);
	}

	public void setFirstDayOfWeek(int value) {
		selfCalendar.setFirstDayOfWeek(value);
	}

	public void setLenient(boolean lenient) {
		selfCalendar.setLenient(lenient);
	}

	public void setMinimalDaysInFirstWeek(int value) {
		selfCalendar.setMinimalDaysInFirstWeek(value);
	}

	public final void setTime(Date date) {
		selfCalendar.setTime(date);
	}

	public void setTimeInMillis(long millis) {
		selfCalendar.setTimeInMillis(millis);
	}

	public void setTimeZone(TimeZone value) {
		selfCalendar.setTimeZone(value);
	}

	/**
	 * Gives the Calendar's field dump, not a formatted date.
	 */
	public String toString() {
		return selfCalendar.toString();
	}
	
	/**
	 * Demonstrates the slash form detected by the string constructor.
	 */
	public static void main(String[] args) {
		ExtDate extDate = new ExtDate("2014/9/13 8:55:07");
		System.out.println(extDate.getTime());
	}
	
}
