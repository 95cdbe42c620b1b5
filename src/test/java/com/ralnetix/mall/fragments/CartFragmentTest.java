/*
 * Tests the cart screen through requests: lines are added through the API, then CartActivity or
 * HomeActivity's cart tab is built and its ListView is read as text. Each warehouse shows as a
 * name row, its product rows, then a price row holding the group's settlement button; row,
 * warehouseView and warehouse find these by text and by that button. Each edit made in the UI is
 * checked twice: on screen, and by reading the cart back from the server through carts and line.
 */
package com.ralnetix.mall.fragments;

import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.CartActivity;
import com.ralnetix.mall.activities.ConfirmOrderActivity;
import com.ralnetix.mall.activities.HomeActivity;
import com.ralnetix.mall.activities.LoginActivity;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Cart;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (CartFragment) in CartActivity and as HomeActivity's cart tab, against the stand-in server. */
@Config(qualifiers = "w360dp-h2000dp")
public class CartFragmentTest extends MallTestCase {

    @Test
    public void cartShowsWarehousesWithServerTotalsAndEditsLinesThenSettles() {
        logInSampleCustomer();
        // Products 109 and 101 land in the bonded warehouse and 121 in the domestic one, as the
        // groups asserted below show; 1 + 2 + 1 gives the cart count of 4.
        add(109, 1);
        add(101, 2);
        add(121, 1);
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // The list fills after a request, so the test waits until the second warehouse's name
        // appears.
        waitUntil("both warehouses", () -> texts(list).contains("上海国内仓"));

        // The cross-warehouse warning tops the list; a tap on it (not on its close button) does nothing.
        assertTrue(texts(list.getChildAt(0)).contains("不同仓库"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Bonded warehouse: tax of the ¥699 line (>50) shown, totals and tax from the server.
        String bonded = warehouse(list, "宁波保税仓");
        // In the pattern, row texts are separated by " | ". Bonded totals: 699 + 2 × 109 = 917,
        // plus tax 109.12 gives 1026.12, and settlement counts 3 items.
        assertTrue(bonded, bonded.matches("宁波保税仓 \\| SK-II前男友面膜 10片 \\| 税费：¥83.18 \\| ¥699.00 .*花王妙而舒纸尿裤 L54片 \\| ¥109.00 .*"
                + "商品总价 \\| ¥917.00 .*税费 \\| ¥109.12 \\| 税费超过50元，需缴纳 \\| 合计 \\| ¥1026.12 \\| 结算\\(3\\) \\| "));
        assertTrue(warehouse(list, "上海国内仓").contains("¥25.00 | 结算(1)"));
        assertFalse(warehouse(list, "上海国内仓").contains("税费"));
        assertEquals(4, TrtApp.getCartCount());

        // Unchecking the diaper line (2 × 109 = 218) leaves 917 − 218 = 699, plus its tax 83.18
        // gives 782.18 for 1 item; the server's line must be unselected too.
        row(list, "花王妙而舒纸尿裤").findViewById(R.id.checkbox).performClick();
        waitUntil("one line unselected", () -> warehouse(list, "宁波保税仓").contains("合计 | ¥782.18 | 结算(1)"));
        assertFalse(line(101).isSelected());

        // The group checkbox selects every line of the warehouse again, so the count is back to 3.
        row(list, "宁波保税仓").findViewById(R.id.group_checkbox).performClick();
        waitUntil("the warehouse selected", () -> warehouse(list, "宁波保税仓").contains("结算(3)"));
        assertTrue(line(101).isSelected());

        // Plus on the SK-II row raises it to 2, so the group now settles 2 + 2 = 4 items.
        row(list, "SK-II").findViewById(R.id.plus).performClick();
        waitUntil("quantity 2", () -> warehouse(list, "宁波保税仓").contains("结算(4)"));
        assertEquals(2, line(109).getQuantity());

        View chocolate = row(list, "上海国内仓");
        // The domestic group has one line, so its product row is the child right after its name
        // row.
        chocolate = list.getChildAt(list.indexOfChild(chocolate) + 1);
        int position = list.getPositionForView(chocolate);
        // Returning false leaves the long click unconsumed, the path to a context menu. The delete
        // item is then handed to the activity directly as a context-menu selection.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, chocolate, position, 0));
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.action_delete));
        waitUntil("the line deleted", () -> !texts(list).contains("上海国内仓"));
        // Deleting the only domestic line removes that whole group, so one warehouse's cart
        // remains on the server.
        assertEquals(1, carts().size());

        // Settling the bonded group passes its Cart to ConfirmOrderActivity as a serializable
        // extra, with warehouse id 1 and both of its lines.
        warehouseView(list, "宁波保税仓").findViewById(R.id.group_settlement).performClick();
        ConfirmOrderActivity confirm = follow(activity, ConfirmOrderActivity.class);
        Cart cart = (Cart) confirm.getIntent().getSerializableExtra("cart");
        assertEquals(1, cart.getWarehouseId());
        assertEquals(2, cart.getProducts().size());
    }

