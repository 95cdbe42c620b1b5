/*
 * Holds the REST endpoint paths of the mall server as string constants. Most are relative to
 * BASE_URL, whose trailing slash lets them follow it directly. Those containing %s are templates
 * whose placeholders are filled in the order they appear, e.g. String.format(PRODUCTS_LIMIT_PAGE,
 * 20, 1) gives products/limit/20/page/1. Two constants further down are absolute page addresses
 * and do not go under BASE_URL.
 */
package com.ralnetix.mall.api;

public class APIURL {

    /**
     * Read once at class load from a JVM system property, falling back to the built-in address
     * when it is unset; later changes to the property have no effect.
     */
    public static final String BASE_URL = System.getProperty("mall.base.url", "https://www.shop.example/api/rest/");

    public static final String SESSION = "session";

    public static final String LOGIN = "login";
    /**
     * Already carries a query string, so any further parameter has to be joined with '&', not '?'.
     */
    public static final String REGISTER = "register/register?source=mobile-android";
    public static final String LOGOUT = "logout";
    public static final String SMS = "sms";
    public static final String CHECK_USER = "checkuser";
    public static final String CHECK_ACTIVE = "active/new_customer";

    public static final String HOME_PAGE_CATEGORY_BANNERS = "home_page/banners/quick_category";
    public static final String HOME_PAGE_MIDDLE_BANNERS = "home_page/banners/mobile_middle";
    public static final String HOME_PAGE_HEAD_BANNERS = "home_page/banners/mobile_head";
    public static final String HOME_PAGE_SPECIAL_TOPIC = "home_page/special_topic";

    public static final String PRODUCTS_LIMIT_PAGE = "products/limit/%s/page/%s";
    public static final String PRODUCTS_CATEGORY_LIMIT_PAGE = "products/category/%s/limit/%s/page/%s";
    public static final String PRODUCTS_SEARCH_LIMIT_PAGE = "products/search/%s/limit/%s/page/%s";
    public static final String PRODUCTS_BY_TAG_LIMIT_PAGE = "products/tag/%s/limit/%s/page/%s";
    /**
     * Four placeholders, filled with category, manufacturer, limit and page in that order.
     */
    public static final String PRODUCTS_BY_CATEGORY_AND_MANUFACTURER_LIMIT_PAGE = "products/category/%s/manufacturer/%s/limit/%s/page/%s";
    public static final String PRODUCT_DETAIL = "products/%s";
    public static final String PRODUCT_DETAIL_DESC = "products/description/%s";
    /**
     * Takes page before limit, the reverse of the product list templates above, so the arguments
     * have to be passed in that swapped order.
     */
    public static final String PRODUCT_DETAIL_REVIEWS_PAGE_LIMIT = "products/review/%s/page/%s/limit/%s";
    public static final String PRODUCT_DETAIL_RELATED = "products/related/%s";

    public static final String POST_REVIEW = "products/review";
    public static final String CART = "cart";
    public static final String CART_DELETE_PRODUCT = "cart/products/delete";
    public static final String FLASH_SALE = "flash_sale";
    public static final String COUPON = "coupon";
    public static final String CART_SELECT_PRODUCT = "cart/select_product";
    public static final String PAYMENTMETHODS = "paymentmethods";
    public static final String SHIPPINGADDRESS = "shippingaddress";
    public static final String CUSTOMERORDERS = "customerorders";
    public static final String COUPON_CANCEL = "coupon/cancel";

    public static final String COUPON_GET_CURRENT = "customercoupons/warehouse/%s";
    public static final String COUPON_LIST = "customercoupons/type/%s";
    public static final String ADDRESS_PROVINCES = "address/province";
    public static final String ADDRESS_CITIES = "address/province/%s";
    public static final String ADDRESS_REGIONS = "address/province/%s/city/%s";
    public static final String PAYMENT = "payment/%s";
    public static final String CONFIRM = "confirm";
    public static final String ACCOUNT = "account";
    public static final String ACCOUNT_ADDRESS = "account/address";
    /**
     * Identical to ACCOUNT_DELETE_ADDRESS; only the request method sent with it tells the two
     * apart.
     */
    public static final String ACCOUNT_PUT_ADDRESS = "account/address/%s";
    public static final String ACCOUNT_DELETE_ADDRESS = "account/address/%s";
    /**
     * Three placeholders, filled with app version, API version and platform in that order.
     */
    public static final String GET_VERSION = "version/app_version/%s/api_version/%s/app_platform/%s";
    public static final String GET_ORDER_PAYMENT_METHODS = "orderpaymentmethods/%s/type/%s";
    public static final String POST_ORDER_PAYMENT_METHODS = "orderpaymentmethods/%s";

    public static final String CUSTOMERORDERS_DETAIL = "customerorders/%s";
    /**
     * Filled with limit, page and then status.
     */
    public static final String CUSTOMERORDERS_LIMIT_PAGE = "customerorders/limit/%s/page/%s/status/%s";
    public static final String CUSTOMERORDERS_CANCLE = "customerorders/cancel/%s";
    public static final String CUSTOMERORDERS_CONFIRM = "customerorders/confirm_receive/%s";
    public static final String CUSTOMERORDERS_COUNT_STATUS = "customerorders/count_status";
    public static final String CATEGORIES_LEVEL = "categories/level/%s";//分类

    /**
     * This and the next constant are absolute addresses rather than paths under BASE_URL.
     */
    public static final String CUSTOMER_PROTOCAL = "http://www.shop.example/customer_protocol.html";
    public static final String ONLINE_CUSTOMER_SERVICE_URL = "http://v2.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID";

    public static final String CATEGORY_BRANDS = "category_brand/%s";//品牌

    // 支付方式
    public static final String PAYMENT_UPOP_MOBILE_PAYMENT = "payment/upop_mobile_payment";
    /**
     * Two placeholders, filled in the order they appear.
     */
    public static final String EXPRESS = "express/no/%s/com/%s";

    public static final String CATEGORIES_BY_PARENT = "categories/parent/%s";
    public static final String CATEGORIES_BY_LEVEL_PARENT = "categories/parent/%s/level/%s";

}
