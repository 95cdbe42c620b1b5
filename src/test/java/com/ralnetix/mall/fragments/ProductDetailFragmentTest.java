/*
 * Opens ProductDetailActivity for product 101 and checks the product page against the test
 * server's data. It covers the reviews heading and preview, the related-products grid and where a
 * click in it leads, and the view-more link that moves the pager.
 */
package com.ralnetix.mall.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The product page (page 0 of ProductDetailActivity): reviews preview and related products. */
public class ProductDetailFragmentTest extends MallTestCase {

    @Test
    public void reviewsPreviewLeadsToAllReviewsAndRelatedProductsOpenTheirPage() {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product_id", 101L)).setup().get();
        // The condition allows for reviews_count being absent at first, and it waits for the label
        // to hold text rather than only for the view to exist.
        waitUntil("the reviews preview", () -> detail.findViewById(R.id.reviews_count) != null
                && ((TextView) detail.findViewById(R.id.reviews_count)).getText().length() > 0);
        assertEquals("商品评价（2）", ((TextView) detail.findViewById(R.id.reviews_count)).getText().toString());
        // The heading counts 2 reviews, while the preview container is expected to hold a single
        // child.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.reviews)).getChildCount());
        GridView related = detail.findViewById(R.id.related_products);
        waitUntil("the related products", () -> related.getAdapter() != null && related.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.related_products_wrap).getVisibility());
        // performItemClick gets a view made by the grid's own adapter, so the click does not
        // depend on the grid having laid out children. Position 0 goes to the item click listener.
        related.performItemClick(related.getAdapter().getView(0, null, related), 0, 0);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102L, next.getLongExtra("product_id", -1));

        View viewMore = detail.findViewById(R.id.view_more_reviews);
        assertEquals(View.VISIBLE, viewMore.getVisibility());
        viewMore.performClick();
        // The pager must now stand at index 2, the page the view-more link leads to.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
