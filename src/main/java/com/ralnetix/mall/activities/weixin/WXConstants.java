/*
 * Holds the WeChat app id, app secret and user-info scope as constants.
 */
package com.ralnetix.mall.activities.weixin;

public class WXConstants {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    public static final String APP_SECRET = "YOUR_WX_APP_SECRET";

    public static final String SCOPE_USER_INFO = "snsapi_userinfo";

}
