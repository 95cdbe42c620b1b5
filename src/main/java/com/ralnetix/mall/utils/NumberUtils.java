/*
 * Formats floats with the default locale and rounds half up: format(1.5f) gives "1.50", and
 * formatToInt(2.5f) gives "3".
 */
package com.ralnetix.mall.utils;

import java.util.Formatter;

public class NumberUtils {

    /**
     * 格式化float带两位小数 value
     * @param value 要格式化的数据
     */
	public static String format(float value) {
		return new Formatter().format("%.2f", value).toString();
	}
	
	public static String formatToInt(float value) {
		return new Formatter().format("%.0f", value).toString();
	}

}
