/*
 * Opens the product detail screen for products on the test server. It checks the loaded fields,
 * the image pager, the description and review tabs, and the add-to-cart bar, and it also covers a
 * new intent and an unknown id. The helpers inspect the view tree. `text` returns an empty string
 * for a view not yet inflated so waits can poll it. `imageShown` and `imageLeftOfShown` compare
 * child edges with the pager's scroll offset to find the page on screen.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.fragments.ProductDetailImagesItemFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product detail screen, opened as the lists open it: with a long product_id. */
public class ProductDetailActivityTest extends MallTestCase {

    /**
     * Package-visible and static so other tests in the package can open the screen with the same
     * long extra.
     */
    static ProductDetailActivity open(long productId) {
        return Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product_id", productId)).setup().get();
    }

    @Test
    public void productPageShowsTheProductAndItsTabsShowDescriptionAndReviews() {
        ProductDetailActivity detail = open(101L);
        // The name is filled in after an asynchronous load, so the other fields are read only once
        // it matches.
        waitUntil("the product", () -> text(detail, R.id.name).equals("花王妙而舒纸尿裤 L54片"));
        assertEquals("日本原装进口，透气干爽", text(detail, R.id.selling_point));
        assertEquals("¥109.00", text(detail, R.id.price));
        assertEquals("¥139.00", text(detail, R.id.original_price));
        assertEquals("日本 · 宁波保税仓发货", text(detail, R.id.country_warehourse));
        assertEquals("免运费", text(detail, R.id.freight));
        assertEquals("税率：12%", text(detail, R.id.tax));

        // the image pager: main image and its 3 others, starting on the main one
        ViewPager images = detail.findViewById(R.id.product_images_pager);
        assertEquals(4, images.getAdapter().getCount());
        // laid out: the copy of the last image sits left of the page shown
        waitUntil("the image pages", () -> images.getChildCount() == 3 && imageLeftOfShown(images));
        // The URL shown is also the failure message, so a wrong image reports what was on screen.
        assertTrue(imageShown(detail, images), imageShown(detail, images).endsWith("/101/main.jpg"));
        assertTrue(detail.findViewById(R.id.product_images_indicator).isShown());

        // the tabs switch pages: info shows the description, reviews the product's reviews
        ViewPager pages = detail.findViewById(R.id.viewpager);
        // The indicator's first child holds the tabs, so child 1 is the info tab and child 2 the
        // reviews tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, pages.getCurrentItem());
        WebView info = pages.findViewById(R.id.web_view);
        // The shadow returns null until `loadDataWithBaseURL` has been called with the
        // description.
        waitUntil("the description", () -> shadowOf(info).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("成分：无纺布、高分子吸水树脂"));

        tabs.getChildAt(2).performClick();
        assertEquals(2, pages.getCurrentItem());
        ListView reviews = pages.findViewById(R.id.listview);
        // The adapter's `getView` is called with no convertView to build a row whose text is read
        // directly.
        waitUntil("the reviews", () -> reviews.getAdapter().getCount() == 2);
        assertEquals("物流有点慢，但是东西是正品，包装完好。", ((TextView) reviews.getAdapter()
                .getView(0, null, reviews).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void addToCartCountsOnTheBadgeAndTheServersCartAndTheBarOpensCartAndConsult() {
        ProductDetailActivity detail = open(101L);
        waitUntil("the product", () -> text(detail, R.id.name).length() > 0);
        TextView badge = detail.findViewById(R.id.cart_count);
        // The badge is GONE while the cart is empty.
        assertEquals(View.GONE, badge.getVisibility());

        withText(detail.getWindow().getDecorView(), "加入购物车").performClick();
        waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        // Checks both the app's cached count and the server's cart body, so the count cannot come
        // from the screen alone.
        assertEquals(1, TrtApp.getCartCount());
        assertTrue(TrtApp.api().getCarts().getBody().contains("\"product_id\":101"));

        ((View) badge.getParent()).performClick();
        follow(detail, CartActivity.class);
        withText(detail.getWindow().getDecorView(), "咨询").performClick();
        assertTrue(follow(detail, WebViewActivity.class).getIntent().getStringExtra("url").contains("live800"));
    }

    @Test
    public void aNewIntentForAnotherProductShowsThatProduct() {
        // The controller is kept so `newIntent` can deliver a second product_id to the same
        // activity instance, which must then show product 102.
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product_id", 101L)).setup();
        ProductDetailActivity detail = controller.get();
        waitUntil("the product", () -> text(detail, R.id.name).equals("花王妙而舒纸尿裤 L54片"));
        controller.newIntent(new Intent().putExtra("product_id", 102L));
        waitUntil("the new product", () -> text(detail, R.id.name).equals("花王妙而舒拉拉裤 XL38片"));
    }

    @Test
    public void anUnknownProductHidesThePageAndItsAddToCartBar() {
        ProductDetailActivity detail = open(999L);
        View content = detail.findViewById(R.id.content_wrap);
        // An id the server does not know makes the load fail, and the content is hidden as
        // INVISIBLE rather than GONE.
        waitUntil("the failed load", () -> content.getVisibility() == View.INVISIBLE);
        // `withText` still finds the hidden button, and `isShown` is false because an ancestor is
        // not visible.
        assertFalse(withText(detail.getWindow().getDecorView(), "加入购物车").isShown());
    }

    private static String text(ProductDetailActivity detail, int id) {
        TextView view = detail.findViewById(id);
        // Returns an empty string rather than null when the view is absent, so waits can call
        // equals or length on the result.
        return view == null ? "" : view.getText().toString();
    }

    /** The image_url of the image page the pager shows. */
    private static String imageShown(ProductDetailActivity detail, ViewPager images) {
        // The image pages are fragments of the product page that holds the pager.
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            // The image pages sit in each top-level fragment's child manager, so every page
            // fragment's children are searched.
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f instanceof ProductDetailImagesItemFragment && f.getView() != null
                        && f.getView().getParent() == images && f.getView().getLeft() == images.getScrollX()) {
                    return f.getArguments().getString("image_url");
                }
            }
        }
        // Null when no page sits at the scroll offset, for example before layout.
        return null;
    }

    private static boolean imageLeftOfShown(ViewPager images) {
        for (int i = 0; i < images.getChildCount(); i++) {
            // A child whose right edge meets the scroll offset lies just left of the shown page:
            // with width 1080 and scroll 1080, the child spanning 0 to 1080 matches.
            if (images.getChildAt(i).getRight() == images.getScrollX()) {
                return true;
            }
        }
        return false;
    }
}
