/*
 * Holds how one database column maps to a model class: the column name, the Java field or accessor
 * method, and flags for key, auto-increment and extra unannotated properties. It has no logic of
 * its own, and every setter stores its value as given, so keeping the flags consistent with the
 * field or method falls to whoever fills it.
 */
package com.syrolor.db.metadata;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 列元数据，由 MetaDataGenerator 填充
 */
public class ColumnMetadata {
	private String name; // 数据库列名
	private Field field; // 对应的属性
	private Method method; // 对应的 get 或 set 方法
	private boolean key; // 是否主键
	private boolean extra; // 是否未标注 @Column 的附加属性
	private boolean autoIncrement; // 是否自增长

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Field getField() {
		return field;
	}
	public void setField(Field field) {
		this.field = field;
	}
	public Method getMethod() {
		return method;
	}
	public void setMethod(Method method) {
		this.method = method;
	}
	public boolean isKey() {
		return key;
	}
	public void setKey(boolean key) {
		this.key = key;
	}
	public boolean isExtra() {
		return extra;
	}
	public void setExtra(boolean extra) {
		this.extra = extra;
	}
	public boolean isAutoIncrement() {
		return autoIncrement;
	}
	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}
}
