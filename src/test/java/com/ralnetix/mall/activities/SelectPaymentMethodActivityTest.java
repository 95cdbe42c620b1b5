/*
 * Drives the payment flow with a real order built on the test server. `openFromSubmitResult` logs
 * in, fills the cart, applies a coupon and posts address and shipping. It then confirms the order
 * and follows the submit result screen's pay button to payment selection. `choose` ticks a method
 * row and waits for the confirmation toast, and `payAndWait` clicks settle and waits for the
 * progress dialog to close. `PayTask.answerPaidForTest` switches the payment answer, and the tests
 * that set it put it back to false in a finally block.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.SummitOrderResult;
import com.ralnetix.mall.utils.AlipayResult;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Paying a submitted order: SubmitOrderResultActivity → SelectPaymentMethodActivity → PayTask stand-in. */
public class SelectPaymentMethodActivityTest extends MallTestCase {

    @Test
    public void chosenMethodIsPostedAndAnUnpaidAlipayAnswerKeepsTheScreen() {
        SelectPaymentMethodActivity pay = openFromSubmitResult();
        // The total is shown at once, before the methods load, taken from the order passed in.
        assertEquals("¥1016.12", text(pay, R.id.text_view_paymemt_method_total_price));
        ListView methods = pay.findViewById(R.id.list_view_payment_method);
        waitUntil("the methods", () -> methods.getChildCount() == 3);
        // `texts` joins every text in the rows with " | ", giving a name and a hint for each of
        // the three methods.
        assertEquals("支付宝 | 推荐已安装支付宝的用户使用 | 微信支付 | 推荐已安装微信的用户使用 | 银联支付 | 支持储蓄卡、信用卡支付 | ", texts(methods));

        pay.findViewById(R.id.text_view_paymemt_method_settlement).performClick();
        // Settling with no method chosen only shows a toast.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        choose(pay, 0);
        // The choice is checked on the server: payment for order 100001 reports alipay_direct as
        // its method code.
        assertEquals("alipay_direct", JsonUtils.getString(JsonUtils.getJSONObject(
                JsonUtils.getJsonObject(TrtApp.api().payment("100001").getBody()), "data"), "payment_method_code", null));

        payAndWait(pay);
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        // With the unpaid answer, the screen stays open, starts nothing, and the order keeps
        // status 17, the status a newly placed order has.
        assertEquals("17", TrtApp.api().getOrderDetail(100001).getOrderStatusId());
    }

    @Test
    public void paidAlipayOpensPaymentResultWithTheOrdersAmount() {
        SelectPaymentMethodActivity pay = openFromSubmitResult();
        ListView methods = pay.findViewById(R.id.list_view_payment_method);
        waitUntil("the methods", () -> methods.getChildCount() == 3);
        choose(pay, 0);
        PayTask.answerPaidForTest(true);
        // The reset sits in finally so that a failing wait cannot leave the paid answer on for
        // later tests.
        try {
            payAndWait(pay);
        } finally {
            PayTask.answerPaidForTest(false);
        }
        PaymentResultActivity result = follow(pay, PaymentResultActivity.class);
        assertEquals("支付成功", text(result, R.id.payment_result));
        // The result screen repeats the order's total and shows the order number as the trade
        // number.
        assertEquals("¥1016.12", text(result, R.id.payment_price));
        assertEquals("100001", text(result, R.id.order_number));
        assertEquals("100001", text(result, R.id.out_trade_no));
    }

    /** A failed payment's result screen, opened with no payment parameters: a paid retry shows the retry's trade number. */
    @Test
    public void paidRetryFromAFailedPaymentShowsItsTradeNumber() {
        SelectPaymentMethodActivity pay = openFromSubmitResult();
        ListView methods = pay.findViewById(R.id.list_view_payment_method);
        waitUntil("the methods", () -> methods.getChildCount() == 3);
        choose(pay, 0);
        // A result screen opened directly with this result status and no payment parameters shows
        // failure.
        Intent failed = new Intent(pay, PaymentResultActivity.class).putExtra("order", pay.getIntent().getSerializableExtra("order"))
                .putExtra("alipay_result", new AlipayResult("resultStatus={6001};memo={};result={}"));
        PaymentResultActivity result = Robolectric.buildActivity(PaymentResultActivity.class, failed).setup().get();
        assertEquals("支付失败", text(result, R.id.payment_result));
        PayTask.answerPaidForTest(true);
        try {
            // The retry pays again through PayTask, so the trade number shown comes from the
            // retry.
            result.findViewById(R.id.payment_again).performClick();
            waitUntil("the paid retry", () -> "支付成功".equals(text(result, R.id.payment_result)));
        } finally {
            PayTask.answerPaidForTest(false);
        }
        assertEquals("100001", text(result, R.id.out_trade_no));
    }

    /** Orders the cart's ¥1016.12 (NEW10 applied) as ConfirmOrderActivity does and follows the result screen's pay button. */
    private static SelectPaymentMethodActivity openFromSubmitResult() {
        logInSampleCustomer();
        // Builds the server state in order (cart items, coupon, address, shipping method) before
        // `postConfirm` turns the cart into an order.
        TrtApp.api().addCart(109, new HashMap<String, String>(), 1, 0);
        TrtApp.api().addCart(101, new HashMap<String, String>(), 2, 0);
        TrtApp.api().addCoupon(1, "NEW10");
        TrtApp.api().postShippingAddress(1);
        TrtApp.api().postShippingMethod("flat.flat");
        // The data object from `postConfirm` is deserialized into the same MyOrder type that the
        // screens pass along.
        MyOrder order = TrtApp.json().deserialize(JsonUtils.getJSONObject(
                JsonUtils.getJsonObject(TrtApp.api().postConfirm(1).getBody()), "data"), MyOrder.class);
        SummitOrderResult summitResult = new SummitOrderResult();
        // Only the success flag is set on the submit result.
        summitResult.setSuccess(true);
        Intent intent = new Intent(TrtApp.context(), SubmitOrderResultActivity.class)
                .putExtra("order", order).putExtra("summit_result", summitResult);
        SubmitOrderResultActivity submitted = Robolectric.buildActivity(SubmitOrderResultActivity.class, intent).setup().get();
        submitted.findViewById(R.id.button_goto_payment).performClick();
        return follow(submitted, SelectPaymentMethodActivity.class);
    }

    private static void choose(SelectPaymentMethodActivity pay, int position) {
        ListView methods = pay.findViewById(R.id.list_view_payment_method);
        ((CheckBox) methods.getChildAt(position).findViewById(R.id.checkbox_payment_method)).setChecked(true);
        // The toast appears after the method is posted, so waiting for it orders any later payment
        // call after the post.
        waitUntil("the method posted", () -> "支付方式设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps pay and waits until the settlement task has closed its progress dialog. */
    private static void payAndWait(SelectPaymentMethodActivity pay) {
        pay.findViewById(R.id.text_view_paymemt_method_settlement).performClick();
        // Requiring both a ProgressDialog and a hidden one means the wait ends only once the
        // settlement's own dialog is dismissed.
        waitUntil("the payment", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
