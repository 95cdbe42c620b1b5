/*
 * Tests both tabs of the password screen. The login tab is reached from settings: a short password
 * is refused on the field, and a valid one is saved and sends the user to LoginActivity. The new
 * password is then checked by logging in through the API with the old and new passwords. The
 * payment tab takes an SMS code, read from the server's record of the last code sent to the
 * customer's phone, then the new payment password twice, which the API checks afterwards.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.LoginType;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChangePasswordActivityTest extends MallTestCase {

    /** From settings: a too short password is refused on the field, a new one is saved and login asked again. */
    @Test
    public void changeLoginPasswordFromSettings() {
        logInSampleCustomer();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.relative_layout_setting_change_password).performClick();
        ChangePasswordActivity change = follow(setting, ChangePasswordActivity.class);
        // Opened from settings, the login-password panel shows and the SMS panel is hidden.
        assertEquals(View.VISIBLE, change.findViewById(R.id.linear_layout_login_password).getVisibility());
        assertEquals(View.GONE, change.findViewById(R.id.linear_layout_payment_password_sms).getVisibility());

        EditText password = change.findViewById(R.id.password);
        // Five characters is refused: the error appears on the field and no screen is started.
        password.setText("12345");
        change.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(change.getString(R.string.error_change_password), password.getError().toString());
        assertNull(shadowOf(change).peekNextStartedActivity());

        password.setText("newpass77");
        change.findViewById(R.id.email_sign_in_button).performClick();
        // The change goes to the server, and the start of LoginActivity marks its reply.
        waitUntil("the login screen", () -> shadowOf(change).peekNextStartedActivity() != null);
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(change.isFinishing());
        assertEquals(change.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        // The old password 123456 no longer logs in; the new one does.
        assertFalse(loginSucceeds("123456"));
        assertTrue(loginSucceeds("newpass77"));
    }

    /** The gift-card tab, shown while a payment password exists: an SMS code, then the new payment password twice. */
    @Test
    public void changePaymentPasswordWithAnSmsCode() {
        logInSampleCustomer();
        Intent intent = new Intent(TrtApp.context(), ChangePasswordActivity.class).putExtra("origin", "setting");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        // Lets the screen's start-up loads finish before the gift-card tab is used.
        waitForTasks();
        change.findViewById(R.id.text_view_gift_card).performClick();
        assertEquals(View.VISIBLE, change.findViewById(R.id.linear_layout_payment_password_sms).getVisibility());

        // Called directly with no view; the server keeps the code it sends, and the code is read
        // back for the phone 13800000000.
        change.onSendVerificationCodeClick(null);
        waitUntil("the SMS code", () -> server.lastSmsCode("13800000000") != null);
        ((EditText) change.findViewById(R.id.edit_text_sms_code)).setText(server.lastSmsCode("13800000000"));
        change.findViewById(R.id.button_next_step).performClick();
        // The server checks the code before the password step appears.
        waitUntil("the password step",
                () -> change.findViewById(R.id.linear_layout_payment_password).getVisibility() == View.VISIBLE);
        ((EditText) change.findViewById(R.id.edit_text_password)).setText("112233");
        ((EditText) change.findViewById(R.id.edit_text_password_confirm)).setText("112233");
        change.findViewById(R.id.button_submit).performClick();
        waitUntil("the change", change::isFinishing);
        assertEquals(change.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        // The new payment password confirms, and a different one does not.
        assertTrue(succeeds(TrtApp.api().confirmPayPasswrod("112233")));
        assertFalse(succeeds(TrtApp.api().confirmPayPasswrod("654321")));
    }

    /**
     * A missing "success" field counts as failure.
     */
    private static boolean succeeds(Response response) {
        return JsonUtils.getBoolean(JsonUtils.getJsonObject(response.getBody()), "success", false);
    }

    private static boolean loginSucceeds(String password) {
        return JsonUtils.getBoolean(JsonUtils.getJsonObject(
                TrtApp.api().login("13800000000", password, LoginType.password).getBody()), "success", false);
    }
}
