/*
 * Opens product 101's detail page, clicks its params row and checks each field on the parameters
 * screen it starts. `content` first finds the row by its own id, then the TextView with id content
 * inside it. Each row uses the same inner id, so the row id is what tells the fields apart.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.widget.TextView;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The parameters screen, reached from the product page's product_params row. */
public class ProductDetailParamsActivityTest extends MallTestCase {

    @Test
    public void paramsRowOpensTheProductsParameters() {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product_id", 101L)).setup().get();
        // The row exists only after the page is inflated, so the click waits for it to appear.
        waitUntil("the product page", () -> detail.findViewById(R.id.product_params) != null);
        detail.findViewById(R.id.product_params).performClick();
        ProductDetailParamsActivity params = follow(detail, ProductDetailParamsActivity.class);
        assertEquals("花王", content(params, R.id.brand));
        assertEquals("日本", content(params, R.id.country));
        assertEquals("无纺布、高分子吸水树脂", content(params, R.id.components));
        assertEquals("9-14kg婴儿", content(params, R.id.suit_people));
        assertEquals("KAO-L54", content(params, R.id.model));
        assertEquals("片状", content(params, R.id.dosage_form));
    }

    private static String content(ProductDetailParamsActivity params, int id) {
        return ((TextView) params.findViewById(id).findViewById(R.id.content)).getText().toString();
    }
}
