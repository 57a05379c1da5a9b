/*
 * Builds TableMetadata for a model class by reflection, walking from the class up through its
 * superclasses until Object. At each level every declared field becomes a ColumnMetadata keyed by
 * prefix plus field name, lowercased. A declared method whose lowercased name matches such a key
 * attaches that method, takes key and auto-increment flags from @Key, and adds the column to the
 * table. The result must have a key and at least two columns, or generate throws.
 */
package com.syrolor.db.metadata;

import com.syrolor.db.define.Column;
import com.syrolor.db.define.Key;
import com.syrolor.db.define.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MetaDataGenerator {
	public static TableMetadata generate(Class<?> tc,String methodPrefix) throws Exception{
		TableMetadata tableMeta = new TableMetadata();
		Class<?> cc = tc;
		do{
			if(tableMeta.getName() == null){
				Table table = cc.getAnnotation(Table.class);
				if(table != null){
					tableMeta.setName(table.value());
				}
			}
			Map<String,ColumnMetadata> columnMap = new HashMap<String,ColumnMetadata>();
			for (Field field : cc.getDeclaredFields()) {
				ColumnMetadata columnMeta = new ColumnMetadata();
				columnMeta.setField(field);
				Column column = field.getAnnotation(Column.class);
				if(column != null){
					columnMeta.setName(column.value());
				}else{
					columnMeta.setExtra(true);
					columnMeta.setName(getDBName(field.getName()));
				}
				// Matching ignores case: with prefix "get", field userName gives key
				// "getusername", which matches method getUserName.
				columnMap.put((methodPrefix+field.getName()).toLowerCase(), columnMeta);
			}
			for (Method method : cc.getDeclaredMethods()) {
				String methodName = method.getName();
				if(!methodName.startsWith(methodPrefix)){
					continue;
				}
				String key = methodName.toLowerCase();
				ColumnMetadata columnMeta = columnMap.get(key);
				if(columnMeta != null){
					columnMeta.setMethod(method);
					Field field = columnMeta.getField();
					if(field.isAnnotationPresent(Key.class)){
						columnMeta.setKey(true);
						tableMeta.addKeyColumn(columnMeta);
						if(field.getAnnotation(Key.class).isAutoIncrement()){
							columnMeta.setAutoIncrement(true);
						}
					}
					tableMeta.addColumn(columnMeta);
				}
			}
			cc = cc.getSuperclass();
		}while(cc != null && cc != Object.class);
		
		if(tableMeta.getKeyColumns().isEmpty()){
			throw new Exception("模型类未定义主键属性");
		}
		// Size counts distinct column names, so a table holding only its key column fails here.
		if(tableMeta.size() < 2){
			throw new Exception("模型类未定义除主键外的任何属性，或者除主键外的所有属性均未定义相应的"+methodPrefix+"er方法");
		}
		if(tableMeta.getName() == null){
			tableMeta.setName(getDBName(tc.getSimpleName()));
		}
		tableMeta.orderKeyColumns();
		return tableMeta;
	}
	
	/**
	 * Puts an underscore before each capital after the first character, then uppercases, so
	 * studentName becomes STUDENT_NAME.
	 */
	private static String getDBName(String javaName){
		StringBuffer sb = new StringBuffer();
		sb.append(javaName.charAt(0));
		for(int i = 1; i < javaName.length(); i++){
			char c = javaName.charAt(i);
			if(c >= 'A' && c <= 'Z'){
				sb.append("_");
			}
			sb.append(javaName.charAt(i));
		}
		return sb.toString().toUpperCase();
	}
}
