/*
 * Tests the review screen for a placed order. Each product gets a row with a rating and a text,
 * and posting sends each row's review to the server before the result screen opens. Each test
 * places an order of products 101 and 102, sets its status to 21 on the server and opens the
 * screen with the bundle built by open. Reviews are checked by reading each product's review list
 * through the API.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.ProductItemInEvaluateView;
import com.ralnetix.mall.model.MyOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvaluateActivityTest extends MallTestCase {

    /**
     * Both review texts meet the screen's 15-character minimum, at 20 and 21 characters.
     */
    private static final String NAPPIES = "纸尿裤很柔软，宝宝用了不红屁股，值得回购";
    private static final String PANTS = "拉拉裤尺码合适，吸水性好，物流也很快，满意";

    /** Job 4: a rating and text per product posted as its review; the result screen leads to the order. */
    @Test
    public void postsEachProductsReviewThenLeadsToTheOrder() {
        logInSampleCustomer();
        String id = placeOrder(101, 102);
        server.setOrderStatus(Long.parseLong(id), 21);
        EvaluateActivity evaluate = open(id);
        ViewGroup rows = (ViewGroup) evaluate.findViewById(R.id.linear_layout_product_container_in_evaluate);
        assertEquals(2, rows.getChildCount());
        ProductItemInEvaluateView first = (ProductItemInEvaluateView) rows.getChildAt(0);
        // Only the first row gets a rating, and the rating must go with its text to product 101.
        first.mRatingBar.setRating(3);
        first.mEditTextEvaluate.setText(NAPPIES);
        ((ProductItemInEvaluateView) rows.getChildAt(1)).mEditTextEvaluate.setText(PANTS);

        withText(evaluate.getWindow().getDecorView(), "发表评价").performClick();
        waitUntil("the result screen", () -> shadowOf(evaluate).peekNextStartedActivity() != null);
        EvaluateResultActivity result = follow(evaluate, EvaluateResultActivity.class);
        String reviews101 = TrtApp.api().getReviews(101, 1, 10).getBody();
        String reviews102 = TrtApp.api().getReviews(102, 1, 10).getBody();
        assertTrue(reviews101.contains(NAPPIES) && reviews101.contains("\"rating\":3"));
        // Each review reaches its own product and no other.
        assertTrue(reviews102.contains(PANTS) && !reviews102.contains(NAPPIES));

        withText(result.getWindow().getDecorView(), "查看订单").performClick();
        // The result screen opens the order's details with the same order id.
        assertEquals(id, follow(result, OrderDetailsActivity.class).getIntent().getStringExtra("order_id"));
    }

    /** A text under 15 characters stops the posting at its row; reopened, the product reviewed before has no row. */
    @Test
    public void shortTextStopsThePostingAndAReviewedProductGetsNoRow() {
        logInSampleCustomer();
        String id = placeOrder(101, 102);
        server.setOrderStatus(Long.parseLong(id), 21);
        EvaluateActivity evaluate = open(id);
        ViewGroup rows = (ViewGroup) evaluate.findViewById(R.id.linear_layout_product_container_in_evaluate);
        ((ProductItemInEvaluateView) rows.getChildAt(0)).mEditTextEvaluate.setText(NAPPIES);
        ((ProductItemInEvaluateView) rows.getChildAt(1)).mEditTextEvaluate.setText("不错");

        withText(evaluate.getWindow().getDecorView(), "发表评价").performClick();
        // The second text, at 2 characters, is under the minimum, and a toast says so.
        assertEquals("评价内容不能少于15个字", ShadowToast.getTextOfLatestToast());
        // Rows are posted in order, so the first review still reaches the server before the second
        // row stops the posting, and no result screen opens.
        waitUntil("the first review", () -> TrtApp.api().getReviews(101, 1, 10).getBody().contains(NAPPIES));
        assertNull(shadowOf(evaluate).getNextStartedActivity());
        assertFalse(TrtApp.api().getReviews(102, 1, 10).getBody().contains("不错"));

        // Reopened, the screen has only product 102's row, since 101 already has a review.
        rows = (ViewGroup) open(id).findViewById(R.id.linear_layout_product_container_in_evaluate);
        assertEquals(1, rows.getChildCount());
    }

    /** Opens the screen with the bundle the order list's evaluate button builds. */
    private static EvaluateActivity open(String orderId) {
        // The order is read from the server so that its products come with it.
        MyOrder order = TrtApp.api().getOrderDetail(Long.parseLong(orderId));
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putSerializable("products", order.getProducts());
        bundle.putString("order_id", orderId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class);
        // Order, products and id all travel inside one bundle under the "bundle" extra.
        intent.putExtra("bundle", bundle);
        return Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
    }
}
