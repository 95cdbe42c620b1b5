/*
 * Drives MyOrdersActivity under Robolectric against the MallTestCase server. Each test logs in the
 * sample customer, places orders, moves some of them to other statuses with server.setOrderStatus,
 * opens the screen on the all-orders tab and clicks buttons in the rows of the per-status lists.
 * The results are read in three ways: intents queued on the activity's shadow, the latest dialog
 * through ShadowDialog, and order records fetched again through TrtApp.api(). Rows come from
 * firstRow, which waits until a status list has items and has been laid out, then takes the left
 * and right buttons from its first holder.
 */
package com.ralnetix.mall.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.CartActivity;
import com.ralnetix.mall.activities.EvaluateActivity;
import com.ralnetix.mall.activities.LogisticsDetailsActivity;
import com.ralnetix.mall.activities.MyOrdersActivity;
import com.ralnetix.mall.activities.SelectPaymentMethodActivity;
import com.ralnetix.mall.activities.TransactionResultActivity;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.MyOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderListWaitPayFragmentTest extends MallTestCase {

    /** Job 1: each row's buttons — pay, cancel through its dialog, logistics, confirm receipt, evaluate. */
    @Test
    public void rowButtonsPayCancelTrackConfirmAndEvaluate() {
        logInSampleCustomer();
        // There are three orders, one for each part of the test. The first keeps the status
        // placeOrder gives it, and the other two are moved to 19 and 21 so that each part finds
        // its own row.
        String unpaid = placeOrder(101);
        String shipped = placeOrder(102);
        server.setOrderStatus(Long.parseLong(shipped), 19);
        String completed = placeOrder(103);
        server.setOrderStatus(Long.parseLong(completed), 21);
        MyOrdersActivity orders = open();

        View row = firstRow(orders, 17);
        assertEquals("去支付", right(row).getText().toString());
        right(row).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so later looks at the
        // queue no longer see it. The order_id check also ties this row to the first order.
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(SelectPaymentMethodActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getStringExtra("order_id"));
        // The left button opens a dialog, and the cancel goes through when the dialog's right
        // button is clicked.
        left(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        // The row count is awaited first and the server record is read afterwards, so both the
        // screen and the backend must show the cancel, the backend as status 7.
        waitUntil("the cancelled order leaves the unpaid tab", () -> count(orders, 17) == 0);
        assertEquals("7", TrtApp.api().getOrderDetail(Long.parseLong(unpaid)).getOrderStatusId());

        row = firstRow(orders, 19);
        left(row).performClick();
        LogisticsDetailsActivity logistics = follow(orders, LogisticsDetailsActivity.class);
        String mailNo = TrtApp.api().getOrderDetail(Long.parseLong(shipped)).getMailNo();
        // The shown express number must equal the mail number the API reports for this order. The
        // text is awaited rather than read at once.
        waitUntil("the express number", () -> mailNo.equals(text(logistics, R.id.text_view_logistics_detail_express_no_value)));
        assertEquals("确认收货", right(row).getText().toString());
        right(row).performClick();
        // There are two waits in turn: the server must record status 21 before a started activity
        // is looked for. peek is used in the wait so that the intent stays queued for
        // getNextStartedActivity on the next line.
        waitUntil("the receipt confirmed", () -> "21".equals(TrtApp.api().getOrderDetail(Long.parseLong(shipped)).getOrderStatusId()));
        waitUntil("the transaction result", () -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent result = shadowOf(orders).getNextStartedActivity();
        assertEquals(TransactionResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(shipped, ((MyOrder) result.getSerializableExtra("order")).getOrderId());

        // The order confirmed above has also reached status 21 by now. The assertion below still
        // expects the order that was set to 21 at the start in the first row.
        row = firstRow(orders, 21);
        right(row).performClick();
        // peek, unlike getNextStartedActivity, leaves the intent queued for the follow call below.
        Intent evaluate = shadowOf(orders).peekNextStartedActivity();
        assertEquals(completed, ((MyOrder) evaluate.getBundleExtra("bundle").getSerializable("order")).getOrderId());
        EvaluateActivity evaluating = follow(orders, EvaluateActivity.class);
        // The completed order was placed with the single product 103, so the evaluation screen
        // must list exactly one product container.
        assertEquals(1, ((android.view.ViewGroup) evaluating.findViewById(R.id.linear_layout_product_container_in_evaluate)).getChildCount());
    }

    /** Buy again adds each product of the order and counts on from the app's cart count, then opens the cart. */
    @Test
    public void buyAgainAddsTheProductsAndCountsOnFromTheCartCount() {
        logInSampleCustomer();
        String old = placeOrder(101, 102);
        server.setOrderStatus(Long.parseLong(old), 5);
        // The server cart gets product 103, and the app's count is set to 1 to match it. The
        // expected 3 at the end is that 1 plus the two products of the old order.
        TrtApp.api().addCart(103, new HashMap<String, String>(), 1, 0);
        TrtApp.setCartCount(1);
        MyOrdersActivity orders = open();

        // The button is laid out GONE for status 5 (OrdersAdapter); its handler is what is tried here.
        Button buyAgain = right(firstRow(orders, 0));
        assertEquals("再次购买", buyAgain.getText().toString());
        buyAgain.performClick();
        waitUntil("the cart", () -> shadowOf(orders).peekNextStartedActivity() != null);
        assertEquals(CartActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, TrtApp.getCartCount());
        // Opening the cart is also expected to close the orders screen.
        assertTrue(orders.isFinishing());
    }

    /** After paging on, a return to the screen shows the orders from the first page again. */
    @Test
    public void aReturnAfterPagingShowsTheOrdersFromTheFirstPage() {
        logInSampleCustomer();
        // 21 orders is one more than the 20 the first page is expected to hold, so paging adds
        // exactly one row.
        for (int i = 0; i < 21; i++) {
            placeOrder(101);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class)
                .putExtra("showTab", RuntimeEnvironment.getApplication().getString(R.string.all_order));
        // The controller is kept here, unlike in open(), so that the lifecycle can be driven again
        // below.
        ActivityController<MyOrdersActivity> screen = Robolectric.buildActivity(MyOrdersActivity.class, intent).setup();
        RecyclerView list = orderList(screen.get(), 0);
        waitUntil("page 1", () -> list.getAdapter().getItemCount() == 20);
        // A scroll far past the end brings the list's last row into view, which the test relies on
        // to fetch page 2.
        list.scrollBy(0, 100_000);
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == 21);

        // Pausing, stopping, restarting and resuming stand for leaving the screen and coming back.
        // After the tasks have run, the count must fall from 21 back to 20, so the reload replaces
        // the rows rather than adding to them.
        screen.pause().stop().restart().start().resume();
        waitForTasks();
        assertEquals(20, list.getAdapter().getItemCount());
    }

    /**
     * setup() takes the activity through create, start and resume to visible. The controller is
     * then dropped, so callers cannot drive its lifecycle any further.
     */
    private static MyOrdersActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class);
        intent.putExtra("showTab", RuntimeEnvironment.getApplication().getString(R.string.all_order));
        return Robolectric.buildActivity(MyOrdersActivity.class, intent).setup().get();
    }

    /**
     * Reads the item count once, with no waiting, so it suits waitUntil conditions such as the
     * cancel check.
     */
    private static int count(MyOrdersActivity orders, int status) {
        return orderList(orders, status).getAdapter().getItemCount();
    }

    /** The first row of a tab, once its orders have loaded and been laid out. */
    private static View firstRow(MyOrdersActivity orders, int status) {
        RecyclerView list = orderList(orders, status);
        waitUntil("orders of status " + status, () -> list.getAdapter().getItemCount() > 0);
        // Idling the main looper for 100 ms lets queued layout work run. Without it,
        // findViewHolderForAdapterPosition can give null for a row whose data is already in the
        // adapter.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        return holder.itemView;
    }

    /**
     * The cast is unchecked: a row without this id gives null, and a view of another type throws
     * ClassCastException.
     */
    private static Button left(View row) {
        return (Button) row.findViewById(R.id.left_button);
    }

    private static Button right(View row) {
        return (Button) row.findViewById(R.id.right_button);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
