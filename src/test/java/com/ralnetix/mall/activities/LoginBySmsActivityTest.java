/*
 * Covers SMS login reached from the login screen's link. The code is requested for a phone number,
 * and the code the test server recorded for that number is read back. A code that is certain to be
 * wrong is tried first, and then the real one. A refusal leaves TrtApp logged out with the
 * server's toast; success starts HomeActivity, finishes this screen and stores the phone number
 * and session.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.widget.EditText;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.AccountPrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginBySmsActivityTest extends MallTestCase {

    /** From the login screen's link: the code the server sent logs in, a wrong one is refused with the server's message. */
    @Test
    public void smsCodeLoginRefusesAWrongCodeThenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.string.login_by_sms);
        LoginBySmsActivity sms = follow(login, LoginBySmsActivity.class);

        ((EditText) sms.findViewById(R.id.phone_number)).setText("13800000000");
        sms.findViewById(R.id.send_sms_code).performClick();
        // The send button is disabled as soon as a code is requested, before the server has
        // answered.
        assertFalse(sms.findViewById(R.id.send_sms_code).isEnabled());
        // The test reads the code from the server's record for that number, so it never has to
        // guess it.
        waitUntil("the SMS code", () -> server.lastSmsCode("13800000000") != null);
        String code = server.lastSmsCode("13800000000");

        ((EditText) sms.findViewById(R.id.verification_code)).setText(code.equals("000000") ? "111111" : "000000");
        tap(sms, R.string.action_sign_in);
        waitUntil("the refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TrtApp.isLogin());

        ((EditText) sms.findViewById(R.id.verification_code)).setText(code);
        tap(sms, R.string.action_sign_in);
        waitUntil("the home screen", () -> shadowOf(sms).peekNextStartedActivity() != null);
        assertNotNull(follow(sms, HomeActivity.class));
        assertTrue(sms.isFinishing());
        assertTrue(TrtApp.isLogin());
        // An SMS login saves both the phone number and the session to AccountPrefsUtils.
        assertEquals("13800000000", AccountPrefsUtils.getTelephone());
        assertEquals(TrtApp.getSession(), AccountPrefsUtils.getSession());
    }

    private static void tap(Activity activity, int text) {
        // Finds the button by its visible label under the content view and taps it.
        withText(activity.findViewById(android.R.id.content), activity.getString(text)).performClick();
    }
}
