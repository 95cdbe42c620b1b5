/*
 * Converts between dp and pixels using the application's display density, rounding to the nearest
 * whole number: at density 1.5, 3 dp gives 4.5 and so 5 px.
 */
package com.ralnetix.mall.utils;

import android.util.DisplayMetrics;

import com.ralnetix.mall.app.TrtApp;

public class DisplayUtils {

    public static float getDensity() {
        DisplayMetrics dm = TrtApp.context().getResources().getDisplayMetrics();
        return dm.density;
    }

    public static int dip2px(float dp) {
        float density = getDensity();
        return Math.round(dp * density);
    }

    public static int px2dip(int px) {
        float density = getDensity();
        return Math.round(px / density);
    }

}
