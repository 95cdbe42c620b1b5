/*
 * On first creation, reads the sale object and the grid flag from the intent and passes both to a
 * ProductsBySaleFragment in the shared product-list container. The analytics agent is told of each
 * resume and pause.
 */
package com.ralnetix.mall.activities;

import android.os.Bundle;

import com.ralnetix.mall.R;
import com.ralnetix.mall.fragments.ProductsBySaleFragment;
import com.ralnetix.mall.model.Sale;
import com.umeng.analytics.MobclickAgent;

/**
 * The products of one sale, given by the "sale" extra; "show_grid" starts the list as a grid.
 */
public class ProductsBySaleActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        if (savedInstanceState == null) {
            // The sale travels as a Serializable extra and is cast back. A missing sale gives
            // null, and a missing flag gives false, so the products start as a plain list.
            Sale sale = (Sale) getIntent().getSerializableExtra("sale");
            boolean showGrid = getIntent().getBooleanExtra("show_grid", false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.product_list_container, ProductsBySaleFragment.newInstance(showGrid, sale))
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
