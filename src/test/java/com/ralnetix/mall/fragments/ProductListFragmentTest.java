/*
 * Exercises the product lists through their hosts SearchResultActivity and ProductsBySaleActivity
 * against the test server's catalogue. The tests cover paging on scroll, the switch from list to
 * grid, opening a product, adding one to the cart, a search sent while the first request is held
 * back, the empty view for a search without results, and a sale list that starts as a grid. Lists
 * are read through productNames, and rows are found by adapter position, with firstProduct
 * stepping past a header row when there is one.
 */
package com.ralnetix.mall.fragments;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.CartActivity;
import com.ralnetix.mall.activities.ProductsBySaleActivity;
import com.ralnetix.mall.activities.SearchResultActivity;
import com.ralnetix.mall.adapters.ProductsAdapter;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Sale;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product lists (search result, category, tag, sale hosts of ProductListFragment). */
public class ProductListFragmentTest extends MallTestCase {

    @Test
    public void listPagesOnScrollSwitchesToGridOpensProductsAndAddsToTheCart() {
        // SearchActivity sends an empty key when the box is empty: the list of every product
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_key", "")).setup().get();
        RecyclerView list = result.findViewById(R.id.recyclerView);
        // The counts go 20, then 29: the empty key lists the whole catalogue, 20 products on the
        // first page and the other 9 once the scroll reaches the end.
        waitUntil("page 1", () -> productNames(list).size() == 20);
        list.scrollBy(0, 100_000);
        waitUntil("page 2", () -> productNames(list).size() == 29);

        // Switching to grid must swap the layout manager while keeping all 29 loaded items.
        result.findViewById(R.id.change_show_mode).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(29, productNames(list).size());

        list.scrollToPosition(0);
        // After the jump back to the top, the first product's holder is awaited, because a holder
        // exists only once the grid has laid its rows out.
        waitUntil("grid rows", () -> list.findViewHolderForAdapterPosition(firstProduct(list)) != null);
        View row = list.findViewHolderForAdapterPosition(firstProduct(list)).itemView;
        row.performClick();
        Intent detail = shadowOf(result).getNextStartedActivity();
        // The first product row must open the detail page of product 101.
        assertEquals(101L, detail.getLongExtra("product_id", -1));

        // The add_to_cart button inside the row must raise the badge to 1 and show it, bump
        // TrtApp's count and put product 101 in the server's cart.
        row.findViewById(R.id.add_to_cart).performClick();
        TextView badge = result.findViewById(R.id.cart_count);
        waitUntil("the badge", () -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        assertEquals(1, TrtApp.getCartCount());
        // The server cart is checked by searching its raw JSON body text for the product_id pair.
        assertTrue(TrtApp.api().getCarts().getBody().contains("\"product_id\":101"));

        result.findViewById(R.id.see_cart_view).performClick();
        follow(result, CartActivity.class);
    }

    @Test
    public void aSearchWhileThePageLoadsShowsTheSearchedProducts() {
        // The requests wait until the test runs them: the search comes after the first page of
        // every product has been fetched, before it has been shown.
        PausedExecutorService requests = new PausedExecutorService();
        // AsyncTasks now queue on the paused executor and run only when the test asks.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_key", "")).setup().get();
        RecyclerView list = result.findViewById(R.id.recyclerView);
        requests.runNext();
        ((TextView) result.findViewById(R.id.search_input)).setText("面膜");
        result.findViewById(R.id.btn_search).performClick();
        // runAll runs the search along with anything else still queued, and idling the main looper
        // then delivers their results to the screen.
        requests.runAll();
        shadowOf(getMainLooper()).idle();
        List<String> names = productNames(list);
        // The non-empty check is needed because allMatch is true for an empty list. The names are
        // put in the failure message.
        assertTrue(names.toString(), !names.isEmpty() && names.stream().allMatch(name -> name.contains("面膜")));
    }

    @Test
    public void aSearchWithoutMatchesShowsTheEmptyView() {
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_key", "没有这种商品")).setup().get();
        View empty = result.findViewById(R.id.empty_view);
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        // With no match, the list itself must be hidden and the empty view shown.
        assertEquals(View.GONE, result.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void aSaleListAskedForAsGridStartsAsGrid() {
        // GiftProductListActivity sends the sale as the server gives it and show_grid
        Sale sale = TrtApp.json().deserialize(JsonUtils.getJSONObject(
                JsonUtils.getJsonObject(TrtApp.api().getSaleInfo("1").getBody()), "data"), Sale.class);
        Intent intent = new Intent().putExtra("sale", sale).putExtra("show_grid", true);
        ProductsBySaleActivity host = Robolectric.buildActivity(ProductsBySaleActivity.class, intent).setup().get();
        RecyclerView list = host.findViewById(R.id.recyclerView);
        waitUntil("the sale's products", () -> productNames(list).size() == 5);
        // No toggle is clicked here, so the show_grid extra alone must select the grid layout.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }

    /**
     * Position 0 may be a header row, and in that case the first product sits at position 1.
     */
    private static int firstProduct(RecyclerView list) {
        return ((ProductsAdapter) list.getAdapter()).isHeader(0) ? 1 : 0;
    }
}
