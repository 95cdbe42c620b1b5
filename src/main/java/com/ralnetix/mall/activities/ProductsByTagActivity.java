/*
 * On first creation, reads the tag string from the intent and gives it to a ProductsByTagFragment
 * in the shared product-list container. After a recreation the restored fragment keeps its own
 * arguments. Analytics is told of each resume and pause.
 */
package com.ralnetix.mall.activities;

import android.os.Bundle;

import com.ralnetix.mall.R;
import com.ralnetix.mall.fragments.ProductsByTagFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * The products carrying one tag, given by the "tag" extra.
 */
public class ProductsByTagActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        if (savedInstanceState == null) {
            // Null when the extra is absent; it is passed on as is.
            String tag = getIntent().getStringExtra("tag");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.product_list_container, ProductsByTagFragment.newInstance(tag))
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
