/*
 * Hands out increasing order codes. The time value from DatetimeUtils is raised above the last
 * code issued, which starts at 0, so it is at least 1. It is stored and written in base-36 digits
 * 0-9 and A-Z.
 */
package com.syrolor.util;

public class OrderGenerator {
	
	private static long oldOrder = 0L;
	
	private OrderGenerator(){
		
	}
	
	public synchronized static String newOrder(){
		long order = DatetimeUtils.getTimeInMillis();
		while(order<=oldOrder){
			order++;
		}
		oldOrder = order;
		// base-36 representation of the order number
		StringBuffer rt = new StringBuffer(10);
		while(order>0){
			rt.insert(0, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt((int)(order%36)));
			order/=36;
		}
		return rt.toString(); 
	}
	
}
