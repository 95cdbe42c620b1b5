/*
 * A marker annotation with no members; SOURCE retention means the compiler discards it.
 */
package com.ralnetix.mall.devlop;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(value=RetentionPolicy.SOURCE)
public @interface SuwgTestforDlp {
}
