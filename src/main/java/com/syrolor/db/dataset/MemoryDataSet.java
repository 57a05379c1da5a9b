/*
 * Forward-only cursor over rows held in memory, read through JDBC-style getters. next removes the
 * first record from the list and makes it the active one, so the records are consumed as they are
 * read and the set can be walked only once. Getters take a one-based column index; the name
 * overloads upper-case the name, look it up in nameList and delegate to the index form. Each typed
 * getter converts between Integer, Long, Double, BigDecimal and String and returns 0 or null for a
 * missing column, a null value, an unsupported type, or a call before the first next.
 */
package com.syrolor.db.dataset;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class MemoryDataSet {
	/**
	 * The caller's list is used directly and emptied by next.
	 */
	private List<Record> list;
	private List<String> nameList;
	/**
	 * Null until the first next; once the list is exhausted, next returns false but the last
	 * record stays active.
	 */
	private Record activeRecord;
	
	public MemoryDataSet(List<Record> list, List<String> nameList) {
		this.list = list;
		this.nameList = nameList;
	}
	
	public boolean next() {
		if(list.isEmpty()) return false;
		// On an ArrayList, such as the one MemoryDataSetGenerator passes, removing index 0 shifts
		// the remaining elements, so each call costs time linear in the rows left.
		activeRecord = list.remove(0);
		return true;
	}
	
	public int getInt(int index) {
		// Index 0 or below yields 0; an index above the column count throws from Record.read.
		if(index <= 0 || activeRecord == null) return 0;
		Object obj = activeRecord.read(index - 1);
		if(obj == null) return 0;
		if(obj.getClass() == Integer.class)
			return (Integer) obj;
		if(obj.getClass() == Long.class)
			return ((Long) obj).intValue();
		if(obj.getClass() == Double.class)
			return ((Double) obj).intValue();
		if(obj.getClass() == BigDecimal.class)
			return ((BigDecimal) obj).intValue();
		if(obj.getClass() == String.class)
			return Integer.parseInt((String) obj);
		return 0;
	}
	
	public int getInt(String columnName) {
		// Names are stored upper-cased, so "name" matches "NAME"; an unknown name gives indexOf
		// -1, index 0, and thus 0.
		int index = nameList.indexOf(columnName.toUpperCase());
		return getInt(index + 1);
	}
	
	public long getLong(int index) {
		if(index <= 0 || activeRecord == null) return 0;
		Object obj = activeRecord.read(index - 1);
		if(obj == null) return 0;
		if(obj.getClass() == Long.class)
			return (Long) obj;
		if(obj.getClass() == Integer.class)
			return (Integer) obj;
		if(obj.getClass() == Double.class)
			return ((Double) obj).longValue();
		if(obj.getClass() == BigDecimal.class)
			return ((BigDecimal) obj).longValue();
		if(obj.getClass() == String.class)
			return Long.parseLong((String) obj);
		return 0;
	}
	
	public long getLong(String columnName) {
		int index = nameList.indexOf(columnName.toUpperCase());
		return getLong(index + 1);
	}
	
	public double getDouble(int index) {
		if(index <= 0 || activeRecord == null) return 0;
		Object obj = activeRecord.read(index - 1);
		if(obj == null) return 0;
		if(obj.getClass() == Double.class)
			return (Double) obj;
		if(obj.getClass() == Integer.class)
			return (Integer) obj;
		if(obj.getClass() == Long.class)
			return (Long) obj;
		if(obj.getClass() == BigDecimal.class)
			return ((BigDecimal) obj).doubleValue();
		if(obj.getClass() == String.class)
			return Double.parseDouble((String) obj);
		return 0;
	}
	
	public double getDouble(String columnName) {
		int index = nameList.indexOf(columnName.toUpperCase());
		return getDouble(index + 1);
	}
	
	public String getString(int index) {
		if(index <= 0 || activeRecord == null) return null;
		Object obj = activeRecord.read(index - 1);
		// Date and byte[] values come back as null, not as text.
		if(obj == null) return null;
		else if(obj.getClass() == String.class)
			return (String) obj;
		else if(obj.getClass() == Integer.class)
			return String.valueOf(obj);
		else if(obj.getClass() == Long.class)
			return String.valueOf(obj);
		else if(obj.getClass() == Double.class)
			return String.valueOf(obj);
		else if(obj.getClass() == BigDecimal.class)
			return String.valueOf(obj);
		else
			return null;
	}
	
	public String getString(String columnName) {
		int index = nameList.indexOf(columnName.toUpperCase());
		return getString(index + 1);
	}
	
	public Date getDate(int index) {
		if(index <= 0 || activeRecord == null) return null;
		Object obj = activeRecord.read(index - 1);
		if(obj == null) return null;
		// The class is compared exactly, so a subclass such as java.sql.Timestamp returns null;
		// DateReader stores plain Date values, which match.
		if(obj.getClass() == Date.class)
			return (Date) obj;
		return null;
	}
	
	public Date getDate(String columnName) {
		int index = nameList.indexOf(columnName.toUpperCase());
		return getDate(index + 1);
	}
	
	public byte[] getBytes(int index) {
		if(index <= 0 || activeRecord == null) return null;
		Object obj = activeRecord.read(index - 1);
		if(obj == null) return null;
		if(obj instanceof byte[])
			return (byte[]) obj;
		return null;
	}
	
	public byte[] getBytes(String columnName) {
		int index = nameList.indexOf(columnName.toUpperCase());
		return getBytes(index + 1);
	}
	
	public Object getObject(int index) {
		if(index <= 0 || activeRecord == null) return null;
		// Returns the stored value without any conversion.
		return activeRecord.read(index - 1);
	}
	
	public Object getObject(String columnName) {
		int index = nameList.indexOf(columnName.toUpperCase());
		return getObject(index + 1);
	}
}
