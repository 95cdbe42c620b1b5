/*
 * Three-way comparators for use in Comparator implementations. Each returns -1, 0 or 1 and negates
 * the result when desc is true.
 */
package com.ralnetix.mall.utils;

import java.util.Calendar;

/***
 * 排序通用类，便于 List 的sort 方法比较排序
 */
public class SortUtils {
	/**
	 * 按照日期升序/降序 排序，升序时 null 排在最后
	 * @param desc true --> 降序
	 */
	public static int compareDate(final Calendar o1, final Calendar o2,final boolean desc) {		
		int i;
		long date1 = 0;
		long date2 = 0;
		// Nulls end up last in both orders. Ascending, null becomes Long.MAX_VALUE and compares
		// greater. Descending, null stays 0 and compares less than a date after the epoch, and the
		// negation then puts it after.
		if (o1 == null && desc == false) {
			date1 = Long.MAX_VALUE;
		}
		if (o1 != null) {
			date1 = o1.getTimeInMillis();
		}
		if (o2 == null && desc == false) {
			date2 = Long.MAX_VALUE;
		}
		if (o2 != null) {
			date2 = o2.getTimeInMillis();
		}
		if (date1 < date2)
			i = -1;
		else if (date1 == date2)
			i = 0;
		else
			i = 1;

		return desc ? -i : i;
	}

	/**
	 * 比较最普通的long类型排序
	 * @param desc true --> 降序
	 */
	public static int compare(final long o1, final long o2,final boolean desc) {
		int i;
		if (o1 < o2)
			i = -1;
		else if (o1 == o2)
			i = 0;
		else
			i = 1;

		return desc ? -i : i;
	}

	public static int compare(final int o1, final int o2,final boolean desc) {
		int i;
		if (o1 < o2)
			i = -1;
		else if (o1 == o2)
			i = 0;
		else
			i = 1;
		return desc ? -i : i;
	}

	public static int compare(final String o1, final String o2,final boolean desc) {
		int i = 0;
		if (o1 == null && o2 == null) {
			return 0;
		} else {
			// Nulls return before the desc negation, so they sort last in both orders.
			if (o1 == null) {
				return 1;
			} else if (o2 == null) {
				return -1;
			}
		}
		if (o1.compareTo(o2) < 0)
			i = -1;
		else if (o1.compareTo(o2) == 0)
			i = 0;
		else
			i = 1;

		return desc ? -i : i;
	}
}
