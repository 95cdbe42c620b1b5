/*
 * Tells whether the device runs API level 16 (Jelly Bean) or later.
 */
package com.ralnetix.mall.utils;

import android.os.Build;

public class Utils {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
