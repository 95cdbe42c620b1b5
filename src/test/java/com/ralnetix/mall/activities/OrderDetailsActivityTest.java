/*
 * Checks the order detail screen for orders placed on the test server and moved to a chosen
 * status, then follows each button to the screen it starts. `open` starts the activity with the
 * order_id extra, and `text` reads a TextView's string. Each test waits for the order to load
 * before reading or clicking. After an action it reads the server's own record back, so the
 * action's effect is proved and not just what the screen shows.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.MyOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailsActivityTest extends MallTestCase {

    /** Job 2: a shipped order's address, products, totals, status, tracking, actions and online service. */
    @Test
    public void showsAShippedOrderAndActsOnIt() {
        logInSampleCustomer();
        String id = placeOrder(101, 102);
        // With status 19 the screen shows tracking steps and the left, middle and right buttons
        // checked below.
        server.setOrderStatus(Long.parseLong(id), 19);
        OrderDetailsActivity details = open(id);
        // The details load asynchronously, so the assertions start only once the tracking text has
        // arrived.
        waitUntil("the first tracking step", () -> text(details, R.id.logistics_status).contains("已收取快件"));

        assertEquals("已发货", text(details, R.id.order_status));
        assertEquals("张三", text(details, R.id.receiver));
        assertEquals("13800000000", text(details, R.id.receiver_telephone));
        assertTrue(text(details, R.id.receiver_address).startsWith("北京市"));
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.linear_layout_product_container)).getChildCount());
        // For this order the total and the amount actually paid are the same string, so nothing is
        // subtracted between them.
        assertEquals("¥228.00", text(details, R.id.text_view_total_price_value));
        assertEquals("¥228.00", text(details, R.id.text_view_total_amount_actually_paid_value));

        details.findViewById(R.id.linear_layout_order_detail_consult).performClick();
        // `getNextStartedActivity` removes the intent it returns, so each follow below sees only
        // the activity that its own click started.
        assertTrue(shadowOf(details).getNextStartedActivity().getStringExtra("url").contains("live800"));
        details.findViewById(R.id.button_order_detail_left).performClick();
        follow(details, ApplyReturnActivity.class);
        details.findViewById(R.id.button_order_detail_middle).performClick();
        LogisticsDetailsActivity logistics = follow(details, LogisticsDetailsActivity.class);
        assertEquals("顺丰速运", text(logistics, R.id.text_view_logistics_detail_company_name));

        assertEquals("确认收货", text(details, R.id.button_order_detail_right));
        details.findViewById(R.id.button_order_detail_right).performClick();
        // Confirming receipt waits on the server first; `peekNextStartedActivity` polls without
        // removing, leaving the intent for `getNextStartedActivity` on the next line.
        waitUntil("the transaction result", () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent result = shadowOf(details).getNextStartedActivity();
        assertEquals(TransactionResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(id, ((MyOrder) result.getSerializableExtra("order")).getOrderId());
        // The server's record has moved from 19 to 21, read back from the server rather than from
        // the screen.
        assertEquals("21", TrtApp.api().getOrderDetail(Long.parseLong(id)).getOrderStatusId());

        // The captured intent is replayed into a real TransactionResultActivity so its evaluate
        // button can be followed.
        TransactionResultActivity received = Robolectric.buildActivity(TransactionResultActivity.class, result).setup().get();
        withText(received.getWindow().getDecorView(), "去评价").performClick();
        EvaluateActivity evaluate = follow(received, EvaluateActivity.class);
        assertEquals(id, evaluate.getIntent().getBundleExtra("bundle").getString("order_id"));
    }

    /** The status decides the actions: unpaid pays or cancels (after its dialog), completed evaluates. */
    @Test
    public void unpaidAndCompletedOrdersOfferTheirOwnActions() {
        logInSampleCustomer();
        String unpaid = placeOrder(101);
        OrderDetailsActivity details = open(unpaid);
        // A freshly placed order has not been moved, so the right button starts payment with the
        // same order_id.
        waitUntil("the order", () -> "待付款".equals(text(details, R.id.order_status)));
        details.findViewById(R.id.button_order_detail_right).performClick();
        assertEquals(unpaid, follow(details, SelectPaymentMethodActivity.class).getIntent().getStringExtra("order_id"));

        OrderDetailsActivity again = open(unpaid);
        waitUntil("the order", () -> "取消订单".equals(text(again, R.id.button_order_detail_middle)));
        again.findViewById(R.id.button_order_detail_middle).performClick();
        // Cancel first opens a dialog, and only its right button, taken from the latest dialog
        // Robolectric recorded, carries out the cancellation.
        TextView cancelAnyway = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right);
        assertEquals("狠心取消", cancelAnyway.getText().toString());
        cancelAnyway.performClick();
        waitUntil("the cart", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(CartActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // After cancelling, the screen moves to the cart and the server holds status 7 for the
        // order.
        assertEquals("7", TrtApp.api().getOrderDetail(Long.parseLong(unpaid)).getOrderStatusId());

        String completed = placeOrder(103);
        // Status 21 is the status the shipped test reaches after confirming receipt; here it turns
        // the right button into evaluate.
        server.setOrderStatus(Long.parseLong(completed), 21);
        OrderDetailsActivity done = open(completed);
        waitUntil("the order", () -> "评价".equals(text(done, R.id.button_order_detail_right)));
        done.findViewById(R.id.button_order_detail_right).performClick();
        EvaluateActivity evaluate = follow(done, EvaluateActivity.class);
        // This path passes the serialized order in the bundle, while the transaction result path
        // checked above passes an order_id string.
        assertEquals(completed, ((MyOrder) evaluate.getIntent().getBundleExtra("bundle").getSerializable("order")).getOrderId());
    }

    private static OrderDetailsActivity open(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("order_id", orderId);
        return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
    }

    /**
     * Casts to TextView, so the id must name a TextView that is present in the activity's layout.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
