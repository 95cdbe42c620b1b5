/*
 * Robolectric tests of the address form: each logs in the sample customer, builds the screens,
 * drives their views by clicks, text and focus, and checks what the screens show and what the
 * server holds. The area is picked in a dialog of three wheels (province, city and region), and
 * the lower wheels change only after the one above them moves, so the tests wait on the text of
 * each wheel's middle child. Addresses are also created and read straight through TrtApp.api(), to
 * set up the edit case and to check saves and deletes.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.ShippingAddress;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralnetix.com.spinnerwheel.AbstractWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddAddressActivityTest extends MallTestCase {

    /** From the address book: fields, the three wheels loaded level by level, save; the new address is listed. */
    @Test
    public void newAddressWithTheAreaWheelsComesBackInTheList() {
        logInSampleCustomer();
        // The "mine" origin opens the list for managing addresses; with "confirmOrder" a tapped
        // row is returned instead.
        Intent intent = new Intent(TrtApp.context(), AddressesActivity.class).putExtra("origin", "mine");
        AddressesActivity list = Robolectric.buildActivity(AddressesActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // The sample customer starts with two addresses, which the list loads in the background,
        // so a count of two means loading is done.
        waitUntil("the addresses", () -> rows.getAdapter().getCount() == 2);
        // Calls the add handler directly with no view; follow then opens the AddAddressActivity it
        // started.
        list.onAddAddressClick(null);
        AddAddressActivity add = follow(list, AddAddressActivity.class);

        // The wheels open on Beijing, and 东城区 in the region wheel shows that both lower wheels
        // have loaded.
        View wheels = openArea(add);
        waitUntil("Beijing's regions", () -> "东城区".equals(current(wheels, R.id.region)));
        // Index 2 of the province wheel is 广东省; moving it reloads the city wheel at 广州市 and the
        // region wheel at 天河区.
        wheel(wheels, R.id.province).setCurrentItem(2);
        waitUntil("Guangdong's cities", () -> "广州市".equals(current(wheels, R.id.city)) && "天河区".equals(current(wheels, R.id.region)));
        // City index 1 is 深圳市, whose first region is 南山区; region index 1 then picks 福田区.
        wheel(wheels, R.id.city).setCurrentItem(1);
        waitUntil("Shenzhen's regions", () -> "南山区".equals(current(wheels, R.id.region)));
        wheel(wheels, R.id.region).setCurrentItem(1);
        // Lets the last load finish so the done button reads the settled selection.
        waitForTasks();
        wheels.findViewById(R.id.btn_done).performClick();
        // The area row joins province, city and region with no separator.
        assertEquals("广东省深圳市福田区", ((TextView) add.findViewById(R.id.area)).getText().toString());

        fill(add, "王五", "深南大道1000号", "13700000000", "518000");
        // Save is enabled here, with the four fields filled and the area picked.
        assertTrue(add.findViewById(R.id.save_btn).isEnabled());
        add.findViewById(R.id.save_btn).performClick();
        // The save goes to the server, and the screen finishing marks its reply.
        waitUntil("the save", add::isFinishing);
        assertEquals(add.getString(R.string.tip_add_address_success), ShadowToast.getTextOfLatestToast());
        // Robolectric does not carry results between activities, so the add screen's result code
        // is handed back to the list with the request it started; the list then reloads.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), null);
        waitUntil("the new address in the list", () -> rows.getAdapter().getCount() == 3);
        // The new address is the third row, at index 2.
        View added = rows.getAdapter().getView(2, null, rows);
        assertEquals("收货人：王五", ((TextView) added.findViewById(R.id.receiver)).getText().toString());
        // The row shows only the city and the street, without the province or region.
        assertEquals("收货地址：深圳市深南大道1000号", ((TextView) added.findViewById(R.id.address)).getText().toString());
    }

    /** Edit: the area shows in the picked order, the wheels start at it, changes are saved; delete asks first. */
    @Test
    public void editedAddressIsSavedAndDeleteAsksFirst() {
        logInSampleCustomer();
        // Creates the address on the server with the ids that the edit screen shows as 广东省深圳市福田区,
        // and gets it back with its server id.
        ShippingAddress address = serverAddress("{\"fullname\":\"王五\",\"shipping_telephone\":\"13700000000\",\"address\":\"深南大道1000号\","
                + "\"postcode\":\"518000\",\"zone_id\":3,\"city_id\":\"302\",\"region_id\":3004}");
        AddAddressActivity edit = openEdit(address);
        assertEquals("广东省深圳市福田区", ((TextView) edit.findViewById(R.id.area)).getText().toString());

        View wheels = openArea(edit);
        // The wheels open on the address's own area, not on the first province.
        waitUntil("the address's area", () -> "广东省".equals(current(wheels, R.id.province))
                && "深圳市".equals(current(wheels, R.id.city)) && "福田区".equals(current(wheels, R.id.region)));
        // Region index 0 under 深圳市 is 南山区.
        wheel(wheels, R.id.region).setCurrentItem(0);
        waitForTasks();
        wheels.findViewById(R.id.btn_done).performClick();
        assertEquals("广东省深圳市南山区", ((TextView) edit.findViewById(R.id.area)).getText().toString());
        ((EditText) edit.findViewById(R.id.receiver)).setText("王六");
        edit.findViewById(R.id.save_btn).performClick();
        waitUntil("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(edit.getString(R.string.tip_edit_address_success), ShadowToast.getTextOfLatestToast());
        // Reads the address back from the server by id to check the saved name and region.
        ShippingAddress saved = addressOnServer(address.getId());
        assertEquals("王六", saved.getFullname());
        assertEquals("南山区", saved.getRegion());

        // Reopens the edit screen with the saved copy, which carries the new area.
        AddAddressActivity again = openEdit(saved);
        again.findViewById(R.id.text_view_delete_address).performClick();
        // The left dialog button dismisses the dialog without finishing the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
        assertFalse(again.isFinishing());
        again.findViewById(R.id.text_view_delete_address).performClick();
        // The right button confirms: the screen finishes with RESULT_OK and the server no longer
        // returns the address.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        waitUntil("the delete", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(null, addressOnServer(address.getId()));
    }

    /** Too short or missing fields show the code's tips and keep saving off; a phone the server refuses shows its message. */
    @Test
    public void wrongFieldsAreRefused() {
        logInSampleCustomer();
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // A one-character name, a short street, no phone and a four-digit postcode.
        fill(add, "王", "深南", "", "5180");
        // Tips appear as fields lose focus, so the form is walked through before anything is
        // checked.
        visitFields(add);
        assertEquals(View.VISIBLE, add.findViewById(R.id.tip_address).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.tip_postcode).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.tip_receiver).getVisibility());
        assertFalse(add.findViewById(R.id.save_btn).isEnabled());

        // A 170 number with eleven digits passes the phone check, and refilling with good values
        // hides the earlier tips.
        fill(add, "王五", "深南大道1000号", "17051234567", "518000");
        visitFields(add);
        assertEquals("an eleven-digit 170 number is right", View.GONE, add.findViewById(R.id.tip_telephone).getVisibility());
        // A two-digit phone shows only its own tip.
        fill(add, "王五", "深南大道1000号", "12", "518000");
        visitFields(add);
        assertEquals(View.VISIBLE, add.findViewById(R.id.tip_telephone).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.tip_postcode).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.tip_receiver).getVisibility());
        // With no area picked, save stays disabled.
        assertFalse("no area yet", add.findViewById(R.id.save_btn).isEnabled());

        // Keeping the first province's area is enough: done sets it, and save turns on even with
        // the two-digit phone still in its field.
        View wheels = openArea(add);
        waitUntil("Beijing's regions", () -> "东城区".equals(current(wheels, R.id.region)));
        waitForTasks();
        wheels.findViewById(R.id.btn_done).performClick();
        assertTrue(add.findViewById(R.id.save_btn).isEnabled());
        add.findViewById(R.id.save_btn).performClick();
        // The server refuses that phone, its message shows as a toast, and the form stays open.
        waitUntil("the refusal", () -> "请填写正确的联系电话".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    /**
     * Edit mode is chosen by the "edit" extra, and the address is passed as a serializable extra.
     */
    private static AddAddressActivity openEdit(ShippingAddress address) {
        Intent intent = new Intent(TrtApp.context(), AddAddressActivity.class)
                .putExtra("address", address).putExtra("edit", true);
        return Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
    }

    /** Taps the area row and returns the wheels' dialog view. */
    private static View openArea(AddAddressActivity activity) {
        activity.findViewById(R.id.area).performClick();
        // DialogFragment.show only commits the transaction; executing it now makes the fragment
        // findable by its tag.
        activity.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_choice_city")).getView();
    }

    private static AbstractWheel wheel(View wheels, int id) {
        return (AbstractWheel) wheels.findViewById(id);
    }

    /** The text in the middle of a wheel, its current item. */
    private static String current(View wheels, int id) {
        // A wheel shows a window of items with the current one in the middle: with five children,
        // child 2. Before any data arrives it has no children and gives null, so the waits keep
        // polling.
        AbstractWheel wheel = wheel(wheels, id);
        return wheel.getChildCount() == 0 ? null
                : ((TextView) wheel.getChildAt(wheel.getChildCount() / 2)).getText().toString();
    }

    private static void fill(AddAddressActivity activity, String receiver, String street, String phone, String postcode) {
        ((EditText) activity.findViewById(R.id.receiver)).setText(receiver);
        ((EditText) activity.findViewById(R.id.address)).setText(street);
        ((EditText) activity.findViewById(R.id.telephone)).setText(phone);
        ((EditText) activity.findViewById(R.id.postcode)).setText(postcode);
    }

    /** Moves the focus through every field, as a user filling the form does; each field is checked as it is left. */
    private static void visitFields(AddAddressActivity activity) {
        // Receiver comes again at the end so that the postcode field also loses focus and is
        // checked.
        for (int id : new int[]{R.id.receiver, R.id.address, R.id.telephone, R.id.postcode, R.id.receiver}) {
            activity.findViewById(id).requestFocus();
        }
    }

    /**
     * The JSON is read into a ShippingAddress and posted; the reply's "data" object is the stored
     * address, carrying the id the server gave it.
     */
    private static ShippingAddress serverAddress(String json) {
        ShippingAddress address = TrtApp.json().deserialize(json, ShippingAddress.class);
        String body = TrtApp.api().addAccountAddress(address).getBody();
        return TrtApp.json().deserialize(JsonUtils.getJSONObject(JsonUtils.getJsonObject(body), "data"), ShippingAddress.class);
    }

    /**
     * Lists the customer's addresses and searches them by id; null means the server no longer has
     * the address, which the delete check relies on.
     */
    private static ShippingAddress addressOnServer(long id) {
        String body = TrtApp.api().getAccountAddresses().getBody();
        for (ShippingAddress a : TrtApp.json().deserialize(JsonUtils.getJsonObject(body).getAsJsonArray("data"), ShippingAddress[].class)) {
            if (a.getId() == id) {
                return a;
            }
        }
        return null;
    }
}
