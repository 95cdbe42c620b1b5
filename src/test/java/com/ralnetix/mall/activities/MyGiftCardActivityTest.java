/*
 * Tests the gift-card screen in its two uses. From the Mine tab it lists cards by whether they
 * still have a balance, and leads to binding a new card. From order confirmation it lets a card be
 * chosen and shows the split in a ConfirmVoucherDialog. On the right pay password it returns the
 * amount used and the password as its result. The order-side tests first put product 109 in the
 * cart. They then compare the cart's voucher total for warehouse 1, read through
 * voucherTotalOfWarehouse1, against the outcome.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.ConfirmVoucherDialog;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyGiftCardActivityTest extends MallTestCase {

    @Test
    public void listsCardsWithAndWithoutBalanceAndBindsANewCard() {
        logInSampleCustomer();
        // The controller is kept so that the screen can be paused and resumed later; the test
        // relies on that to see the newly bound card.
        ActivityController<MyGiftCardActivity> controller = Robolectric.buildActivity(MyGiftCardActivity.class,
                new Intent().putExtra("origin", "mine")).setup();
        MyGiftCardActivity cards = controller.get();
        waitUntil("the cards", () -> balances(cards, R.id.linear_layout_voucher_have_balance_container).size() == 1);
        // Balances are shown as 余额：¥ with two decimals, and a card with nothing left goes to the
        // no-balance container.
        assertEquals("[余额：¥300.00]", balances(cards, R.id.linear_layout_voucher_have_balance_container).toString());
        assertEquals("[余额：¥0.00]", balances(cards, R.id.linear_layout_voucher_no_balance_container).toString());
        // The select bar belongs to the order flow and stays hidden when the screen is opened from
        // Mine.
        assertEquals(View.GONE, cards.findViewById(R.id.linear_layout_select_gift_card).getVisibility());

        ((LinearLayout) cards.findViewById(R.id.linear_layout_binding_new_card)).getChildAt(0).performClick();
        BindingGiftCardActivity binding = follow(cards, BindingGiftCardActivity.class);
        // The card code is entered as four segments, one per field.
        enterCode(binding, "GIFT", "1000", "0000", "0001");
        binding.findViewById(R.id.button_bind_card_now).performClick();
        waitUntil("the card bound", binding::isFinishing);
        assertEquals("礼品卡绑定成功", ShadowToast.getTextOfLatestToast());

        // Binding happens in another activity, so this screen is paused and resumed to list the
        // cards again. The new ¥100 card brings the with-balance count from 1 to 2.
        controller.pause().resume();
        waitUntil("the new card listed", () -> balances(cards, R.id.linear_layout_voucher_have_balance_container).size() == 2);
        assertTrue(balances(cards, R.id.linear_layout_voucher_have_balance_container).contains("余额：¥100.00"));
    }

    @Test
    public void theChosenBalanceIsUsedOnTheOrderWithThePayPassword() {
        logInSampleCustomer();
        TrtApp.api().addCart(109, null, 1, 0);
        MyGiftCardActivity cards = openToSelect();
        ConfirmVoucherDialog dialog = chooseTheCardAndConfirm(cards);
        // Worked split: the order is ¥699 and the chosen card holds ¥300, so ¥300 can be used and
        // 699 − 300 = ¥399 remains to pay.
        assertEquals("1", text(dialog, R.id.text_view_select_gift_card_number));
        assertEquals("¥300.00", text(dialog, R.id.text_view_gift_card_can_use));
        assertEquals("¥399.00", text(dialog, R.id.text_view_remain_need_to_pay));

        ((EditText) dialog.findViewById(R.id.edit_text_password)).setText("654321");
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        // The screen finishes only after the server has accepted the password and applied the
        // card.
        waitUntil("the result", cards::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        // vouchers_used is a float, so it is compared within 0.001.
        assertEquals(300f, shadowOf(cards).getResultIntent().getFloatExtra("vouchers_used", 0f), 0.001f);
        assertEquals("654321", shadowOf(cards).getResultIntent().getStringExtra("pay_password"));
        // The cart's voucher total for warehouse 1 now equals the card's 300.
        assertEquals(300.0, voucherTotalOfWarehouse1(), 0.001);
    }

    @Test
    public void aWrongPayPasswordIsRefusedWithTheServersMessage() {
        logInSampleCustomer();
        TrtApp.api().addCart(109, null, 1, 0);
        MyGiftCardActivity cards = openToSelect();
        ConfirmVoucherDialog dialog = chooseTheCardAndConfirm(cards);

        ((EditText) dialog.findViewById(R.id.edit_text_password)).setText("111111");
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // After a refused password the screen stays open and no voucher is applied, so the cart
        // total reads 0.
        assertFalse(cards.isFinishing());
        assertEquals(0.0, voucherTotalOfWarehouse1(), 0.001);
    }

    /** As the order's confirmation would: warehouse 1, an order of ¥699, no minimum payment, no card used yet. */
    private static MyGiftCardActivity openToSelect() {
        // The extras mirror an order confirmation: warehouse 1, a price of 699, a min_pay_amount
        // of 0, and an empty selectVouchers list so that no card starts out selected.
        MyGiftCardActivity cards = Robolectric.buildActivity(MyGiftCardActivity.class, new Intent()
                .putExtra("origin", "order_confirm").putExtra("warehouse_id", 1L).putExtra("warehouse_name", "宁波保税仓")
                .putExtra("price", 699f).putExtra("min_pay_amount", 0f).putExtra("selectVouchers", new ArrayList<String>()))
                .setup().get();
        waitUntil("the cards", () -> balances(cards, R.id.linear_layout_voucher_have_balance_container).size() == 1);
        // The select bar is shown only in this order mode.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.linear_layout_select_gift_card).getVisibility());
        return cards;
    }

    private static ConfirmVoucherDialog chooseTheCardAndConfirm(MyGiftCardActivity cards) {
        LinearLayout have = cards.findViewById(R.id.linear_layout_voucher_have_balance_container);
        ((CheckBox) have.getChildAt(0).findViewById(R.id.checkbox)).performClick();
        ((LinearLayout) cards.findViewById(R.id.linear_layout_select_gift_card)).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ConfirmVoucherDialog) dialog;
    }

    private static void enterCode(BindingGiftCardActivity binding, String... segments) {
        // segments needs at least four entries, filled into the fields in order; any extra entries
        // are ignored.
        int[] fields = {R.id.edit_text_password_one, R.id.edit_text_password_two, R.id.edit_text_password_three, R.id.edit_text_password_four};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) binding.findViewById(fields[i])).setText(segments[i]);
        }
    }

    private static ArrayList<String> balances(Activity activity, int container) {
        LinearLayout list = activity.findViewById(container);
        ArrayList<String> balances = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must hold a text_view_voucher_balance, and the balances are returned in row
            // order.
            balances.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_voucher_balance)).getText().toString());
        }
        return balances;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static double voucherTotalOfWarehouse1() {
        JsonObject root = JsonUtils.getJsonObject(TrtApp.api().getCarts().getBody());
        // Walks each cart in the data array, skipping all but warehouse_id 1, and returns the
        // price of the first total whose code is voucher.
        for (JsonElement cart : root.getAsJsonArray("data")) {
            if (cart.getAsJsonObject().get("warehouse_id").getAsLong() != 1) continue;
            for (JsonElement total : cart.getAsJsonObject().getAsJsonArray("totals")) {
                if ("voucher".equals(total.getAsJsonObject().get("code").getAsString())) {
                    return total.getAsJsonObject().get("price").getAsDouble();
                }
            }
        }
        // Returns 0 when warehouse 1 has no voucher total, which the refused-password test reads
        // as no card applied.
        return 0;
    }
}
