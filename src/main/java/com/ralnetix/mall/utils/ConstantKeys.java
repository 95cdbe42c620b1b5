/*
 * Defines the string keys that screens use to put values into Intent extras and Bundles and to
 * read them back. A sender and a receiver only find each other's data when both use the same
 * constant, so changing a value here changes it for every caller that refers to the constant. Two
 * constants with equal values would overwrite each other in the same Bundle.
 */
package com.ralnetix.mall.utils;

public class ConstantKeys {

    /**
     * Unlike the others, this key is not final, so any class can reassign it at runtime and later
     * lookups through it use the new key.
     */
    public static String IntentSerializableOO="oo";

    public static final String BUNDLE = "bundle";
    public static final String EXPIRED = "expired";
    public static final String ORIGIN = "origin";
    public static final String UNUSED = "unused";
    public static final String ORDER = "order";
    public static final String LOGISTICS = "logistics";
    public static final String ORDER_ID = "order_id";
    public static final String SUMMIT_RESULT = "summit_result";
    public static final String ADDRESS = "address";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";
    public static final String PRODUCT = "product";
    public static final String ORDER_DETAIL = "order_detail";
    public static final String CART = "cart";
    public static final String PRODUCT_ID = "product_id";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String ORDER_LIST = "order_list";
    public static final String CURRENT_TAB = "current_tab";
    public static final String CONFIRM_ORDER = "confirmOrder";
    public static final String PRODUCTS = "products";
    public static final String SCAN_CONTENTS = "scan_contents";
    public static final String SUBMIT_ORDER_RESULT = "submit_order_result";
    public static final String ALIPAY_RESULT = "alipay_result";
    public static final String EDIT = "edit";
    public static final String FROM_ORDER_LIST = "fromOrderList";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MAIL_NO = "mailNo";
    public static final String MAIL_NO_TPYE = "mailNoType";
    public static final String REGISTER = "register";

    public static final String PAYMENT_PARAMETERS = "payment_parameters";

    public static final String SEARCH_KEY = "search_key";

    public static final String HOME_BOTTOM_TITLE = "home_bottom_title";
    public static final String MINE = "mine";
    public static final String ACTIONBAR_TITLE = "actionbar_title";
    public static final String TAG = "tag";

}
