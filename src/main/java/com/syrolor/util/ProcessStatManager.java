/*
 * Keeps the latest progress message and its timestamp for each function name and thread in a
 * shared concurrent map; recordProcessMsg creates or updates the entry, and overProcessMsg removes
 * it.
 */
package com.syrolor.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  处理过程中提示信息管理器
 */
public class ProcessStatManager {
	
	/**
	 *  处理过程中提示信息
	 */
	public static class ProcessStat{
		private String msg;
		private long ms;
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public long getMs() {
			return ms;
		}
		public void setMs(long ms) {
			this.ms = ms;
		}
	}
	
	/**
	 * <funName<Thread#Name>,ProcessStat>
	 */
	public static Map<String,ProcessStat> processStatMap = new ConcurrentHashMap<String,ProcessStat>();
	
	/**
	 * 提交过程信息
	 */
	public static void recordProcessMsg(String funName, String msg){
		// The key joins the function name with the current thread name, for example
		// "sync<worker-1>", so overProcessMsg must run on the same thread to remove the entry.
		String key = funName+"<"+Thread.currentThread().getName()+">";
		ProcessStat processStat = processStatMap.get(key);
		if(processStat == null){
			processStat = new ProcessStat();
			processStatMap.put(key, processStat);
		}
		processStat.setMsg(msg);
		processStat.setMs(System.currentTimeMillis());
	}
	
	/**
	 *  删除数据
	 */
	public static void overProcessMsg(String funName){
		String key = funName+"<"+Thread.currentThread().getName()+">";
		processStatMap.remove(key);
	}
	
}