    @Test
    public void homeCartTabSendsALoggedOutUserToLoginAndShowsAnEmptyCart() {
        // No login happens in this test, so settling from the cart tab must send the user to
        // LoginActivity.
        add(121, 1);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        waitUntil("the cart tab", () -> home.findViewById(R.id.listview) != null
                && texts(home.findViewById(R.id.listview)).contains("结算(1)"));
        ListView list = home.findViewById(R.id.listview);

        warehouseView(list, "上海国内仓").findViewById(R.id.group_settlement).performClick();
        follow(home, LoginActivity.class);

        // The line is removed through the API, behind the screen; pause and resume must make the
        // tab load again and show an empty list.
        TrtApp.api().deleteCartProduct(carts().get(0).getProducts().get(0).getKey());
        controller.pause().resume();
        waitUntil("the empty cart", () -> TrtApp.getCartCount() == 0 && list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // With an empty cart the list stays visible and the empty view stays gone.
        assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());
    }

    private static void add(long productId, int quantity) {
        TrtApp.api().addCart(productId, new HashMap<String, String>(), quantity, 0);
    }

    private static ArrayList<Cart> carts() {
        // Reads the server's current carts: the data array of getCarts' JSON body, deserialized
        // into one Cart per warehouse.
        JsonArray data = JsonUtils.getJsonArray(JsonUtils.getJsonObject(TrtApp.api().getCarts().getBody()), "data");
        return TrtApp.json().deserialize(data, new TypeToken<ArrayList<Cart>>() {}.getType());
    }

    private static Product line(long productId) {
        // Searches every warehouse's lines. Throwing instead of returning null makes a missing
        // line fail the test with its product id.
        for (Cart cart : carts()) {
            for (Product product : cart.getProducts()) {
                if (product.getProductId() == productId) {
                    return product;
                }
            }
        }
        throw new AssertionError("no line of " + productId);
    }

    /** The list row whose texts contain the given text. */
    private static View row(ListView list, String text) {
        // Only child views are searched, so the row must be laid out; the tall screen qualifier on
        // the class keeps the whole cart on screen at once.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The price row of a warehouse: the first one after its name row. */
    private static View warehouseView(ListView list, String name) {
        // Starts at the name row and returns the first row with a settlement button, which is that
        // group's price row.
        for (int i = list.indexOfChild(row(list, name)); i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.group_settlement) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no price row for " + name);
    }

    /** The texts of a warehouse's rows, from its name row to its price row. */
    private static String warehouse(ListView list, String name) {
        StringBuilder out = new StringBuilder();
        // Joins the texts of the rows from name row to price row inclusive, so the group's product
        // rows are in the string and other groups' rows are not.
        for (int i = list.indexOfChild(row(list, name)); i <= list.indexOfChild(warehouseView(list, name)); i++) {
            out.append(texts(list.getChildAt(i)));
        }
        return out.toString();
    }
}
