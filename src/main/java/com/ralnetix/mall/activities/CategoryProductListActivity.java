/*
 * Reads the category id from the launching intent and gives it to a CategoryProductListFragment in
 * the shared product-list container. The analytics agent is told of each resume and pause.
 */
package com.ralnetix.mall.activities;

import android.os.Bundle;

import com.ralnetix.mall.R;
import com.ralnetix.mall.fragments.CategoryProductListFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * The products of one category, given by the "category_id" extra (long).
 */
public class CategoryProductListActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        if (savedInstanceState == null) {
            // A missing extra yields -1, which is passed on unchanged. After a recreation this
            // block is skipped, because the fragment manager restores the fragment with its own
            // arguments.
            long categoryId = getIntent().getLongExtra("category_id", -1);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.product_list_container, CategoryProductListFragment.newInstance(false, true, categoryId))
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
