/*
 * Marks a key field; order sorts composite key columns ascending, and isAutoIncrement makes insert
 * SQL and its bindings skip the column.
 */
package com.syrolor.db.define;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Target({ ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {
	/**
	 * 序号，如果有复合主键，该值可用于排序
	 * 默认值为0，无需定义
	 */
    int order() default 0;
    
    /**
     * 是否是自增长字段（注意：大多数数据库限定自增长字段必须为主键）
     * 默认值为false，无需定义
     */
    boolean isAutoIncrement() default false;
}
