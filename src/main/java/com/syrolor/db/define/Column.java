/*
 * Marks a field as mapped to the column named by value; fields without it become extra columns,
 * which SQLBuilder leaves out of its SQL.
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
public @interface Column {
	 /**
     * 映射的数据库字段名（不填则根据JAVA标识名解释得到，如studentName->STUDENT_NAME）
     */
    String value();
}
