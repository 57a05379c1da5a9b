package com.syrolor.util;

public class StrValue {
	/**
	 * 内容
	 */
	public String value;
	
	public StrValue(){
		
	}
	
	/**
	 * <br>
	 * @param value 内容
	 */
	public StrValue(String value){
		this.value = value;	
	}
	
	/**
	 * <br>
	 * @return 内容
	 */
	@Override
	public String toString(){
		return value;
	}
	
}
