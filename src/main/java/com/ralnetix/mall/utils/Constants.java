/*
 * Collects app-wide values: final constants, plus non-final static fields that any class can
 * reassign at runtime. Those fields start empty or false, except FLAG_PROMOTIONS_NOT_RECEIVE,
 * which starts true, and every reader sees the last value assigned.
 */
package com.ralnetix.mall.utils;

public class Constants {
    public final static String WX_APP_ID = "";

    /**
     * Is a new version on the server
     */
    public static boolean FLAG_NEW_VERSION;
    public static String REQUEST_DOWN_APK = "";
    public static String SERVER_VERSION_NAME = "";
    /**
     * 是否有优惠劵活动
     */
    public static boolean FLAG_PROMOTIONS_ACTIVE;

    /**
     * 是否领取了优惠券 默认没有领取
     */
    public static boolean FLAG_PROMOTIONS_NOT_RECEIVE = true;


    public static final String ONLINE_SERVICE_URL = "http://v2.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID";

    public final static String COUNTRY_CHINA = "中国";
    public final static int COUNTRY_ID_CHINA = 44;

}
