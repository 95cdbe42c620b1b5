/*
 * Checks the logistics screen opened the way the order list opens it, with a mail number and type
 * passed in a nested Bundle. One test places an order, moves it through two statuses, reads the
 * order's mail number back and expects the company, number, state and two tracking rows. The other
 * passes a number the server does not know and expects the screen to close with the server's
 * message. The two text overloads read views either from the whole window or from within a single
 * tracking row.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.MyOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogisticsDetailsActivityTest extends MallTestCase {

    /** Job 3: the express company, number, state and tracking steps of a delivered order, newest first. */
    @Test
    public void showsTheCompanyNumberAndTrackingSteps() {
        logInSampleCustomer();
        String id = placeOrder(101);
        // The mail number and its type are read from the order only after both status changes, and
        // the screen is opened with exactly those values.
        server.setOrderStatus(Long.parseLong(id), 19);
        server.setOrderStatus(Long.parseLong(id), 21);
        MyOrder order = TrtApp.api().getOrderDetail(Long.parseLong(id));
        LogisticsDetailsActivity logistics = open(order.getMailNo(), order.getMailNoType());
        ViewGroup steps = (ViewGroup) logistics.findViewById(R.id.linear_layout_logistics_detail_info);
        // The steps arrive asynchronously, so the test waits for exactly two rows before reading
        // any text.
        waitUntil("the tracking steps", () -> steps.getChildCount() == 2);

        assertEquals("顺丰速运", text(logistics, R.id.text_view_logistics_detail_company_name));
        assertEquals(order.getMailNo(), text(logistics, R.id.text_view_logistics_detail_express_no_value));
        assertEquals("已签收", text(logistics, R.id.text_view_logistics_detail_express_status));
        // Row 0 is the signed-for step and row 1 the earlier pickup step, which shows the list
        // runs newest first.
        assertTrue(text(steps.getChildAt(0), R.id.text_view_logistics_info_context).startsWith("已签收"));
        assertTrue(text(steps.getChildAt(1), R.id.text_view_logistics_info_context).contains("已收取快件"));
    }

    /** A number the server does not know: its message is shown and the screen closes. */
    @Test
    public void unknownNumberShowsTheServersMessageAndCloses() {
        logInSampleCustomer();
        LogisticsDetailsActivity logistics = open("SF0000000000", "SF");
        // For an unknown number the screen closes itself, and its toast carries the server's
        // message.
        waitUntil("the screen to close", logistics::isFinishing);
        assertEquals("暂无物流信息", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen as the order list's logistics button does. */
    private static LogisticsDetailsActivity open(String mailNo, String mailNoType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticsDetailsActivity.class);
        // The mail number and its type travel inside a Bundle under the key bundle, next to the
        // fromOrderList flag. These keys mirror what the order list sends.
        intent.putExtra("fromOrderList", true);
        Bundle bundle = new Bundle();
        bundle.putString("mailNo", mailNo);
        bundle.putString("mailNoType", mailNoType);
        intent.putExtra("bundle", bundle);
        return Robolectric.buildActivity(LogisticsDetailsActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        // Searches the whole window, so views outside the content layout are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(android.view.View view, int id) {
        // Also called on a single tracking row, where the id lookup stays inside that row.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
