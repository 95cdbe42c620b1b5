/*
 * Writes to the Android log under one fixed tag. d honours ENABLE_LOG, while e always logs.
 */
package com.ralnetix.mall.utils;

import android.util.Log;

public class Logger {
	private static final String LOG_TAG = "TRT MALL";	
	private static boolean ENABLE_LOG = true;
	
	public static void d(Object o) {
		if (ENABLE_LOG) {
			Log.d(LOG_TAG, o + "");
		}
	}
	
	public static void e(Object o) {
			Log.e(LOG_TAG, o + "");
	}
}
