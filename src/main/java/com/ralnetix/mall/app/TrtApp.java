/*
 * Holds process-wide state as static fields on the Application subclass: the instance itself, a
 * lazily built TrtAPI and JsonFormat, the session string, cached version name and code, a cart
 * count and an upgrade-dialog flag. onCreate stores the instance and loads the session from
 * AccountPrefsUtils, so accessors that rely on context() work only after the application has been
 * created. Login state combines the in-memory session with the customer id stored in
 * AccountPrefsUtils.
 */
package com.ralnetix.mall.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralnetix.mall.api.TrtAPI;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.CachePrefsUtils;
import com.ralnetix.mall.utils.JsonFormat;
import com.ralnetix.mall.utils.StringUtils;

public class TrtApp extends Application {

    /**
     * Assigned only in init, so context() and getInstance() return null until onCreate has run.
     */
    private static TrtApp mContext;
    private static TrtAPI mApi;
    private static String mSession;
    private static JsonFormat mJson;
    private static String mVersionName;
    private static int mVersionCode;
    private static int mCartCount;


    /**
     * No logic here; it holds whatever the last setIsUpgradeRequiredDialogShowing call passed, and
     * false at start.
     */
    private static boolean isUpgradeRequiredDialogShowing = false;

    /**
     * を取得します。
     * mContext
     *
     * @return mContext
     */
    public static Context context() {
        return mContext;
    }

    /**
     * を取得します。
     * mContext
     *
     * @return mContext
     */
    public static TrtApp getInstance() {
        return mContext;
    }

    public static void setIsUpgradeRequiredDialogShowing(boolean isShowing) {
        isUpgradeRequiredDialogShowing = isShowing;
    }

    public static boolean isUpgradeRequiredDialogShowing() {
        return isUpgradeRequiredDialogShowing;
    }


    /**
     * を取得します。
     * mApi
     *
     * @return mApi
     */
    public static TrtAPI api() {
        // Built on the first call, and the same instance is returned after that.
        if (mApi == null) {
            mApi = new TrtAPI();
        }
        return mApi;
    }

    public static JsonFormat json() {
        if (mJson != null) {
            return mJson;
        } else {
            mJson = new JsonFormat();
            return mJson;
        }
    }

    /**
     * session check
     *
     * @return {@code true} session exist
     * {@code false} session don't exist
     */
    public static boolean isSession() {
        return StringUtils.isNotEmpty(mSession);
    }

    /**
     * セッションをセットします。
     *
     * @param session
     */
    public static void setSession(String session) {
        mSession = session;
    }

    /**
     * セッションを取得します。
     *
     * @return session
     */
    public static String getSession() {
        return mSession;
    }

    public static boolean isLogin() {
        // Logged in only when a session is present and the stored customer id is zero or more; a
        // session with id -1 gives false.
        long user_id = AccountPrefsUtils.getCustomerId();
        return isSession() && (user_id >= 0);
    }

    public static boolean isNotLogin() {
        return !isLogin();
    }

    public static String getVersionName() {
        // null means not loaded yet; if the lookup fails the field stays null, null is returned
        // and the next call tries again.
        if (mVersionName == null) {
            try {
                PackageManager manager = context().getPackageManager();
                PackageInfo info = manager.getPackageInfo(context().getPackageName(), 0);
                mVersionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mVersionName;
    }

    public static int getVersionCode() {
        // 0 doubles as "not loaded", so a failed lookup returns 0 and is repeated on every later
        // call.
        if (mVersionCode == 0) {
            try {
                PackageManager manager = context().getPackageManager();
                PackageInfo info = manager.getPackageInfo(context().getPackageName(), 0);
                mVersionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mVersionCode;
    }

    public static int getCartCount() {
        return mCartCount;
    }

    public static void setCartCount(int mCartCount) {
        TrtApp.mCartCount = mCartCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // init has to run here, before anything calls context() or getSession().
        init();
    }

    /**
     * 账户关联数据清除
     */
    public static void clearData() {
        // Unlike clearAccountData, this also clears CachePrefsUtils; both drop the in-memory
        // session, so isSession and isLogin turn false.
        AccountPrefsUtils.clear();
        CachePrefsUtils.clear();

        setSession(null);
    }

    public static void clearAccountData(){
        AccountPrefsUtils.clear();
        setSession(null);
    }

    private void init() {
        mContext = this;

        // The in-memory session starts from what AccountPrefsUtils returns; setSession changes
        // only this copy, not the stored value.
        mSession = AccountPrefsUtils.getSession();
    }

    public static boolean isReceiveCoupon() {
        return AccountPrefsUtils.isRecevieCoupon();
    }
}
