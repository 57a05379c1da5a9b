/*
 * Turns TableMetadata into SQL with ? placeholders and binds a model object's values to a
 * PreparedStatement in the same order. Each build method pairs with a set method that walks
 * getColumns() in the same order and skips the same columns, so the n-th placeholder gets the n-th
 * value. Key placeholders always come last, taken from getKeyColumns(). Values are read by
 * invoking each column's accessor on the object.
 */
package com.syrolor.db.metadata;

import com.syrolor.util.StringUtils;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

public class SQLBuilder {
	
	/**
	 * Lists every non-extra column and drops the trailing comma after the loop, e.g. select
	 * ID,NAME from USER.
	 */
	private static StringBuffer buildQuerySQL(TableMetadata tableMeta){
		StringBuffer buffer = new StringBuffer("select ");
		for(ColumnMetadata column:tableMeta.getColumns()){
			if(column.isExtra()){
				continue;
			}
			buffer.append(column.getName());
			buffer.append(",");
		}
		buffer.deleteCharAt(buffer.length()-1);
		buffer.append(" from ");
		buffer.append(tableMeta.getName());
		return buffer;
	}
	public static String buildQueryByKeySQL(TableMetadata tableMeta) throws Exception{
		StringBuffer buffer = buildQuerySQL(tableMeta);
		buffer.append(" where ");
		buffer.append(buildKeySQL(tableMeta));
		return buffer.toString();
	}
	public static String buildQueryListSQL(TableMetadata tableMeta,String condition) throws Exception{
		StringBuffer buffer = buildQuerySQL(tableMeta);
		buffer.append(buildCondition(condition));
		return buffer.toString();
	}
	/**
	 * Appends the condition as given, prefixing where unless, after trimming and ignoring case, it
	 * starts with where, limit, order by or inner join; "id=1" becomes " where id=1". Empty input
	 * gives an empty string.
	 */
	public static String buildCondition(String condition) {
		StringBuffer buffer = new StringBuffer();
		if(!StringUtils.isEmpty(condition)){
			String lowerCondition = condition.trim().toLowerCase();
			if(lowerCondition.startsWith("where")||
				lowerCondition.startsWith("limit")||
				lowerCondition.startsWith("order by")||
				lowerCondition.startsWith("inner join")){
				buffer.append(" ");
			}else{
				buffer.append(" where ");
			}
			buffer.append(condition);
		}
		return buffer.toString();
	}
	public static String buildInsertSQL(TableMetadata tableMeta) throws Exception{
		StringBuffer buffer = new StringBuffer("insert into ");
		buffer.append(tableMeta.getName());
		buffer.append("(");
		// size counts the listed columns and is passed to StringUtils.joinChar for the placeholder
		// list.
		int size = 0;
		for(ColumnMetadata column:tableMeta.getColumns()){
			if(column.isExtra() || column.isAutoIncrement()){
				continue;
			}
			size++;
			buffer.append(column.getName());
			buffer.append(",");
		}
		buffer.deleteCharAt(buffer.length()-1);
		buffer.append(") values (");
		buffer.append(StringUtils.joinChar('?', size));
		buffer.append(")");
		return buffer.toString();
	}
	
	public static String buildUpdateSQL(TableMetadata tableMeta) throws Exception{
		StringBuffer buffer = new StringBuffer("update ");
		buffer.append(tableMeta.getName());
		buffer.append(" set ");
		// Key columns appear only in the where clause after the set list, so setUpdateValues binds
		// keys from where the set loop ends.
		for(ColumnMetadata column:tableMeta.getColumns()){
			if(!column.isKey() && !column.isExtra()){
				buffer.append(column.getName());
				buffer.append("=?,");
			}
		}
		buffer.deleteCharAt(buffer.length()-1);
		buffer.append(" where ");
		buffer.append(buildKeySQL(tableMeta));
		return buffer.toString();
	}
	
