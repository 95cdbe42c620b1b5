/*
 * Drives the my-orders screen against the `server` inherited from MallTestCase. It logs in, places
 * 21 orders and moves one of them to status 18. Then it opens the screen at the tab named by the
 * showTab extra and waits for each status list to fill from the server. `open` starts the activity
 * from that extra, and `adapter` reaches a status list's adapter through `orderList`, so every
 * check reads what the screen itself has loaded.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.adapters.OrdersAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyOrdersActivityTest extends MallTestCase {

    /** Job 1: the Mine tab's "showTab" picks the tab; each tab lists its status; the list pages on scrolling. */
    @Test
    public void opensTheMineTabsTabAndPagesTheOrdersOfEachStatus() {
        logInSampleCustomer();
        String paid = null;
        // 21 orders is one more than the 20 the first page of a list holds, so the all-orders list
        // needs a second page; paid keeps the id of the last order placed.
        for (int i = 0; i < 21; i++) {
            paid = placeOrder(101);
        }
        // Only this order leaves the starting status, which is why the status 17 list waits for
        // the other 20 and the status 19 list for none.
        server.setOrderStatus(Long.parseLong(paid), 18);

        MyOrdersActivity orders = open(RuntimeEnvironment.getApplication().getString(R.string.wait_send));
        // The wait_send tab string selects the pager page at index 2.
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.orders_images_pager)).getCurrentItem());

        OrdersAdapter toSend = adapter(orders, 18);
        waitUntil("the paid order", () -> toSend.getItemCount() == 1);
        assertEquals(paid, toSend.getItem(0).getOrderId());
        waitUntil("the unpaid orders", () -> adapter(orders, 17).getItemCount() == 20);
        waitUntil("none shipped", () -> adapter(orders, 19).getItemCount() == 0);

        OrdersAdapter all = adapter(orders, 0);
        waitUntil("page 1 of all", () -> all.getItemCount() == 20);
        // Advances the main looper's clock by 100 ms before scrolling, after the first page has
        // arrived.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        orderList(orders, 0).scrollBy(0, 10_000);
        waitUntil("page 2 of all", () -> all.getItemCount() == 21);
        // The item past the first page of 20 is the order with id 100001.
        assertEquals("100001", all.getItem(20).getOrderId());
    }

    private static MyOrdersActivity open(String showTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class);
        intent.putExtra("showTab", showTab);
        return Robolectric.buildActivity(MyOrdersActivity.class, intent).setup().get();
    }

    private static OrdersAdapter adapter(MyOrdersActivity orders, int status) {
        return (OrdersAdapter) orderList(orders, status).getAdapter();
    }
}
