/*
 * Stand-in for the Umeng analytics SDK's settings (an analytics service, not to be had here).
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean encrypt) {
    }
}
