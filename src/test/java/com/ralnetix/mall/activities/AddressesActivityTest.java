/*
 * Tests of the address list in its two roles, chosen by the "origin" extra. From the Mine tab it
 * lists, edits, adds and deletes the sample customer's two addresses; from order confirmation a
 * tapped row is returned as the result. Each test logs in and opens the list with open(), which
 * waits for both rows, then reads row views from the adapter or the intents the list started.
 * After a delete, the server is queried directly.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.ShippingAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressesActivityTest extends MallTestCase {

    /** From the Mine tab: the customer's addresses, edit and add screens, and delete from the long-press menu. */
    @Test
    public void addressBookListsEditsAddsAndDeletes() {
        logInSampleCustomer();
        AddressesActivity list = open("mine");
        ListView rows = list.findViewById(R.id.listview);
        assertEquals("收货人：张三", row(rows, 0, R.id.receiver));
        assertEquals("收货地址：北京市科技园路1号", row(rows, 0, R.id.address));
        // Only the first address, 张三's, carries the default label.
        assertEquals(View.VISIBLE, rowView(rows, 0).findViewById(R.id.textview_address_list_item_default_address).getVisibility());
        assertEquals("13900000000", row(rows, 1, R.id.phone_number));
        assertEquals(View.GONE, rowView(rows, 1).findViewById(R.id.textview_address_list_item_default_address).getVisibility());

        // In the Mine role a tap starts the edit screen for a result, passing the edit flag and
        // the tapped address.
        shadowOf(rows).performItemClick(1);
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AddAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("edit", false));
        assertEquals("李四", ((ShippingAddress) edit.getSerializableExtra("address")).getFullname());

        // The add button is found by its text among the focusable views.
        tap(list, R.string.add_address);
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());

        // The long press on row 1 must come first: it selects 李四's row, which the delete item then
        // removes, leaving 张三.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        list.onContextItemSelected(new RoboMenuItem(R.id.action_delete));
        // The list reloads from the server after the delete, so the test waits for a single row.
        waitUntil("the reloaded list", () -> rows.getAdapter().getCount() == 1);
        assertEquals("收货人：张三", row(rows, 0, R.id.receiver));
        assertEquals(1, addressesOnServer());
    }

    /** Chosen from the order confirmation: the tapped address goes back to it. */
    @Test
    public void addressChosenForAnOrderIsReturned() {
        logInSampleCustomer();
        AddressesActivity list = open("confirmOrder");
        // Row 1 is 李四, address id 2; in this role the list finishes with it as the "address" extra
        // instead of opening the edit screen.
        shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        ShippingAddress chosen = (ShippingAddress) shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertEquals(2, chosen.getId());
        assertEquals("李四", chosen.getFullname());
    }

    private static AddressesActivity open(String origin) {
        Intent intent = new Intent(TrtApp.context(), AddressesActivity.class).putExtra("origin", origin);
        AddressesActivity list = Robolectric.buildActivity(AddressesActivity.class, intent).setup().get();
        waitUntil("the addresses", () -> ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount() == 2);
        return list;
    }

    /**
     * A fresh row view from the adapter, built with no recycled view.
     */
    private static View rowView(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String row(ListView rows, int position, int id) {
        return ((TextView) rowView(rows, position).findViewById(id)).getText().toString();
    }

    /**
     * Counts the addresses in the "data" array of the server's list reply.
     */
    private static int addressesOnServer() {
        return TrtApp.json().deserialize(com.ralnetix.mall.utils.JsonUtils.getJsonObject(
                TrtApp.api().getAccountAddresses().getBody()).getAsJsonArray("data"), ShippingAddress[].class).length;
    }

    /**
     * Walks the focusable views in forward order and clicks the first TextView whose text equals
     * the string; if none matches, the test fails naming that text.
     */
    private static void tap(Activity activity, int text) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        for (View view : content.getFocusables(View.FOCUS_FORWARD)) {
            if (view instanceof TextView && activity.getString(text).contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + activity.getString(text));
    }
}