	public static String buildDeleteSQL(TableMetadata tableMeta) throws Exception{
		StringBuffer buffer = new StringBuffer("delete from ");
		buffer.append(tableMeta.getName());
		buffer.append(" where ");
		buffer.append(buildKeySQL(tableMeta));
		return buffer.toString();
	}
	
	/**
	 * Must skip exactly what buildInsertSQL skips, or values land on the wrong placeholders.
	 */
	public static void setInsertValues(PreparedStatement pstmt,TableMetadata tableMeta,Object obj) throws Exception{
		int index = 0;
		for(ColumnMetadata column:tableMeta.getColumns()){
			if(column.isExtra() || column.isAutoIncrement()){
				continue;
			}
			index ++;
			Object value = column.getMethod().invoke(obj);
			setValue(pstmt, value, index);
		}
	}
	
	public static void setUpdateValues(PreparedStatement pstmt,TableMetadata tableMeta,Object obj) throws Exception{
		int index = 0;
		for(ColumnMetadata column:tableMeta.getColumns()){
			if(column.isKey() || column.isExtra()){
				continue;
			}
			index ++;
			Object value = column.getMethod().invoke(obj);
			setValue(pstmt, value, index);
		}
		// Keys follow the set list: with three set columns, the keys bind at 4, 5 and onward.
		setKeyValues(pstmt,tableMeta,obj,index);
	}
	
	public static void setDeleteValues(PreparedStatement pstmt,TableMetadata tableMeta,Object obj) throws Exception{
		setKeyValues(pstmt, tableMeta, obj, 0);
	}
	
	/**
	 * Binds the values to placeholders 1 to n in array order.
	 */
	public static void setCustomValues(PreparedStatement pstmt,Object ...paramValues) throws Exception{
		for(int i=0;i<paramValues.length;i++){
			setValue(pstmt, paramValues[i], i+1);
		}
	}
	
	/**
	 * Joins key columns as NAME=? with " and "; cutting the last five characters removes the final
	 * " and ", giving ID=? and TYPE=?. No keys gives an empty string.
	 */
	private static String buildKeySQL(TableMetadata tableMeta){
		StringBuffer buffer = new StringBuffer();
		for(ColumnMetadata keyColumn:tableMeta.getKeyColumns()){
			buffer.append(keyColumn.getName());
			buffer.append("=?");
			buffer.append(" and ");
		}
		if(buffer.length() > 5){
			buffer.delete(buffer.length()-5, buffer.length());
		}
		return buffer.toString();
	}
	
	private static void setKeyValues(PreparedStatement pstmt,TableMetadata tableMeta,Object obj,int offset) throws Exception{
		List<ColumnMetadata> keyColumns = tableMeta.getKeyColumns();
		for(int i=0;i<keyColumns.size();i++){
			ColumnMetadata keyColumn = keyColumns.get(i);
			Object keyValue = keyColumn.getMethod().invoke(obj);
			setValue(pstmt, keyValue, offset+i+1);
		}
	}
	
	/**
	 * Picks the JDBC setter by exact runtime class, not subclasses, and any other type throws.
	 * Null binds as a VARCHAR null, and Date becomes a Timestamp with the same milliseconds.
	 */
	private static void setValue(PreparedStatement pstmt,Object value,int index) throws Exception{
		if(value  == null){
			pstmt.setNull(index, Types.VARCHAR);
		}else{
			Class<?> c = value.getClass();
			if(c == String.class){
				pstmt.setString(index, (String)value);
			}else if(c == Integer.class){
				pstmt.setInt(index, (Integer)value);
			}else if(c == Double.class){
				pstmt.setDouble(index, (Double)value);
			}else if(c == Long.class){
				pstmt.setLong(index, (Long)value);
			}else if(c == byte[].class){
				pstmt.setBytes(index, (byte[])value);
			}else if(c == Date.class){
				pstmt.setTimestamp(index, new Timestamp(((Date)value).getTime()));
			}else{
				throw new Exception("不支持的数据类型："+c);
			}
		}
	}
}
