/*
 * Checks the Mine tab of HomeActivity for a logged-in user with two orders placed through the API.
 * It covers the phone number as user name, the order-count badges from the server, each entry
 * row's target screen, the hotline dialog and logout. Order states are changed on the server
 * between screens, and the activity is cycled from pause to resume so the tab must reload its
 * counts when it comes back. placeOrder builds each order from cart, address and confirm calls,
 * and success reads the success flag of any API answer.
 */
package com.ralnetix.mall.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.AboutUsActivity;
import com.ralnetix.mall.activities.AddressesActivity;
import com.ralnetix.mall.activities.HomeActivity;
import com.ralnetix.mall.activities.LoginActivity;
import com.ralnetix.mall.activities.MyCouponsActivity;
import com.ralnetix.mall.activities.MyOrdersActivity;
import com.ralnetix.mall.activities.SettingActivity;
import com.ralnetix.mall.activities.WebViewActivity;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends MallTestCase {

    /** The Mine tab: the user's phone, order badges from the server, its entries, the hotline dialog and logout. */
    @Test
    public void mineTabShowsTheUserAndOrderCountsOpensItsEntriesAndLogsOut() {
        logInSampleCustomer();
        String first = placeOrder();
        String second = placeOrder();
        // After this change the badges must read 1 to pay and 1 to send.
        server.setOrderStatus(Long.parseLong(first), 18);

        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        shadowOf(getMainLooper()).idle();
        TextView pay = home.findViewById(R.id.text_view_mine_count_wait_pay);
        TextView send = home.findViewById(R.id.text_view_mine_count_wait_send);
        // The wait ends when both badges are visible, the state the count request leaves them in.
        waitUntil("the order counts", () -> pay.getVisibility() == View.VISIBLE && send.getVisibility() == View.VISIBLE);
        assertEquals("13800000000", text(home, R.id.mine_text_view_user_name));
        assertEquals("1", pay.getText().toString());
        assertEquals("1", send.getText().toString());
        // A zero count hides its badge rather than showing 0.
        assertEquals(View.GONE, home.findViewById(R.id.text_view_mine_count_wait_get).getVisibility());

        // The user leaves for another screen, where the unpaid order is paid, and comes back:
        // its badge goes, the paid count grows.
        server.setOrderStatus(Long.parseLong(second), 18);
        // Stop and restart are how coming back from another screen looks to the activity, and the
        // tab must fetch the counts again.
        screen.pause().stop().restart().start().resume();
        waitUntil("the new counts", () -> "2".contentEquals(send.getText()));
        // The unpaid count is now 0, so its badge is hidden.
        assertEquals(View.GONE, pay.getVisibility());

        // Each row is checked by the intent it starts. The extra, when given, names the tab to
        // show or where the screen was opened from.
        assertOpens(home, R.id.relative_layout_mine_wait_send, MyOrdersActivity.class, "showTab", home.getString(R.string.wait_send));
        assertOpens(home, R.id.relative_layout_mine_my_order, MyOrdersActivity.class, "showTab", home.getString(R.string.all_order));
        assertOpens(home, R.id.relative_layout_mine_my_discount, MyCouponsActivity.class, "origin", "mine");
        assertOpens(home, R.id.relative_layout_mine_shipping_address_management, AddressesActivity.class, "origin", "mine");
        assertOpens(home, R.id.relative_layout_mine_about_us, AboutUsActivity.class, null, null);
        assertOpens(home, R.id.relative_layout_mine_online_service, WebViewActivity.class, null, null);
        assertOpens(home, R.id.image_view_mine_setting, SettingActivity.class, null, null);

        home.findViewById(R.id.relative_layout_mine_hotline).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The right button dials the hotline number from resources and closes the dialog.
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + home.getString(R.string.hotline_tel), call.getDataString());
        assertFalse(dialog.isShowing());

        String session = TrtApp.getSession();
        home.findViewById(R.id.relative_layout_mine_logout).performClick();
        waitUntil("the login screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TrtApp.isLogin());
        // On its next resume after logout the tab must show the login prompt instead of the phone
        // number, and hide the badges.
        screen.pause().stop().restart().start().resume();
        assertEquals("登录/注册", text(home, R.id.mine_text_view_user_name));
        assertEquals(View.GONE, send.getVisibility());
        // The old session is restored only to ask the server whether logout ended it.
        TrtApp.setSession(session);
        assertFalse("the server ended the session", success(TrtApp.api().checkUser()));
    }

    private static void assertOpens(HomeActivity home, int row, Class<?> screen, String extra, String value) {
        home.findViewById(row).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A null extra name skips the extra check for rows that pass no extra.
        if (extra != null) {
            assertEquals(value, next.getStringExtra(extra));
        }
    }

    /** Orders product 121 (domestic warehouse 2) to address 1; returns the new order's id. */
    private static String placeOrder() {
        // The steps build on each other: confirm for warehouse 2 settles the line just added, to
        // the address chosen in the step before.
        assertTrue(success(TrtApp.api().addCart(121, null, 1, 0)));
        assertTrue(success(TrtApp.api().postShippingAddress(1)));
        Response confirm = TrtApp.api().postConfirm(2);
        // The body is the assert message, so a failed confirm shows the server's answer.
        assertTrue(confirm.getBody(), success(confirm));
        // order_id inside data comes back as a string; callers parse it to a long for
        // setOrderStatus.
        return JsonUtils.getString(JsonUtils.getJSONObject(JsonUtils.getJsonObject(confirm.getBody()), "data"), "order_id", null);
    }

    private static boolean success(Response response) {
        // A missing success field counts as false, the default passed here.
        return JsonUtils.getBoolean(JsonUtils.getJsonObject(response.getBody()), "success", false);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
