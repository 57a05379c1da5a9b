/*
 * Holds a table's name, its key columns in a list, and all columns in a LinkedHashMap keyed by
 * uppercased column name, so getColumns() iterates in insertion order and SQLBuilder's SQL and
 * bindings agree.
 */
package com.syrolor.db.metadata;

import com.syrolor.db.define.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableMetadata {
	private String name;
	private List<ColumnMetadata> keyColumns = new ArrayList<ColumnMetadata>();
	private Map<String,ColumnMetadata> columnMap = new LinkedHashMap<String,ColumnMetadata>();
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Searches only key columns and returns the first auto-increment one, or null.
	 */
	public ColumnMetadata getAutoIncrementColumn(){
		for(ColumnMetadata column:keyColumns){
			if(column.isAutoIncrement()){
				return column;
			}
		}
		return null;
	}
	public List<ColumnMetadata> getKeyColumns() {
		return keyColumns;
	}
	public void addKeyColumn(ColumnMetadata keyColumn){
		keyColumns.add(keyColumn);
	}
	
	public Collection<ColumnMetadata> getColumns(){
		return columnMap.values();
	}
	public void addColumn(ColumnMetadata columnMeta){
		String columnName = columnMeta.getName();
		// Uppercasing makes lookups ignore case; a repeated name replaces the stored column but
		// keeps its original position.
		columnMap.put(columnName.toUpperCase(), columnMeta);
	}
	public ColumnMetadata getColumn(String columnName){
		return columnMap.get(columnName.toUpperCase());
	}
	public int size(){
		return this.columnMap.size();
	}
	
	public void orderKeyColumns(){
		if(this.keyColumns.size() > 1){
			Collections.sort(keyColumns, new Comparator<ColumnMetadata>(){
				public int compare(ColumnMetadata c1, ColumnMetadata c2) {
					Key key1 = c1.getField().getAnnotation(Key.class);
					Key key2 = c2.getField().getAnnotation(Key.class);
					return key1.order()-key2.order();
				}
			});
		}
	}
}
