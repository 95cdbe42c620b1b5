/*
 * Drives the gift-choosing screen of sale "2" under Robolectric. open builds the screen from an
 * intent and waits for both gift rows. The row, checkbox, names and doneButton helpers reach into
 * the gift container, and each test reads the outcome back through toasts, started intents or the
 * cart from TrtApp.api(). The tests that expect gifts to be selectable first put product 105 in
 * the cart. Without that step the sale is unmet, the checkboxes stay hidden and the sale's tip is
 * shown instead.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Sale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GiftProductListActivityTest extends MallTestCase {

    @Test
    public void choosesAGiftOfTheSaleAndAddsItToTheCart() {
        logInSampleCustomer();
        // One of product 105 meets the sale, which makes the gift checkboxes usable; the
        // unmet-sale test leaves this step out.
        TrtApp.api().addCart(105, null, 1, 0);
        GiftProductListActivity gifts = open();
        assertEquals("买赠", ((TextView) gifts.findViewById(R.id.text_view_sale_tag)).getText().toString());
        // The row order matters: index 0 is 贝拉米 and index 1 is 花王, and the clicks below address
        // rows by these indexes.
        assertEquals("[贝拉米有机米粉 125g, 花王妙而舒纸尿裤 L54片]", names(gifts).toString());

        // Tapping a row's product area opens that gift's product page, which is product 101 for
        // row 1.
        row(gifts, 1).findViewById(R.id.linear_layout_product).performClick();
        Intent product = shadowOf(gifts).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(101L, product.getLongExtra("product_id", 0));

        // Checking row 1 and then row 0 leaves only row 0 checked, so only one gift is chosen at a
        // time. The cart later holds 107 and not 101, so row 0 is product 107.
        checkbox(gifts, 1).performClick();
        checkbox(gifts, 0).performClick();
        assertFalse(checkbox(gifts, 1).isChecked());
        doneButton(gifts).performClick();
        // The screen finishes only after the server accepts the gift, so the toast and cart checks
        // come after this wait.
        waitUntil("the gift added", gifts::isFinishing);

        assertEquals("赠品选择成功", ShadowToast.getTextOfLatestToast());
        String cart = TrtApp.api().getCarts().getBody();
        // Cart gift keys take the form gift:<sale>:<product>, so "gift:2:107" is gift 107 of sale
        // 2.
        assertTrue(cart.contains("\"gift:2:107\""));
        assertFalse(cart.contains("\"gift:2:101\""));
    }

    @Test
    public void withTheSaleUnmetShowsItsTipAndLinksToTheSalesProducts() {
        logInSampleCustomer();
        GiftProductListActivity gifts = open();
        assertTrue(((TextView) gifts.findViewById(R.id.text_view_sale_name)).getText().toString().startsWith("购买指定商品满1件"));
        // With the sale unmet, the checkbox is INVISIBLE rather than GONE, so the row keeps its
        // layout space.
        assertEquals(View.INVISIBLE, checkbox(gifts, 0).getVisibility());

        gifts.findViewById(R.id.linear_layout_sale).performClick();
        Intent next = shadowOf(gifts).getNextStartedActivity();
        assertEquals(ProductsBySaleActivity.class.getName(), next.getComponent().getClassName());
        // The sale is passed as a serialized Sale whose id matches the sales_promotion_id extra
        // that open sent.
        assertEquals("2", ((Sale) next.getSerializableExtra("sale")).getSalesPromotionId());
        assertTrue(next.getBooleanExtra("show_grid", false));
    }

    @Test
    public void addingWithNoGiftChosenIsRefusedWithTheServersMessage() {
        logInSampleCustomer();
        TrtApp.api().addCart(105, null, 1, 0);
        GiftProductListActivity gifts = open();

        // Product 105 is in the cart but no checkbox is ticked, so the refusal comes from the
        // server; the test waits for any toast before reading it.
        doneButton(gifts).performClick();
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("请选择一件赠品", ShadowToast.getTextOfLatestToast());
        assertFalse(gifts.isFinishing());
    }

    /** As a sale's page would open it for the sale "2" 买奶粉赠米粉 (buy 105 or 106, get 107 or 101). */
    private static GiftProductListActivity open() {
        // The title and sales_promotion_id extras select the sale. The wait for two names means
        // every later helper sees a filled list.
        GiftProductListActivity gifts = Robolectric.buildActivity(GiftProductListActivity.class, new Intent()
                .putExtra("title", "买奶粉赠米粉").putExtra("sales_promotion_id", "2")).setup().get();
        waitUntil("the gift products", () -> names(gifts).size() == 2);
        return gifts;
    }

    private static View row(GiftProductListActivity gifts, int i) {
        return ((LinearLayout) gifts.findViewById(R.id.linear_layout_gift_product_container)).getChildAt(i);
    }

    private static CheckBox checkbox(GiftProductListActivity gifts, int i) {
        return row(gifts, i).findViewById(R.id.checkbox);
    }

    private static View doneButton(GiftProductListActivity gifts) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the done button by its label. Exactly one match is required, so another view
        // showing the same text would fail every test that taps it.
        gifts.getWindow().getDecorView().findViewsWithText(found, gifts.getString(R.string.gift_product_select_done), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static ArrayList<String> names(GiftProductListActivity gifts) {
        LinearLayout list = gifts.findViewById(R.id.linear_layout_gift_product_container);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must hold a TextView with the id name, and the names are returned in row
            // order.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
