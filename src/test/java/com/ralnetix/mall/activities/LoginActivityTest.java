/*
 * Follows a logged-out user from the Mine tab to password login and back. The tab switch is
 * refused and LoginActivity is started instead. A wrong password leaves TrtApp logged out and
 * shows the server's toast. The right password finishes the login screen, stores the customer id
 * and session in AccountPrefsUtils and starts HomeActivity, where the Mine tab now opens and shows
 * the phone number as the user name.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.AccountPrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends MallTestCase {

    /** The Mine tab sends a logged-out user here; a wrong password is refused, the right one opens the Mine tab. */
    @Test
    public void passwordLoginRefusesAWrongPasswordThenOpensTheMineTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        // Tab 3 is the Mine tab; while the user is logged out the host stays on tab 0 and starts
        // the login screen.
        tabs.setCurrentTab(3);
        assertEquals(0, tabs.getCurrentTab());
        LoginActivity login = follow(home, LoginActivity.class);

        ((EditText) login.findViewById(R.id.login_name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        tap(login, R.string.action_sign_in);
        waitUntil("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TrtApp.isLogin());

        ((EditText) login.findViewById(R.id.password)).setText("123456");
        tap(login, R.string.action_sign_in);
        // Success shows as a started activity rather than a toast, and by then the login screen is
        // already finishing.
        waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        assertEquals(1, AccountPrefsUtils.getCustomerId());
        // The session held by TrtApp and the one saved in preferences must be the same value.
        assertEquals(TrtApp.getSession(), AccountPrefsUtils.getSession());

        HomeActivity back = follow(login, HomeActivity.class);
        FragmentTabHost backTabs = back.findViewById(android.R.id.tabhost);
        backTabs.setCurrentTab(3);
        // Runs the queued main-thread work so the tab change and the Mine tab's views are in place
        // before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, backTabs.getCurrentTab());
        assertEquals("13800000000",
                ((TextView) back.findViewById(R.id.mine_text_view_user_name)).getText().toString());
    }

    private static void tap(Activity activity, int text) {
        // Taps the view under the content view whose text equals the given string resource, so the
        // button is chosen by its label.
        withText(activity.findViewById(android.R.id.content), activity.getString(text)).performClick();
    }
}
