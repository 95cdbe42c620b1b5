/*
 * A source-only annotation holding an array of strings; it is dropped at compile time.
 */
package com.ralnetix.mall.devlop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value=RetentionPolicy.SOURCE)
public  @interface SuwgWarnings {
	String [] value();
}
