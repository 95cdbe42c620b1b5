/*
 * Tests the gift card binding form. A code with an empty segment is refused on that field itself,
 * with no toast. A code already bound is refused with the server's message, and the screen stays
 * open.
 */
package com.ralnetix.mall.activities;

import android.widget.EditText;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class BindingGiftCardActivityTest extends MallTestCase {

    /**
     * The code is typed in four segments, and a required-field error lands on the one left empty.
     */
    @Test
    public void anEmptySegmentOrACardAlreadyBoundIsRefused() {
        logInSampleCustomer();
        BindingGiftCardActivity binding = Robolectric.buildActivity(BindingGiftCardActivity.class).setup().get();

        enterCode(binding, "GIFT", "", "0000", "0001");
        binding.findViewById(R.id.button_bind_card_now).performClick();
        assertEquals(binding.getString(R.string.error_field_required), field(binding, R.id.edit_text_password_two).getError().toString());
        // No toast means the empty segment was caught before the server was asked.
        assertNull(ShadowToast.getTextOfLatestToast());

        enterCode(binding, "GIFT", "3000", "0000", "0004");
        binding.findViewById(R.id.button_bind_card_now).performClick();
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该礼品卡已绑定到您的账号", ShadowToast.getTextOfLatestToast());
        assertFalse(binding.isFinishing());
        // The server still lists one voucher with balance after the refusal.
        assertEquals(1, TrtApp.api().getVouchers().getHaveBlance().size());
    }

    /**
     * Needs at least four segments, one per field, in field order.
     */
    private static void enterCode(BindingGiftCardActivity binding, String... segments) {
        int[] fields = {R.id.edit_text_password_one, R.id.edit_text_password_two, R.id.edit_text_password_three, R.id.edit_text_password_four};
        for (int i = 0; i < fields.length; i++) {
            field(binding, fields[i]).setText(segments[i]);
        }
    }

    private static EditText field(BindingGiftCardActivity binding, int id) {
        return binding.findViewById(id);
    }
}
