/*
 * Names a model class's table; MetaDataGenerator keeps the first one it finds walking up from the
 * class, otherwise deriving the name from the simple class name.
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
@Target({ ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    
    /**
     * 映射的数据库表名（不填则根据JAVA类名解释得到，如StudentBook->STUDENT_BOOK）
     */
    String value();
}
