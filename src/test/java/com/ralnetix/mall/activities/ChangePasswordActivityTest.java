package com.ralnetix.mall.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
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
        assertEquals(View.VISIBLE, change.findViewById(R.id.linear_layout_login_password).getVisibility());
        assertEquals(View.GONE, change.findViewById(R.id.linear_layout_payment_password_sms).getVisibility());

        EditText password = change.findViewById(R.id.password);
        password.setText("12345");
        change.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(change.getString(R.string.error_change_password), password.getError().toString());
        assertNull(shadowOf(change).peekNextStartedActivity());

        password.setText("newpass77");
        change.findViewById(R.id.email_sign_in_button).performClick();
        waitUntil("the login screen", () -> shadowOf(change).peekNextStartedActivity() != null);
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(change.isFinishing());
        assertEquals(change.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        assertFalse(loginSucceeds("123456"));
        assertTrue(loginSucceeds("newpass77"));
    }

    private static boolean loginSucceeds(String password) {
        return JsonUtils.getBoolean(JsonUtils.getJsonObject(
                TrtApp.api().login("13800000000", password, LoginType.password).getBody()), "success", false);
    }
}
