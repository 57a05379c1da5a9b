/*
 * Millisecond durations for a second, minute, hour and day (DAY is 86,400,000), plus an
 * empty-string constant.
 */
package com.syrolor.util;

public interface IConstant {
	public final static long SECOND = 1000;

	/**
	 * 分钟毫秒数
	 */
	public final static long MINUTE = SECOND * 60;

	/**
	 * 小时毫秒数
	 */
	public final static long HOUR = MINUTE * 60;

	/**
	 * 天毫秒数
	 */
	public final static long DAY = HOUR * 24;
	
	public final static String EMPTY_STRING = "";
}
