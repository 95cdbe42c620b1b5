/*
 * Stores the customer's account fields, the session string and two flags (coupon received and push
 * status) in one private preferences file. All access goes through static methods. Each method
 * reaches the file through pref(), which opens it on first use and reuses that handle. The session
 * lives in two places: saveSession and clearSession also update the session held by TrtApp, while
 * saveAccount, clearAccount and clear change only the file.
 */
package com.ralnetix.mall.utils;

import android.content.SharedPreferences;

import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Account;

/**
 * Holds the signed-in customer's profile, session and coupon flag in the "com.ralnetix.account"
 * preferences file. Every write uses apply(), so reads see the new value at once while the disk
 * write happens later.
 */
public class AccountPrefsUtils {
    private static SharedPreferences pref;

    private final static String SP_NAME = "com.ralnetix.account";

    private final static String KEY_STORE_ID = "store_id";
    private final static String KEY_CUSTOMER_GROUP_ID = "customer_group_id";
    private final static String KEY_CUSTOMER_ID = "customer_id";
    private final static String KEY_FULLNAME = "fullname";
    private final static String KEY_EMAIL = "email";
    private final static String KEY_TELEPHONE = "telephone";
    private final static String KEY_FAX = "fax";
    private final static String KEY_NEWSLETTER = "newsletter";
    private final static String KEY_ADDRESS_ID = "address_id";
    private final static String KEY_CUSTOM_FIELDS = "custom_fields";
    private final static String KEY_ACCOUNT_CUSTOM_FIELD = "account_custom_field";
    private final static String KEY_IP = "ip";
    private final static String KEY_STATUS = "status";
    private final static String KEY_APPROVED = "approved";
    private final static String KEY_SAFE = "safe";
    private final static String KEY_TOKEN = "token";
    private final static String KEY_DATE_ADDED = "date_added";
    private final static String KEY_WEIBO_ID = "weibo_id";
    private final static String KEY_SESSION = "session";

    private final static String KEY_RECEIVE_COUPON = "receive_coupon";
    private final static String KEY_PUSH_STATUS = "push_status";

    private final static String CUSTOMER_ICON = "customer_icon";



    /**
     * Opens the file in mode 0, which keeps it private to the app, on the first call and caches
     * the handle. TrtApp.context() must already return a context by that first call.
     */
    private static SharedPreferences pref() {
        if (pref == null) {
            pref = TrtApp.context().getSharedPreferences(SP_NAME, 0);
        }
        return pref;
    }

    public static void saveSession(String session) {
        SharedPreferences.Editor editor = pref().edit();
        editor.putString(KEY_SESSION, session);
        editor.apply();

        // Copies the value into TrtApp so code that reads the session from the application object
        // sees it without reading the file.
        TrtApp.setSession(session);
    }

    public static void clearSession() {
        SharedPreferences.Editor editor = pref().edit();
        // Storing null for a key removes it, so getSession afterwards falls back to its null
        // default.
        editor.putString(KEY_SESSION, null);
        editor.apply();

        TrtApp.setSession(null);
    }

    public static void saveReceiveCoupon(boolean flag) {
        SharedPreferences.Editor editor = pref().edit();
        editor.putBoolean(KEY_RECEIVE_COUPON, flag);
        editor.apply();
    }

    public static boolean isRecevieCoupon() {
        // Returns false until saveReceiveCoupon has run, and again after clear or clearAccount
        // empties the file.
        return pref().getBoolean(KEY_RECEIVE_COUPON, false);
    }

    public static void savePushStatus(boolean flag) {
        SharedPreferences.Editor editor = pref().edit();
        editor.putBoolean(KEY_PUSH_STATUS, flag);
        editor.apply();
    }

    public static boolean getPushStatus() {
        return pref().getBoolean(KEY_PUSH_STATUS, false);
    }

    public static String getSession() {
        return pref().getString(KEY_SESSION, null);
    }

    /**
     * Writes every profile field through one editor, so the single apply() stores them together. A
     * null account throws NullPointerException on the first getter.
     */
    public static void saveAccount(Account account) {
        SharedPreferences.Editor editor = pref().edit();
        editor.putLong(KEY_CUSTOMER_ID, account.getCustomerId());
        editor.putLong(KEY_CUSTOMER_GROUP_ID, account.getCustomerGroupId());
        editor.putLong(KEY_STORE_ID, account.getStoreId());
        editor.putString(KEY_FULLNAME, account.getFullname());
        editor.putString(CUSTOMER_ICON, account.getCustomerIcon());
        editor.putString(KEY_EMAIL, account.getEmail());
        editor.putString(KEY_TELEPHONE, account.getTelephone());
        editor.putString(KEY_FAX, account.getFax());
        editor.putInt(KEY_NEWSLETTER, account.getNewsletter());
        editor.putLong(KEY_ADDRESS_ID, account.getAddressId());
        editor.putString(KEY_IP, account.getIp());
        editor.putInt(KEY_STATUS, account.getStatus());
        editor.putInt(KEY_APPROVED, account.getApproved());
        editor.putInt(KEY_SAFE, account.getSafe());
        editor.putString(KEY_TOKEN, account.getToken());
        editor.putString(KEY_DATE_ADDED, account.getDateAdded());
        editor.putString(KEY_WEIBO_ID,account.getWeiboId());
        // The stored session is overwritten only when the account carries a non-empty one, so
        // saving a profile that came without a session keeps the old session. TrtApp's copy of the
        // session is not touched here.
        if (StringUtils.isNotEmpty(account.getSession())) {
            editor.putString(KEY_SESSION, account.getSession());
        }
        editor.apply();
    }

    public static void clearAccount() {
        SharedPreferences.Editor editor = pref().edit();
        // clear() removes every key in the file, not only the profile keys. The session, coupon
        // flag and push status are removed too, while TrtApp's in-memory session stays as it was.
        editor.clear();
        editor.apply();
    }

    public static long getCustomerId() {
        // Returns -1 when no account has been saved or after the file has been cleared.
        return pref().getLong(KEY_CUSTOMER_ID, -1);
    }

    public static String getTelephone(){
        return pref().getString(KEY_TELEPHONE, null);

    }

    public static String getIconUrl(){
        return pref().getString(CUSTOMER_ICON,null);
    }
    /**
     * Has the same effect as clearAccount: it empties the whole file.
     */
    public static void clear() {
        SharedPreferences.Editor editor = pref().edit();
        editor.clear();
        editor.apply();
    }

}
