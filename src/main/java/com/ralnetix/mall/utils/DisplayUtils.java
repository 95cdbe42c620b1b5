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
        // Adding 0.5 before Math.round shifts the result up: 10 dp at density 1.5 gives
        // round(15.5) = 16.
        return Math.round(dp * density + 0.5f);
    }

    public static int px2dip(int px) {
        float density = getDensity();
        return Math.round(px / density + 0.5f);
    }

}
