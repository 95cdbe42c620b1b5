/*
 * Tests order confirmation from start to finish. openConfirmOrder puts two products in the cart
 * through the API and settles them from CartActivity; each test then reads prices, addresses and
 * coupons from the screen's views. Coupon changes, address choice and submit each go to the server
 * and change the screen later, so the tests wait on the displayed text. Results from the address
 * screens are handed back by hand with receiveResult, and submitted orders are read back through
 * the API.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.ShippingAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order confirmation, opened from the cart's settlement button, against the stand-in server. */
@Config(qualifiers = "w360dp-h2000dp")
public class ConfirmOrderActivityTest extends MallTestCase {

    /**
     * Subtotal 699 + 2 × 109 = 917.00; tax is 11.90% of 917 = 109.123, shown as 109.12; total
     * 917.00 + 109.12 − 0 = 1026.12; the submit button counts the three items.
     */
    @Test
    public void confirmShowsAddressAndProductsAppliesACouponAndSubmitsTheOrder() {
        ConfirmOrderActivity confirm = openConfirmOrder();
        assertEquals("收货人：张三", text(confirm, R.id.receiver));
        assertEquals("收货地址：北京市科技园路1号", text(confirm, R.id.address));
        String products = texts(confirm.findViewById(R.id.products));
        // Product rows come in cart order, each as name, tax rate, price and quantity.
        assertTrue(products, products.matches("SK-II前男友面膜 10片 \\| 税率：11.90% \\| ¥699.00 \\| ×1 \\| 花王妙而舒纸尿裤 L54片 \\| 税率：11.90% \\| ¥109.00 \\| ×2 \\| "));
        assertEquals("¥917.00 ¥109.12 ¥0.00 ¥1026.12 提交订单(3)", prices(confirm));

        coupon(confirm, "¥10.00").setChecked(true);
        // The ¥10.00 coupon shows as the discount and lowers the total by ten, to 1016.12.
        waitUntil("NEW10 applied", () -> prices(confirm).equals("¥917.00 ¥109.12 ¥10.00 ¥1016.12 提交订单(3)"));
        // The products of the reloaded cart keep their tax-rate labels.
        assertEquals(products, texts(confirm.findViewById(R.id.products)));
        coupon(confirm, "¥10.00").setChecked(false);
        waitUntil("NEW10 cancelled", () -> prices(confirm).equals("¥917.00 ¥109.12 ¥0.00 ¥1026.12 提交订单(3)"));

        confirm.findViewById(R.id.receiver_msg).performClick();
        // Peeked, not taken, so the queued start stays for follow; the intent is kept to be passed
        // back as the request with the result.
        Intent choose = shadowOf(confirm).peekNextStartedActivityForResult().intent;
        AddressesActivity addresses = follow(confirm, AddressesActivity.class);
        assertEquals("confirmOrder", choose.getStringExtra("origin"));
        ListView list = addresses.findViewById(R.id.listview);
        waitUntil("the addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is 李四; in the confirmOrder role the list finishes with that address as its result.
        list.performItemClick(null, 1, 0);
        // Robolectric does not carry the result back, so the list's result intent is delivered to
        // the confirm screen by hand.
        shadowOf(confirm).receiveResult(choose, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("收货人：李四", text(confirm, R.id.receiver));

        // The coupon is picked again after the address change, before submit.
        coupon(confirm, "¥10.00").setChecked(true);
        waitUntil("NEW10 applied", () -> text(confirm, R.id.total_price).equals("¥1016.12"));
        confirm.findViewById(R.id.settlement).performClick();
        waitUntil("the order", confirm::isFinishing);
        SubmitOrderResultActivity result = follow(confirm, SubmitOrderResultActivity.class);
        assertEquals("订单提交成功", text(result, R.id.submit_order_result));
        assertEquals("100001", text(result, R.id.text_view_trade_no));
        // The order passed to the result screen keeps the coupon's total.
        assertEquals("¥1016.12", ((MyOrder) result.getIntent().getSerializableExtra("order")).getTotalFormated());
        // Read back from the server, the order holds the address chosen on the way and the
        // flat.flat shipping method.
        MyOrder order = TrtApp.api().getOrderDetail(100001);
        assertEquals("李四", order.getShippingAddress().getFullname());
        assertEquals("flat.flat", order.getShippingMethod().getCode());
    }

    @Test
    public void withNoAddressSubmitAsksForOneAndTheOneAddedIsShown() {
        logInSampleCustomer();
        // Ids 1 and 2 are the sample customer's two addresses; with both gone, the receiver row is
        // hidden.
        TrtApp.api().deleteAccountAddress(1);
        TrtApp.api().deleteAccountAddress(2);
        ConfirmOrderActivity confirm = openConfirmOrder();
        assertEquals(View.GONE, confirm.findViewById(R.id.receiver_msg).getVisibility());

        // Submit with no address is stopped on the screen with a toast.
        confirm.findViewById(R.id.settlement).performClick();
        assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());

        confirm.findViewById(R.id.add_address).performClick();
        ShadowActivity.IntentForResult add = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        // The address is added through the API rather than the form; a RESULT_OK with no data
        // makes the screen reload and show it.
        TrtApp.api().addAccountAddress(address("王五"));
        shadowOf(confirm).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitUntil("the new address", () -> text(confirm, R.id.receiver).equals("收货人：王五"));
    }

    @Test
    public void couponsRefusedByTheServerShowItsMessageAndATypedCodeJoinsTheList() {
        ConfirmOrderActivity confirm = openConfirmOrder();
        // The server refuses ¥100.00 because 917.00 is under its 999.00 minimum, and the prices
        // stay as they were.
        coupon(confirm, "¥100.00").setChecked(true);
        waitUntil("the refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("订单金额未满¥999.00，不能使用该优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals("¥917.00 ¥109.12 ¥0.00 ¥1026.12 提交订单(3)", prices(confirm));

        type(confirm, "OLD10");
        // Counting toasts, rather than reading the latest text, tells the second refusal apart
        // from the first.
        waitUntil("the refusal", () -> ShadowToast.shownToastCount() > 1);
        assertEquals("优惠券无效或已使用", ShadowToast.getTextOfLatestToast());

        // A code the server accepts joins the coupon list, which then counts 3.
        type(confirm, "HALF50");
        waitUntil("the coupon list", () -> text(confirm, R.id.text_view_confirm_order_number).equals("3"));
    }

    @Test
    public void refusedSubmitShowsTheServersErrorAndKeepsTheOrderScreen() {
        ConfirmOrderActivity confirm = openConfirmOrder();
        // With product 109 out of stock, the server refuses the order.
        server.setProductStock(109, 0);
        confirm.findViewById(R.id.settlement).performClick();
        // A refused order still opens the result screen, which shows the server's reason and a way
        // back to the cart while confirm stays open.
        waitUntil("the result", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        SubmitOrderResultActivity result = follow(confirm, SubmitOrderResultActivity.class);
        assertEquals("订单提交失败", text(result, R.id.submit_order_result));
        assertEquals("部分商品库存不足，请修改后再提交", text(result, R.id.submit_order_failed_desc));
        assertEquals(View.VISIBLE, result.findViewById(R.id.button_back_cart).getVisibility());
        assertFalse(confirm.isFinishing());

        // Opened with no result at all, the screen shows a failed submit too.
        SubmitOrderResultActivity none = Robolectric.buildActivity(SubmitOrderResultActivity.class).setup().get();
        assertEquals("订单提交失败", text(none, R.id.submit_order_result));
    }

    /** Logs in (unless done), fills the bonded warehouse's cart and settles it from CartActivity. */
    private static ConfirmOrderActivity openConfirmOrder() {
        if (TrtApp.isNotLogin()) {
            logInSampleCustomer();
        }
        // Adds product 109 once and product 101 twice, with no options.
        TrtApp.api().addCart(109, new HashMap<String, String>(), 1, 0);
        TrtApp.api().addCart(101, new HashMap<String, String>(), 2, 0);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The settlement button appears once the cart has loaded.
        waitUntil("the cart", () -> cart.findViewById(R.id.group_settlement) != null);
        cart.findViewById(R.id.group_settlement).performClick();
        ConfirmOrderActivity confirm = follow(cart, ConfirmOrderActivity.class);
        // A non-empty coupon count is taken as the sign that the screen's loads are done.
        waitUntil("addresses, shipping methods and coupons", () -> text(confirm, R.id.text_view_confirm_order_number).length() > 0);
        return confirm;
    }

    /**
     * Joins subtotal, tax, discount, total and submit text with spaces, the form the price checks
     * compare against.
     */
    private static String prices(Activity confirm) {
        // The product rows have views with the id "tax" too; the order's tax sits beside its label.
        TextView tax = ((View) confirm.findViewById(R.id.tax_label).getParent()).findViewById(R.id.tax);
        return text(confirm, R.id.sub_price) + " " + tax.getText() + " " + text(confirm, R.id.coupon) + " "
                + text(confirm, R.id.amount) + " " + text(confirm, R.id.settlement);
    }

    /** The checkbox of the coupon row showing the given discount. */
    private static CheckBox coupon(Activity confirm, String discount) {
        // Rows are matched on their text up to the first separator, so the discount must be the
        // row's first text.
        ViewGroup coupons = confirm.findViewById(R.id.coupons);
        for (int i = 0; i < coupons.getChildCount(); i++) {
            if (texts(coupons.getChildAt(i)).startsWith(discount + " |")) {
                return coupons.getChildAt(i).findViewById(R.id.checkbox_coupon_item);
            }
        }
        // A missing coupon fails the test with the texts of all rows.
        throw new AssertionError("no coupon of " + discount + " in " + texts(coupons));
    }

    /**
     * Types a coupon code and confirms it; the server's answer arrives later.
     */
    private static void type(Activity confirm, String code) {
        ((TextView) confirm.findViewById(R.id.add_coupon)).setText(code);
        confirm.findViewById(R.id.coupon_confirm).performClick();
    }

    /**
     * A default address built in code, for adding through the API.
     */
    private static ShippingAddress address(String name) {
        ShippingAddress address = new ShippingAddress();
        address.setFullname(name);
        address.setShippingTelephone("13900000000");
        address.setAddress("人民路2号");
        address.setCountryId(44);
        address.setZoneId(2);
        address.setCityId("201");
        address.setRegionId(2001);
        address.setDefaultAddress(true);
        return address;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
