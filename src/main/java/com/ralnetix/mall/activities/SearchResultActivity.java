/*
 * On first creation, records a non-empty search key in the history kept by CachePrefsUtils and
 * shows a ProductListFragment for that key in the shared product-list container. Because this runs
 * only when there is no saved state, a recreated screen neither saves the key twice nor replaces
 * the restored fragment.
 */
package com.ralnetix.mall.activities;

import android.os.Bundle;

import com.ralnetix.mall.R;
import com.ralnetix.mall.fragments.ProductListFragment;
import com.ralnetix.mall.utils.CachePrefsUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索结果: the products found for the "search_key" extra. The key is saved to the search history
 * that SearchActivity shows.
 */
public class SearchResultActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        if (savedInstanceState == null) {
            String searchKey = getIntent().getStringExtra("search_key");
            // A null or empty key is kept out of the history but is still passed to the fragment.
            if (StringUtils.isNotEmpty(searchKey)) {
                CachePrefsUtils.saveSearchHistory(searchKey);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.product_list_container, ProductListFragment.newInstance(false, true, searchKey))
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
