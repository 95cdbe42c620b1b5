/*
 * Walks from the home screen's new-customer offer through registration against the test server. A
 * wrong code is tried first and must be refused with the user still logged out. The real code then
 * registers and logs in, saves the phone number and opens the coupons screen with origin register.
 * `tap` clicks the view whose text equals a string resource.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends MallTestCase {

    /** Home's new-customer coupon offer leads here; the SMS code and a password register and log the user in. */
    @Test
    public void couponOfferLeadsToRegisterWhichLogsTheNewCustomerIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View offer = home.findViewById(R.id.frame_layout_new_coupon);
        // The offer appears only after home loads; clicking it hides it as GONE before
        // registration opens.
        waitUntil("the coupon offer", () -> offer.getVisibility() == View.VISIBLE);
        offer.performClick();
        assertEquals(View.GONE, offer.getVisibility());
        RegisterActivity register = follow(home, RegisterActivity.class);

        tap(register, R.string.customer_protocol);
        Intent agreement = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement link opens the web view on the protocol page and does not register.
        assertTrue(agreement.getStringExtra("url").endsWith("customer_protocol.html"));

        ((EditText) register.findViewById(R.id.phone_number)).setText("13912345678");
        register.findViewById(R.id.send_sms_code).performClick();
        // The server records the code it sent for each phone, so the test reads it from there.
        waitUntil("the SMS code", () -> server.lastSmsCode("13912345678") != null);
        // The wrong code entered next is one of two fixed values, chosen so that it never equals
        // this code.
        String code = server.lastSmsCode("13912345678");
        ((EditText) register.findViewById(R.id.verification_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) register.findViewById(R.id.password)).setText("abc12345");
        tap(register, R.string.action_register);
        waitUntil("the refusal", () -> register.getString(R.string.error_register_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused attempt leaves the app logged out.
        assertFalse(TrtApp.isLogin());

        ((EditText) register.findViewById(R.id.verification_code)).setText(code);
        tap(register, R.string.action_register);
        waitUntil("the next screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        // The stand-in server runs the new-customer promotion, so the new coupons are shown.
        assertEquals(MyCouponsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("register", next.getStringExtra("origin"));
        assertTrue(TrtApp.isLogin());
        assertEquals("13912345678", AccountPrefsUtils.getTelephone());
        // `checkUser` confirms the session on the server as well as the local login flag.
        assertTrue(JsonUtils.getBoolean(JsonUtils.getJsonObject(TrtApp.api().checkUser().getBody()), "success", false));
    }

    private static void tap(Activity activity, int text) {
        // Searches only under android.R.id.content, the activity's own views, for a view with
        // exactly that text.
        withText(activity.findViewById(android.R.id.content), activity.getString(text)).performClick();
    }
}
