/*
 * Binds a gift card for a newly registered customer through three screens: card entry, SMS
 * confirmation and payment password. Each screen finishes and starts the next. The second test
 * opens the SMS and password screens directly with their intent extras to check that a wrong code
 * and mismatched passwords are refused without setting a password. Results are read back from the
 * server: whether a pay password exists and which vouchers still hold a balance.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.SMSType;
import com.ralnetix.mall.model.Voucher;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SetUpPaymentPasswordActivityTest extends MallTestCase {

    /**
     * One phone number is used both for registration and on the SMS screen, and the server records
     * the codes sent to it.
     */
    private static final String PHONE = "13900000001";

    @Test
    public void aNewCustomerBindingACardConfirmsTheSmsCodeSetsThePayPasswordAndTheCardIsActive() {
        registerNewCustomer();
        BindingGiftCardActivity binding = Robolectric.buildActivity(BindingGiftCardActivity.class).setup().get();
        // The four boxes are joined into the 16-character card code checked at the end.
        text(binding, R.id.edit_text_password_one, "GIFT");
        text(binding, R.id.edit_text_password_two, "2000");
        text(binding, R.id.edit_text_password_three, "0000");
        text(binding, R.id.edit_text_password_four, "0002");
        binding.findViewById(R.id.button_bind_card_now).performClick();
        // The binding screen finishes once the card is accepted, so `isFinishing` marks the step
        // done.
        waitUntil("the SMS step", binding::isFinishing);

        PaymentPasswordConfirmSmsCodeActivity sms = follow(binding, PaymentPasswordConfirmSmsCodeActivity.class);
        assertEquals(PHONE, ((TextView) sms.findViewById(R.id.text_view_telephone_number)).getText().toString());
        sms.findViewById(R.id.button_send_sms_code).performClick();
        waitUntil("the code sent", () -> ShadowToast.getTextOfLatestToast() != null);
        // The code is read from the server's record for this phone once the send toast has shown.
        text(sms, R.id.edit_text_sms_code, server.lastSmsCode(PHONE));
        sms.findViewById(R.id.button_next_step).performClick();
        waitUntil("the code confirmed", sms::isFinishing);

        SetUpPaymentPasswordActivity setUp = follow(sms, SetUpPaymentPasswordActivity.class);
        text(setUp, R.id.edit_text_password, "112233");
        text(setUp, R.id.edit_text_password_confirm, "112233");
        setUp.findViewById(R.id.button_submit).performClick();
        waitUntil("the card bound", setUp::isFinishing);

        assertEquals("礼品卡绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(payPasswordExists());
        List<Voucher> cards = TrtApp.api().getVouchers().getHaveBlance();
        // Exactly one card with a balance, the one entered.
        assertEquals(1, cards.size());
        assertEquals("GIFT200000000002", cards.get(0).getCode());
    }

    @Test
    public void aWrongSmsCodeAndMismatchedEntriesAreRefused() {
        registerNewCustomer();
        PaymentPasswordConfirmSmsCodeActivity sms = Robolectric.buildActivity(PaymentPasswordConfirmSmsCodeActivity.class,
                new Intent().putExtra("card_password", "GIFT200000000002")).setup().get();
        text(sms, R.id.edit_text_sms_code, "123456");
        sms.findViewById(R.id.button_next_step).performClick();
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // The wrong code only shows a toast and keeps the screen open.
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.isFinishing());

        SetUpPaymentPasswordActivity setUp = Robolectric.buildActivity(SetUpPaymentPasswordActivity.class, new Intent()
                .putExtra("sms_code", "123456").putExtra("card_password", "GIFT200000000002")).setup().get();
        text(setUp, R.id.edit_text_password, "112233");
        text(setUp, R.id.edit_text_password_confirm, "112234");
        setUp.findViewById(R.id.button_submit).performClick();
        EditText confirm = setUp.findViewById(R.id.edit_text_password_confirm);
        // Mismatched entries set an error on the confirm field, the screen stays open, and no pay
        // password exists on the server afterwards.
        assertEquals("两次输入的密码不一致", confirm.getError().toString());
        assertFalse(setUp.isFinishing());
        assertFalse(payPasswordExists());
    }

    /** A customer with no payment password, made as RegisterActivity makes one. */
    private static void registerNewCustomer() {
        // The code must be sent first so that `lastSmsCode` has one for this phone when `register`
        // is called.
        TrtApp.api().sendSmsCode(PHONE, SMSType.registry);
        // The account returned by `register` is saved locally through AccountPrefsUtils.
        AccountPrefsUtils.saveAccount(TrtApp.api().register(PHONE, server.lastSmsCode(PHONE), "abc123", "abc123", 1));
    }

    private static boolean payPasswordExists() {
        // Reads false when the response has no pay_password_exist field.
        return JsonUtils.getBoolean(JsonUtils.getJsonObject(TrtApp.api().isPayPasswordExist().getBody()), "pay_password_exist", false);
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
